/*
 * Volley NetworkImageView that scales each loaded bitmap to cover a target area, keeping its
 * aspect ratio. BannerPagerAdapter sets the target with setTargetSize.
 */
package com.obtatec.calendar.inveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class BannerView extends NetworkImageView {

	private int targetWidth;
	private int targetHeight;

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fits the target width first; if the resulting height falls short, fits the target height
	 * instead, so both sides reach at least the target. For an 800x200 bitmap and a 1080x480
	 * target, the ratio is 4.0 and a width of 1080 gives a height of 270. Since 270 is below 480,
	 * the height becomes 480 and the width 1920. A null bitmap is ignored.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		
		if (bm != null) {
			int originWidth = bm.getWidth();
			int originHeight = bm.getHeight();
			double ratio = (double) originWidth / originHeight;
			
			int newWidth = targetWidth;
			int newHeight = (int) (newWidth / ratio);

			if (newHeight < targetHeight) {
				newHeight = targetHeight;
				newWidth = (int) (ratio * newHeight);
			}
			
			Bitmap newBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
			BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), newBitmap);
			drawable.setBounds(0, 0, targetWidth, targetHeight);
			
			setImageDrawable(drawable);
		}
	}
	
	/**
	 * Stores the area that setImageBitmap scales to; BannerPagerAdapter passes the screen width
	 * and the banner height.
	 */
	public void setTargetSize(int width, int height) {
		this.targetWidth = width;
		this.targetHeight = height;
	}
}
