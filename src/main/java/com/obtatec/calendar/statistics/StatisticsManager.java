/*
 * Static entry point for app analytics. It holds the event ids and labels that the rest of the app
 * reports, and it forwards init, onResume, onPause and events to the single StatisticsDelegate
 * chosen when the class loads. Event calls use the application context from AppContextHolder,
 * while onResume and onPause pass on the caller's context. With DEBUG set, each event is also
 * written to the log under TAG.
 */
package com.obtatec.calendar.statistics;

import android.content.Context;

import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.log.Logger;

public final class StatisticsManager {
    private static final String TAG = "StatisticsDebug";
    private static final boolean DEBUG = true;
    /*settings page*/
    public static final String VALUE_ON = "on";
    public static final String VALUE_OFF = "off";
    /**
     * Settings page ids. saturday, monday, sunday and defaultWeekStart also serve as week-start
     * labels through weekStartValues.
     */
    public static final String KEY_SETTING = "s_setting";
    public static final String viewCalendar = "s_v_calendar";
    public static final String switchCalendar = "s_s_calendar";
    public static final String weekStart = "s_weekstart";
    public static final String saturday = "satu";
    public static final String monday = "mon";
    public static final String sunday = "sun";
    public static final String defaultWeekStart = "default";
    public static final String switchAlmanac = "s_s_almanac";
    public static final String switchConstellation = "s_s_constellation";
    public static final String switchEventRemind = "s_e_remind";
    public static final String switchDayRemind = "s_d_r_remind";
    public static final String switchHistory = "s_s_history";
    public static final String switchRingtone = "s_ringtone";
    public static final String switchInveno = "s_s_inveno";
    /**
     * Menu ids, reported like the settings ids above.
     */
    public static final String menuSetting = "m_s";
    public static final String menuDayCalendar = "m_dc";
    public static final String menuDayCalendarEvent = "m_dc_ev";
    public static final String menuDayCalendarNoEvent = "m_dc_nev";
    public static final String menuMonth = "m_m";
    /*event details page*/
    public static final String sourceDayView = "source_day_view";
    public static final String sourceNotificationBar = "source_notification_bar";
    public static final String clickDeleteEventDetails = "click_delete_event_details";
    public static final String clickEditEventDetails = "click_edit_event_details";
    /*event edit page*/
    public static final String clickCancelEditEvent = "click_cancel_edit_event";
    public static final String clickSaveEditEvent = "click_save_edit_event";
    public static final String editChooseEventType = "edit_choose_event_type";
    public static final String clickCustomEventType = "click_custom_event_type";
    public static final String clickMeetingEventType = "click_meeting_event_type";
    public static final String clickAppointmentEventType = "click_appointment_event_type";
    public static final String clickBirthdayEventType = "click_birthday_event_type";
    public static final String clickCommemorationEventType = "click_commemoration_event_type";
    public static final String clickFlightEventType = "click_flight_event_type";
    public static final String clickTrainEventType = "click_train_event_type";
    public static final String clickDebitDayEventType = "click_debit_day_event_type";
    public static final String clickReservationEventType = "click_reservation_event_type";
    public static final String clickEditEventName = "click_edit_event_name";
    public static final String clickEditEventLunar = "click_edit_event_lunar";
    public static final String clickEditEventAllday = "click_edit_event_allday";
    public static final String clickEditEventStartTime = "click_edit_event_start_time";
    public static final String clickEditEventEndTime = "click_edit_event_end_time";
    public static final String clickEditEventNote = "click_edit_event_note";
    public static final String clickEditEventRepeatType = "click_edit_event_repeat_type";
    public static final String repeatTypeNoRepeat = "repeat_type_no_repeat";
    public static final String repeatTypeDaily = "repeat_type_daily";
    public static final String repeatTypeEveryWeekday = "repeat_type_every_weekday";
    /*monthcalendar page*/
    public static final String menuStart = "m_st";
    public static final String menuTodayDayCalendar = "m_tdc";
    /*dayview page*/
    public static final String dayMenu = "d_m";
    public static final String dayTodayDayCalendar = "d_tdc";
    public static final String dayLunarIcon = "d_lic";
    public static final String dayHoroscopeIcon = "d_hic";
    public static final String dayInveno = "d_inveno";
    public static final String menuCe = "me_ce";
    public static final String menuCeMonth = "me_ce_m";
    public static final String menuCeDay = "me_ce_d";
    public static final String menuCeAgenda = "me_ce_a";
    public static final String menuCeSensor = "me_ce_sensor";
    public static final String listOpenEventAgenda = "l_open_event_agenda";
    public static final String listOpenEventDay = "l_open_event_day";
    public static final String startAgenda = "start_agenda";
    public static final String searchEvent = "search_event";
    public static final String chooseDate = "choose_date";
    public static final String gotoToday = "goto_today";
    public static final String clearAllEvents = "clear_all_events";
    public static final String startLifeHelper = "start_life_helper";
    public static final String clickStartTrainTickets = "click_start_train_tickets";
    public static final String clickFavourableDiscount = "click_favourable_discount";
    public static final String clickStartMovieTickets = "click_start_movie_tickets";
    public static final String clickStartSelectedBuy = "click_start_selected_buy";
    public static final String startEventDetails = "start_event_details";
    public static final String sourceAgenda = "source_agenda";
    public static final String eventRemindTypeTwoDayNine = "event_remind_type_two_day_nine";
    /**
     * Widget click ids.
     */
    public static final String clickWidgetMonth = "click_widget_month";
    public static final String clickWidgetDay = "click_widget_day";
    public static final String clickWidgetGotoToday = "click_widget_goto_today";
    public static final String clickWidgetLastMonth = "click_widget_last_month";
    public static final String clickWidgetNextMonth = "click_widget_next_month";
    public static final String startAlmanac = "start_almanac";
    public static final String sourceLifeHelper = "source_life_helper";
    /**
     * sourceDayViewAlmanac, sourceDayViewHoroscope and sourceDayView share the string
     * "source_day_view", and the source_life_helper names also share one string, so reports cannot
     * tell these sources apart.
     */
    public static final String sourceDayViewAlmanac = "source_day_view";
    public static final String almanacLastDay = "almanac_last_day";
    public static final String almanacNextDay = "almanac_next_day";
    public static final String startHoroscope = "start_horoscope";
    public static final String sourceLifeHelperHoroscope = "source_life_helper";
    public static final String sourceDayViewHoroscope = "source_day_view";
    public static final String horoscopeChoose = "horoscope_choose";
    public static final String clickHoroscopeAries = "click_horoscope_aries";
    public static final String clickHoroscopeTaurus = "click_horoscope_taurus";
    public static final String clickHoroscopeGemini = "click_horoscope_gemini";
    public static final String clickHoroscopeCancer = "click_horoscope_cancer";
    public static final String clickHoroscopeLeo = "click_horoscope_leo";
    public static final String clickHoroscopeVirgo = "click_horoscope_virgo";
    public static final String clickHoroscopeLibra = "click_horoscope_libra";
    public static final String clickHoroscopeScorpio = "click_horoscope_scorpio";
    public static final String clickHoroscopeSagittarius = "click_horoscope_sagittarius";
    public static final String clickHoroscopeCapricorn = "click_horoscope_capricorn";
    public static final String clickHoroscopeAquarius = "click_horoscope_aquarius";
    /**
     * These repeat-type labels continue the group begun by repeatTypeNoRepeat.
     */
    public static final String repeatTypeWeekly = "repeat_type_weekly";
    public static final String repeatTypeMonthlyOnDayCount = "repeat_type_monthly_on_day_count";
    public static final String repeatTypeMonthlyOnDay = "repeat_type_monthly_on_day";
    public static final String repeatTypeYearly = "repeat_type_yearly";
    public static final String repeatTypeMonthLunar = "repeat_type_m_l";
    public static final String repeatTypeYearLunar = "repeat_type_y_l";
    /**
     * Remind-type labels, reported under clickEditEventRemindType.
     */
    public static final String clickEditEventRemindType = "click_edit_event_remind_type";
    public static final String eventRemindTypeNo = "event_remind_type_no";
    public static final String eventRemindTypeOnTime = "event_remind_type_on_time";
    public static final String eventRemindTypeOne = "event_remind_type_one";
    public static final String eventRemindTypeFive = "event_remind_type_five";
    public static final String eventRemindTypeTen = "event_remind_type_ten";
    public static final String eventRemindTypeFifteen = "event_remind_type_fifteen";
    public static final String eventRemindTypeTwenty = "event_remind_type_twety";
    public static final String eventRemindTypeTwentyFive = "event_remind_type_twety_five";
    public static final String eventRemindTypeThirty = "event_remind_type_thirty";
    public static final String eventRemindTypeFortyFive = "event_remind_type_forty_five";
    public static final String eventRemindTypeOneHour = "event_remind_type_one_hour";
    public static final String eventRemindTypeTwoHours = "event_remind_type_two_hours";
    public static final String eventRemindTypeThreeHours = "event_remind_type_three_hours";
    public static final String eventRemindTypeTwelveHours = "event_remind_type_twelve_hours";
    public static final String eventRemindTypeOneDay = "event_remind_type_one_day";
    public static final String eventRemindTypeTwoDays = "event_remind_type_two_days";
    public static final String eventRemindTypeOneWeek = "event_remind_type_one_week";
    public static final String eventRemindTypeCurrentDayNine = "event_remind_type_current_day_nine";
    public static final String eventRemindTypeOneDayNine = "event_remind_type_one_day_nine";
    public static final String clickHoroscopePisces = "click_horoscope_pisces";
    public static final String startPeriod = "start_period";
    public static final String sourceLifeHelperPeriod = "source_life_helper";
    /*sensor in dayView and eventDayView*/
    public static final String dSensorDay = "d_sensor_day";
    public static final String dSensorAgenda = "d_sensor_agenda";
    /**
     * The index order maps week-start types: 0 is default, 1 monday, 2 saturday, 3 sunday.
     */
    private static final String[] weekStartValues = new String[] {defaultWeekStart, monday,
            saturday, sunday};
    /**
     * Assigned only in the static block, so every call goes to the same backend.
     */
    private static StatisticsDelegate delegate;
    
    static {
        // The debug backend (ZaltaviaStatistics, picked only when AndroidVersion.DEBUG_ENABLED,
        // which is always false) is left out of the build.
        delegate = new BaiduStatistics();
    }
    
    /**
     * Private constructor, because only static members are used.
     */
    private StatisticsManager() {
    }
    
    /**
     * Must run before events are expected to reach the Baidu backend. The Zaltavia backend also
     * initializes lazily on each call.
     */
    public static void init() {
        delegate.init();
    }
    
    /**
     * Passes the caller's context through unchanged, unlike the event methods.
     */
    public static void onResume(Context context) {
        delegate.onResume(context);
    }
    
    public static void onPause(Context context) {
        delegate.onPause(context);
    }
    
    /**
     * Sends an unlabelled event through the delegate, which for BaiduStatistics adds the "CLICK"
     * label, then logs it when DEBUG is true.
     */
    public static void onEvent(String eventId) {
        Context c = AppContextHolder.getInstance().getApplicationContext();
        delegate.onEvent(c, eventId);
        if (DEBUG) {
            Logger.debug(TAG, "onevent:" + eventId);
        }
    }
    
    /**
     * Labelled variant; it logs as onevent:<id>:<label>.
     */
    public static void onEventWithLabel(String eventId, String label) {
        Context c = AppContextHolder.getInstance().getApplicationContext();
        delegate.onEvent(c, eventId, label);
        if (DEBUG) {
            Logger.debug(TAG, "onevent:" + eventId + ":" + label);
        }
    }
    
    /**
     * Example: getWeekStartName(2) returns "satu"; a type outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getWeekStartName(int type) {
        return weekStartValues[type];
    }
}
