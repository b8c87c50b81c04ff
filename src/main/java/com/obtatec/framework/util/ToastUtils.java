/*
 * Makes and shows a short-duration platform toast in one call, on the given context.
 */
package com.obtatec.framework.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short toast.
 */
public final class ToastUtils {

	private ToastUtils() {
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
