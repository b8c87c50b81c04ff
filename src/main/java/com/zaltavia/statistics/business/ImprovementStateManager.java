/*
 * Picks one source for the user-improvement switch, once, at construction. It takes the settings
 * reader if that can answer, else the customer-service provider reader, else the bound-service
 * reader. isUserImprovementEnabled then always delegates to that fixed choice, so a source that
 * appears later is not picked up.
 */
package com.zaltavia.statistics.business;

import android.content.Context;

/**
 * 用户改善状态获取管理类，处理三种渠道的优先级<br/>
 * setting->客服Provider->客服服务<br/>
 * 
 */
public class ImprovementStateManager {

	private ImprovementStateReader improvementState;

	public ImprovementStateManager(Context context) {
		SettingsStateReader settingState = new SettingsStateReader(context);
		if (settingState.isUserImprovementSwitchHere()) {
			improvementState = settingState;
		} else {
			CustomerServiceStateReader customerServiceState = new CustomerServiceStateReader(
					context);
			if (customerServiceState.isUserImprovementSwitchHere()) {
				improvementState = customerServiceState;
			} else {
				improvementState = new ServiceStateReader(context);
			}
		}
	}

	public boolean isUserImprovementEnabled() {
		return improvementState.isUserImprovementEnabled();
	}

}
