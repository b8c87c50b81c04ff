/*
 * Receives the news item behind a tapped banner page; BannerItemClickHandler implements it.
 */
package com.obtatec.calendar.inveno;

import com.inveno.se.model.FlowNewsinfo;

public interface BannerClickCallback {

	void onNewsClick(FlowNewsinfo news);
	
}
