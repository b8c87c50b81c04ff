/*
 * Reads the user-improvement switch by reflection from a settings class loaded by name. It calls
 * that class's getInt with the content resolver, the setting name and -1 as the default. Only the
 * values 1 and 0 produce a result. Any other value, the -1 default, or a failed lookup ends in a
 * RuntimeException, which isUserImprovementSwitchHere turns into false.
 */
package com.zaltavia.statistics.business;

import static com.zaltavia.statistics.business.StatsConstants.USER_IMPROVEMENT_DISABLED_BY_SETTING;
import static com.zaltavia.statistics.business.StatsConstants.USER_IMPROVEMENT_ENABLED_BY_SETTING;
import static com.zaltavia.statistics.business.StatsConstants.USER_IMPROVEMENT_SETTING_PROVIDER_COLUMN_STATE;

import android.content.ContentResolver;
import android.content.Context;

import com.zaltavia.statistics.util.LogUtils;

import java.lang.reflect.Method;

/**
 * 从setting获取用户改善的状态<br/>
 * 通过反射AmigoSettings读取<br/>
 */
public class SettingsStateReader extends ImprovementStateReader {
	private static final String TAG = SettingsStateReader.class
			.getSimpleName();

	public SettingsStateReader(Context context) {
		super(context);
	}

	/**
	 * 从setting读取用户改善状态<br/>
	 * 
	 * @see com.zaltavia.statistics.business.ImprovementStateReader#getUserImprovementState()
	 */
	@Override
	protected boolean getUserImprovementState() {
		try {
			Class<?> amigoSettingsCls = Class
					.forName("amigo.provider.AmigoSettings");
			Method getIntMethod = amigoSettingsCls.getMethod("getInt",
					ContentResolver.class, String.class, int.class);
			// The class object is passed as the target; for a static method, invoke ignores the
			// target.
			int status = (Integer) getIntMethod.invoke(amigoSettingsCls,
					mContext.getContentResolver(),
					USER_IMPROVEMENT_SETTING_PROVIDER_COLUMN_STATE, -1);
			if (status == USER_IMPROVEMENT_DISABLED_BY_SETTING) {
				return false;
			} else if (status == USER_IMPROVEMENT_ENABLED_BY_SETTING) {
				return true;
			}
		} catch (Exception e) {
			LogUtils.logd(TAG, "getImprovementStateFromSetting() "
					+ e.toString());
		}
		// Reached after an unrecognised value or a logged reflection failure.
		throw new RuntimeException("can not get state from setting");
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
