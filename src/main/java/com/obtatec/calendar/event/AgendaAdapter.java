/*
 * Turns a list of calendar events, sorted by start day, into agenda rows. setEvents puts a date
 * header before each new start day and adds one event row for each real event. getView then reuses
 * or inflates the header or event layout that a row needs. julianToday, set by setEvents, picks
 * out today's header and rows, and setEvents and getPositionForTime give callers positions to
 * scroll to. Time text is built through a shared StringBuilder and Formatter. The zone is read
 * again on each header bind and by TimeZoneRefresher, which is passed to Utils.getTimeZone as
 * timeZoneUpdater.
 */
package com.obtatec.calendar.event;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.calendar.Utils;
import com.obtatec.calendar.R;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.display.CalendarTimeHelper;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.lunar.LunarUtil;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class AgendaAdapter extends BaseAdapter {
	private static final String TAG = "AgendaAdapter";
	public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_EVENT = 1;
	/**
	 * Its value 2 is also what getViewTypeCount returns, because setEvents only creates items of
	 * type 0 and 1.
	 */
	static final int VIEW_TYPE_OTHER = 2;

	/** The resources we can pull color values and strings from */
	private final Resources mResources;
	private final LayoutInflater mInflater;
	final Context mContext;

	/**
	 * mFormatter writes into this builder, and every formatDateRange call in getView shares both
	 * of them.
	 */
	private final StringBuilder mStringBuilder;
	private final Formatter mFormatter;
	/**
	 * The local time zone.
	 */
	String timeZone;
	/**
	 * Kept in step with timeZone, and rebuilt in getView and TimeZoneRefresher when the zone ID
	 * changes.
	 */
	Time zoneTime;
	private ArrayList items;
	/**
	 * Day number of today in timeZone, set only by setEvents, so it stays 0 until the first
	 * setEvents call.
	 */
	private int julianToday;
	private final String noTitleText;
	private boolean useLightText = false;
	private Time tempTime = new Time();
	/**
	 * Updates the time zone when it changes.
	 */
	private final Runnable timeZoneUpdater = new TimeZoneRefresher(this);

	public AgendaAdapter(Context context) {
		mContext = context;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mStringBuilder = new StringBuilder(50);
		mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
		// timeZoneUpdater is handed to Utils.getTimeZone here and on each later read of the zone.
		timeZone = Utils.getTimeZone(context, timeZoneUpdater);
		zoneTime = new Time(timeZone);

		mResources = context.getResources();
		items = new ArrayList();

		noTitleText = mResources.getString(R.string.no_title_label);
		// The theme is read only once, so the header text color follows the theme that was active
		// when the adapter was built.
		useLightText = ThemeColors.isDarkBackground();
	}

	/**
	 * Returns the lunar day text for the date of startTimeMillis, read as a UTC date when utc is
	 * true and in the device's current zone otherwise. An empty result from LunarUtil becomes "".
	 * tempTime is reused from call to call.
	 */
	private String formatDate(final long startTimeMillis,
			final String timeZone, boolean utc) {
		String lunarText = null;
		if (utc) {
			tempTime.timezone = Time.TIMEZONE_UTC;
		} else {
			tempTime.timezone = Time.getCurrentTimezone();
		}
		tempTime.set(startTimeMillis);
		tempTime.normalize(true);
		lunarText = LunarUtil.getLunarDayText(mContext, tempTime.year,
				tempTime.month, tempTime.monthDay, false);
		if (TextUtils.isEmpty(lunarText)) {
			lunarText = "";
		}
		return lunarText;
	}

	/**
	 * Builds lunar-date time text. Timed events get the start's lunar date, the 24-hour start
	 * time, the "to" word and the end time. The end's lunar date is added only when
	 * TimeUtils.isSameDay says the start and end fall on different days. The parts are joined with
	 * no separator added.
	 */
	private String formatEventTime(CalendarEventModel event) {
		final String toText = mContext.getResources().getString(
				R.string.preposition_to);
		if (event.mAllDay) {
			String tempStartDate = formatDate(event.mStart, event.mTimezone,
					true);
			// The all-day end is exclusive, so one second is taken off, and its days are UTC days.
			// Midnight to the next midnight therefore counts as one day.
			if (Time.getJulianDay(event.mStart, 0) == Time.getJulianDay(event.mEnd - 1000, 0)) {
				return tempStartDate;
			} else {
				String tempEndDate = formatDate(event.mEnd - 1000, event.mTimezone,
						true);
				return tempStartDate + toText + tempEndDate;
			}
		} else {
			String startTime = formatTime(event.mStart,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
			String startDate = formatDate(event.mStart, event.mTimezone, false);
			if (TimeUtils.isSameDay(event.mStart, event.mEnd)) {
				String endTime = formatTime(event.mEnd,
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
				return startDate + startTime + toText + endTime;
			} else {
				String endDate = formatDate(event.mEnd, event.mTimezone, false);
				String endTime = formatTime(event.mEnd,
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
				return startDate + startTime + toText + endDate
						+ endTime;
			}
		}
	}

	/**
	 * A new listener is made for each inflated event row, and it holds this adapter to reach
	 * mContext.
	 */
	private void bindItemClick(AgendarItemBaseLayout dayView) {
		dayView.setClickable(true);
		dayView.setOnClickListener(new AgendaItemClickListener(this));
	}

	private String formatTime(long time, int flag) {
		return Utils.formatDateRange(mContext, time, time, flag);
	}

	/**
	 * Matches by AgendaItem.equals, so an equal item kept from an earlier setEvents call still
	 * finds its position in the current list.
	 */
	public int indexOfItem(AgendaItem item) {
		return items.indexOf(item);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Header rows give null here, because their items carry no event.
	 */
	public CalendarEventModel getEventAt(int position) {
		return ((AgendaItem) (items.get(position))).event;
	}

	/**
	 * Positions at or past the end give null instead of throwing.
	 */
	public AgendaItem getItemAt(int position) {
		return position >= items.size() ? null : (AgendaItem) items
				.get(position);
	}

	/**
	 * Rebuilds the items from the events, adding a header before each new
	 * day. Returns the position of today's header, or 0 if there is none.
	 */
	public int setEvents(ArrayList eventModelList) {
		ArrayList itemList = new ArrayList();
		Time thisTime = new Time(timeZone);
		long now = System.currentTimeMillis();
		thisTime.set(now);
		// Using the zone's gmtoff gives today's day number in the adapter's zone, which matches
		// the day numbers in each row's julianDay.
		julianToday = Time.getJulianDay(now, thisTime.gmtoff);
		int position = 0;
		// lastHeaderDay is the day of the last header. Starting at -1 forces a header before the first
		// event. Events must come sorted by start day. Example: start days 10, 10, 11 give H10, E,
		// E, H11, E.
		int lastHeaderDay = -1;
		int size = eventModelList.size();
		for (int index = 0; index < size; index++) {
			CalendarEventModel event = (CalendarEventModel) eventModelList
					.get(index);
			// 在头部添加日期
			if (lastHeaderDay != event.mStartDay) {
				itemList.add(new AgendaItem(VIEW_TYPE_HEADER, event.mStartDay));
				lastHeaderDay = event.mStartDay;
				if (julianToday == lastHeaderDay) {
					// Today's header index becomes the return value, which callers can select to
					// show today.
					position = itemList.size() - 1;
				}
			}
			// 添加日程事件
			if (!event.mIsFake) {
				itemList.add(new AgendaItem(VIEW_TYPE_EVENT, event.mStartDay,
						event));
			}
		}
		items = itemList;
		return position;
	}

	@Override
	public int getCount() {
		// clear() leaves an empty list; count, item and type lookups also guard against null.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the end report the header type instead of failing.
		return (items != null && items.size() > position ? ((AgendaItem) items
				.get(position)).mType : VIEW_TYPE_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView hands back a convertView of the same view type. The tag checks below fall back
		// to inflating when that view's tag is not an AgendaViewHolder.
		AgendaItem item = (AgendaItem) items.get(position);
		View resultView = convertView;
		if (item.mType == VIEW_TYPE_HEADER) {
			// 头部数据处理
			AgendaViewHolder headerHolder;
			if (convertView != null
					&& (convertView.getTag() != null && convertView.getTag() instanceof AgendaViewHolder)) {
				headerHolder = (AgendaViewHolder) convertView.getTag();
				resultView = convertView;
			} else {
				resultView = null;
				headerHolder = null;
			}
			// 新的holder
			if (headerHolder == null) {
				headerHolder = new AgendaViewHolder();
				// 不同类型的日程显示不同layout
				resultView = mInflater.inflate(
						R.layout.agenda_date_banner_item_layout, parent, false);
				headerHolder.dateText = (AmigoTextView) resultView
						.findViewById(R.id.date_text);
				headerHolder.todayMarker = (AmigoTextView) resultView
						.findViewById(R.id.today_tv);

				resultView.setTag(headerHolder);
			}
			// The zone is read again on every header bind, so a changed zone is used even before
			// TimeZoneRefresher has run. zoneTime is rebuilt only when the ID differs.
			String currentTimeZone = Utils.getTimeZone(mContext,
					timeZoneUpdater);
			if (!TextUtils.equals(currentTimeZone, zoneTime.timezone)) {
				timeZone = currentTimeZone;
				zoneTime = new Time(currentTimeZone);
			}
			// 设置头部数据
			zoneTime.setJulianDay(item.julianDay);
			// The header's day becomes millis in the current zone. Those millis feed both the
			// weekday text and the date title.
			long millis = TimeUtils.toMillis(zoneTime, true);
			mStringBuilder.setLength(0);
			String weekText = CalendarTimeHelper.getDayOfWeekString(
					item.julianDay, julianToday, millis, mContext);
			mStringBuilder.setLength(0);
			String dateTitle = CalendarTimeHelper.getDateTitle(millis);
			// Today's header gets a fixed highlight color and shows the today marker. Other
			// headers use light or dark text according to useLightText.
			if (julianToday == item.julianDay) {
				headerHolder.dateText.setTextColor(0xffff9000);
				headerHolder.todayMarker.setVisibility(View.VISIBLE);
			} else {
				headerHolder.dateText.setTextColor(useLightText ? 0xffffffff
						: 0xcc000000);
				headerHolder.todayMarker.setVisibility(View.GONE);
			}
			headerHolder.dateText.setText(dateTitle + " " + weekText);

		} else {
			AgendaViewHolder viewHolder;
			if (convertView != null && (convertView.getTag() != null && convertView.getTag() instanceof AgendaViewHolder)) {
				viewHolder = (AgendaViewHolder) convertView.getTag();
				resultView = convertView;
			} else {
				resultView = null;
				viewHolder = null;
			}
			if (viewHolder == null) {
				viewHolder = new AgendaViewHolder();
				resultView = mInflater.inflate(
						R.layout.agenda_event_item_layout, parent, false);
				viewHolder.itemLayout = (AgendarItemBaseLayout) resultView;
				bindItemClick(viewHolder.itemLayout);
				resultView.setTag(viewHolder);
			}
			String title = item.event.mTitle;
			// A null or empty title shows the no-title label.
			String titleText = title != null && title.length() != 0 ? title
					: noTitleText;
			long startTimeMillis = item.event.mStart;
			long endTimeMillis = item.event.mEnd;
			int flags = 0;
			boolean allDay = item.event.mAllDay;
			// All-day events are formatted in UTC so their day does not
			// shift.
			String displayZone = Utils.getTimeZone(mContext, timeZoneUpdater);
			if (allDay) {
				displayZone = Time.TIMEZONE_UTC;
			} else {
				flags |= DateUtils.FORMAT_SHOW_TIME;
			}
			// 24-hour format applies in both cases. Only timed events add FORMAT_SHOW_TIME, so
			// all-day rows show dates alone.
			flags |= DateUtils.FORMAT_24HOUR;
			// mFormatter appends to this builder, so it is emptied before formatting, or the text
			// of earlier rows would be prefixed.
			mStringBuilder.setLength(0);
			String timeText;
			// Lunar events use the lunar text only while the alternate font is enabled. Otherwise
			// they get the normal date range.
			if (DisplayUtils.isAlternateFontEnabled() && item.event.mIsLunar) {
				timeText = formatEventTime(item.event);
			} else {
				timeText = DateUtils.formatDateRange(mContext, mFormatter,
						startTimeMillis, endTimeMillis, flags, displayZone).toString();
			}
			// Any region_symbol in the formatted range is replaced with agenda_range_separator.
			if (timeText.contains(mContext.getString(R.string.region_symbol))) {
				timeText = timeText.replace(
						mContext.getString(R.string.region_symbol),
						mContext.getString(R.string.agenda_range_separator));
			}
			// No zone suffix is added for all-day events or when the display zone equals the
			// event's own zone. In other cases the zone name is appended in parentheses.
			if (allDay || TextUtils.equals(displayZone, item.event.mTimezone)) {
			} else {
				Time time = new Time(displayZone);
				time.set(startTimeMillis);

				TimeZone tz = TimeZone.getTimeZone(displayZone);

				// TimeZone.getTimeZone returns GMT for unknown IDs. In that case the raw
				// displayZone string is shown instead of a short name, which would otherwise be
				// chosen as daylight or standard by the start time.
				if (tz != null && !tz.getID().equals("GMT")) {
					String displayName = tz.getDisplayName(
							(time.isDst != 0 ? true : false), TimeZone.SHORT);
					timeText = timeText + " (" + displayName + ")";
				} else {
					timeText = timeText + " (" + displayZone + ")";
				}
			}
			boolean isToday = julianToday == item.julianDay;
			// Today's rows are bound as selected, the others as normal.
			viewHolder.itemLayout.bind(titleText, timeText, item.event, isToday
					? AgendarItemBaseLayout.TYPE_SELECTED
					: AgendarItemBaseLayout.TYPE_NORMAL);
		}
		return resultView;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types exist: the header (0) and the event (1).
		return VIEW_TYPE_OTHER;
	}

	@Override
	public boolean isEnabled(int position) {
		// areAllItemsEnabled is false, so the list asks here for each row. Only event rows are
		// enabled, so headers can't be clicked or selected. Positions past the end, or a null
		// list, report enabled.
		return (items == null || position >= items.size())
				? true
				: ((AgendaItem) items.get(position)).mType == VIEW_TYPE_EVENT;
	}

	/**
	 * Swaps in an empty list without notifying, so the list view shows the change only after
	 * refresh or another notify.
	 */
	public void clear() {
		items = new ArrayList();
	}

	/**
	 * Returns the position of the header for the day of t; if that day has
	 * none, the first header of a later day; otherwise the last position.
	 */
	public int getPositionForTime(Time t) {
		// Only headers are examined. For example, with headers for days 10, 12 and 15, day 12
		// returns 12's header index and day 13 returns 15's header index. Day 16 finds no header,
		// so the last position is returned. An empty list returns -1.
		boolean searchPast = true;
		int count = 0;
		int index = -1;
		int day = 0;
		int bestday = -1;
		int position = -1;
		day = Time.getJulianDay(TimeUtils.toMillis(t, true), t.gmtoff);

		// items is locked for the scan.
		synchronized (items) {
			count = items.size();
			for (index = 0; index < count; index++) {
				if (((AgendaItem) items.get(index)).mType != VIEW_TYPE_HEADER) {
					continue;
				}
				if (((AgendaItem) items.get(index)).julianDay - day == 0) {
					break;
				}
				// The first header after the target day sets position and turns searchPast off.
				// bestday then holds a negative gap, so the else branch never replaces that header
				// with a later one.
				if (searchPast
						&& ((AgendaItem) items.get(index)).julianDay - day > 0) {
					searchPast = false;
					bestday = day - ((AgendaItem) items.get(index)).julianDay;
					position = index;
				} else if ((!searchPast
						|| ((AgendaItem) items.get(index)).julianDay - day >= 0)
						&& bestday > ((AgendaItem) items.get(index)).julianDay - day) {
					bestday = ((AgendaItem) items.get(index)).julianDay - day;
					position = index;
				}
			}

			// The loop ran to the end with no exact match, so it falls back to the first later
			// header, or to -1 when there is none.
			if (index >= count) {
				index = position;
			}
		}
		if (index == -1) {
			index = items.size() - 1;
		}
		return index;
	}

	public void refresh() {
		// Only redraws rows from the current items and does not rebuild them.
		notifyDataSetChanged();
	}
}
