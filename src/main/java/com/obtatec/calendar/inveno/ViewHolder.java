/*
 * Holds one news row's views so FlowListAdapter looks them up only once per inflated row.
 */
package com.obtatec.calendar.inveno;

import amigoui.widget.AmigoTextView;

import com.android.volley.toolbox.NetworkImageView;

class ViewHolder {
    public NetworkImageView image;
    public AmigoTextView titleText;
    public AmigoTextView sourceText;
    public AmigoTextView timeText;
    public AmigoTextView placeholderView;

}
