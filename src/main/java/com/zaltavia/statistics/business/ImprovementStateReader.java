/*
 * Base for readers of the user-improvement switch. Subclasses supply a raw read that may throw,
 * and isUserImprovementEnabled maps any exception from it to false.
 */
package com.zaltavia.statistics.business;

import android.content.Context;

/**
 * 用户改善状态获取基类<br/>
 * 
 */
public abstract class ImprovementStateReader {

	protected Context mContext;

	public ImprovementStateReader(Context context) {
		mContext = context;
	}

	protected abstract boolean getUserImprovementState();

	public boolean isUserImprovementEnabled() {
		try {
			return getUserImprovementState();
		} catch (Exception e) {
			return false;
		}
	}

	public abstract boolean isUserImprovementSwitchHere();
}
