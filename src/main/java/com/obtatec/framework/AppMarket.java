package com.obtatec.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obtatec.framework.ui.UiUtils;

import java.util.List;

public class AppMarket {

	private static final String MARKET_DETAILS_URI_PREFIX = "market://details?id=";

	private static final String TAG = "AppMarket";

	private static final boolean DEBUG = false;

	/**
	 * The result is ignored, so nothing happens when no store app resolves the intent.
	 */
	public static void tryOpenMarket(Context context) {
		openMarket(context);
	}

	public static void openMarketOrUrl(Context context, String fallbackUrl) {
		if (!openMarket(context)) {
			UiUtils.handleFallback(fallbackUrl, context);
		}
	}

	public static void openMarketOrResource(Context context, int urlRes) {
		if (!openMarket(context)) {
			UiUtils.handleFallbackRes(urlRes, context);
		}
	}

	private static boolean openMarket(final Context context) {
		boolean success = false;
		try {
			if (isMarketAvailable(context)) {
				context.startActivity(buildMarketIntent(context));
				success = true;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * True only when the package manager lists at least one activity for the market intent; a null
	 * or empty list gives false.
	 */
	public static boolean isMarketAvailable(Context context) {
		Intent intent = buildMarketIntent(context);
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		return infos != null && infos.size() > 0;
	}

	public static Intent buildMarketIntent(Context context) {
		Uri uri = Uri.parse(MARKET_DETAILS_URI_PREFIX + context.getPackageName());
		return new Intent(Intent.ACTION_VIEW, uri);
	}

}
