/*
 * Caches a row's title and icon views; it is stored as the row view's tag.
 */
package com.obtatec.calendar.lifehelper.cards;

import amigoui.widget.AmigoTextView;

import com.android.volley.toolbox.NetworkImageView;

public class ViewHolder{

	public AmigoTextView titleView;
	public NetworkImageView iconView;
}
