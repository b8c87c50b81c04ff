/*
 * Holds the views of one agenda row. Event rows fill only itemLayout, and header rows fill only
 * the two text views.
 */
package com.obtatec.calendar.event;

import amigoui.widget.AmigoTextView;

class AgendaViewHolder {
	// 日程条目
	AgendarItemBaseLayout itemLayout;
	// 头部数据：显示几月几日，星期几
	AmigoTextView dateText;
	// 头部数据：今天
	AmigoTextView todayMarker;

	AgendaViewHolder() {
	}
}
