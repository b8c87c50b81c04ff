/*
 * Reads the user-improvement switch from a content provider by comparing its state column with the
 * enabled marker. A read that fails throws instead of returning false. isUserImprovementSwitchHere
 * uses that to tell whether this source exists, and the inherited isUserImprovementEnabled turns
 * the same failure into false.
 */
package com.zaltavia.statistics.business;

import static com.zaltavia.statistics.business.StatsConstants.USER_IMPROVEMENT_ENABLED_BY_CUSTOMER_SERVICE;
import static com.zaltavia.statistics.business.StatsConstants.USER_IMPROVEMENT_PROVIDER_COLUMN_STATE;
import static com.zaltavia.statistics.business.StatsConstants.USER_IMPROVEMENT_PROVIDER_URI;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.LogUtils;

/**
 * 从客户服务获取用户改善的状态
 */
public class CustomerServiceStateReader extends ImprovementStateReader {
    private static final String TAG = CustomerServiceStateReader.class
	    .getSimpleName();

    public CustomerServiceStateReader(Context context) {
	super(context);
    }

    /**
     * 从客服Provider读取用户改善状态
     * @see com.zaltavia.statistics.business.ImprovementStateReader#getUserImprovementState()
     */
    @Override
    protected boolean getUserImprovementState() {
	// Declared outside the try so the finally block can close it whether the read returns or
	// throws.
	Cursor cursor = null;
	try {
	    cursor = CursorUtils.getSimpleCursor(USER_IMPROVEMENT_PROVIDER_URI, mContext);
	    String state = CursorUtils.getStringColumValue(cursor,
		    USER_IMPROVEMENT_PROVIDER_COLUMN_STATE);
	    LogUtils.loge(TAG, LogUtils.getMethodPrefix("getImprovementStateFromCustomerServiceProvider")
		    + " state = " + state);
	    // Any other text, null included, gives false; equals is called on the constant so a null
	    // state cannot throw here.
	    return USER_IMPROVEMENT_ENABLED_BY_CUSTOMER_SERVICE.equals(state);
	} catch (Exception e) {
	    LogUtils.loge(TAG, "getImprovementStateFromCustomerServiceProvider() " + e.toString());
	} finally {
	    CursorUtils.closeCursor(cursor);
	}
	throw new RuntimeException("can not get state from customer provider");
    }

    @Override
    public boolean isUserImprovementSwitchHere() {
	try {
	    getUserImprovementState();
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

}
