/*
 * Shows one day of almanac text inside a pager page and lets the user jump to another day through
 * a date picker. After inflation, onFinishInflate reads the label strings, finds and colors the
 * views, then hooks the date header click, in that order. The adapter then calls bindPosition,
 * which fills the header from the position's day and either posts cached info from the activity or
 * asks AlmanacManager to load it. onInfoLoaded switches between the detail panel and the bottom
 * text and, when there is info, runs bindInfo, which reshapes each raw text field with the helpers
 * below. A confirmed pick reaches dateListener.
 */
package com.obtatec.calendar.almanac;

import amigoui.widget.AmigoDatePicker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.framework.component.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

// 「老黄历」的一个Page,
// 显示一天的《宜忌》信息;
public class GNAlmanacPage extends RelativeLayout implements InfoLoadListener {
    /**
     * Line break placed between the two parts built by the split helpers.
     */
    private static final String NEWLINE = "\n";
    /**
     * Matches each run of whitespace; some helpers delete the runs, others collapse each run to a
     * single space.
     */
    private static Pattern whitespace = Pattern.compile("\\s+");

    // 所有文本标签的字符串;
    // 用于处理任意文本;
    private String oldSeparator;
    /**
     * oldSeparator and newSeparator are swapped in the lunar date, prefix and trailingChar drive
     * cleanSuitableText, and emptyText fills a missing suitable detail. All of them are read in
     * loadLabels before any binding.
     */
    private String newSeparator;
    private String prefix;
    private String trailingChar;
    private String emptyText;

    /**
     * Shown when a page gets null info and set to GONE when info is bound.
     */
    private TextView bottomTextView;

    private TextView lunarDateView; // "六月十日",
    private TextView solarDateView; // "2014年08月01日",
    private TextView weekView; // "星期五",
    private TextView subtitleView;    // "用于区别每一天",
    private RelativeLayout dateContainer;
    private RelativeLayout detailPanel;
    /**
     * Created on the first showDatePicker call and reused afterwards; DatePickerConfirmListener
     * reads the picked day from it.
     */
    amigoui.app.t datePickerDialog;

    private TextView suitableView;    // 宜: 出行",
    private TextView suitableDetailView;    // 宜: 出行",
    private TextView avoidView;    // 忌: 探病   沟通",
    private TextView avoidDetailView;    // 忌: 探病   沟通",
    private TextView clashView;    // 吉神宜趋
    private TextView luckyHoursView;    // 吉神时辰
    private TextView luckyView;    // 吉神名称
    private TextView unluckyView;    // 凶神名称

    /**
     * The page's day, replaced in bindPosition; DatePickerConfirmListener edits this same object
     * in place when a new day is confirmed.
     */
    Time selectedTime;
    private int position = 0;
    /**
     * Set once by the adapter when the page is inflated, and kept while the page is recycled.
     */
    DateChangeListener dateListener;

    private View.OnClickListener mOnClickListener = new PageClickListener(this);

    public GNAlmanacPage(Context context) {
        super(context);
    }

    public GNAlmanacPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNAlmanacPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null dialog is skipped; otherwise the range limits go onto its inner picker.
     */
    private void setupDatePicker(amigoui.app.t picker) {
        if (picker != null) {
            AmigoDatePicker dp = picker.G();
            setDatePickerRange(dp);
        }
    }

    /**
     * Deletes all whitespace, then returns the first six characters, a newline, and characters six
     * and seven.
     */
    private String splitIntoTwoLines(String str) {
        String val;
        if (TextUtils.isEmpty(str)) {
            val = "";
        } else {
            try {
                // 去掉空格;
                str = str.trim();
                // 去掉空格;
                str = whitespace.matcher(str).replaceAll("");
                StringBuffer buff = new StringBuffer();
                // With fewer than eight characters a subSequence call throws, and the catch
                // returns the stripped text, because str was already reassigned. Characters past
                // the eighth are dropped. Example: "AB CDEFGHIJ" gives "ABCDEF\nGH".
                CharSequence singleStr = str.subSequence(0, 6);
                CharSequence doubleStr = str.subSequence(6, 8);
                buff.append(singleStr).append(NEWLINE).append(doubleStr);
                val = buff.toString();
            } catch (Exception e) {
                val = str;
            }
        }
        return val;
    }

    /**
     * Deletes all whitespace and returns the first three characters, a newline, then the next
     * three; anything after the sixth character is dropped.
     */
    private String splitIntoThreeLines(String str) {
        String val;
        if (TextUtils.isEmpty(str)) {
            val = "";
        } else {
            try {
                // 去掉空格;
                str = str.trim();
                // 替换掉空格;
                str = whitespace.matcher(str).replaceAll("");
                StringBuffer buff = new StringBuffer();
                // Example: "ABC DEFG" becomes "ABCDEFG" and then "ABC\nDEF". With fewer than six
                // characters this throws; the stripped text is returned and the stack trace is
                // printed.
                String singleStr = str.substring(0, 3);
                String doubleStr = str.substring(3, 6);
                buff.append(singleStr).append(NEWLINE).append(doubleStr);
                val = buff.toString();
            } catch (Exception e) {
                val = str;
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Null info changes nothing. This needs the views from initView and the labels from
     * loadLabels, so it must not run before onFinishInflate.
     */
    private void bindInfo(AlmanacInfo info) {
        if (info != null) {
            // A failure here is swallowed, for example a null lunarAndWeek, fewer than two
            // space-separated parts, or an unparsable date. The header views then keep the text
            // updateDayViews set, or are only partly updated, and the sections below still run.
            try {
                // 以" "来切分;
                String tmps[] = info.lunarAndWeek.split(" ");
                // 替换分隔符来显示;
                String lunar = tmps[0];

                Context context = getContext();
                if (lunar.contains(oldSeparator)) {
                    lunar = lunar.replace(oldSeparator, newSeparator);
                }
                // Uses the same almanac_lunar_date format as updateDayViews, so the lunar line
                // looks the same with or without info.
                String lunarShow = String.format(context.getString(R.string.almanac_lunar_date),
                        lunar);

                // "六月十日"
                lunarDateView.setText(lunarShow);
                // "星期五" or "周五"
                weekView.setText(tmps[1]);
                // 用于区别每一天
                subtitleView.setText(info.subtitle);

                // The solar line is rebuilt from the info's own date, which overwrites what
                // updateDayViews showed.
                Time d = AlmanacManager.parseDate(info.date);
                // 需要配合google/java的Time對象上的month的習慣;
                String solarShow = String.format(
                        context.getString(R.string.almanac_solar_date_english), d.year,
                        d.month + 1, d.monthDay);
                // "2014年08月09日"
                solarDateView.setText(solarShow);
            } catch (Exception e) {
            }

            // 宜: 出行",
            String suitableText = cleanSuitableText(info.suitable);
            // These views scroll through ScrollingMovementMethod, and a recycled page may keep an
            // old scroll offset, so the scroll is reset before the new text is set.
            suitableView.scrollTo(0, 0);
            suitableView.setText(suitableText);
            // 详细的宜
            if (TextUtils.isEmpty(info.suitableDetail)) {
                // An empty suitable detail shows the no-data label here, while an empty avoid
                // detail below shows an empty string.
                suitableText = emptyText;
            } else {
                suitableText = cleanSuitableText(info.suitableDetail);
            }
            suitableDetailView.scrollTo(0, 0);
            suitableDetailView.setText(suitableText);

            // 吉
            String clash = info.clash;
            // Clash text is split into six plus two characters, lucky hours into three plus three,
            // and lucky names into their first two words.
            clashView.setText(splitIntoTwoLines(clash));
            // 吉神时辰
            String luckyHours = info.luckyHours;
            luckyHoursView.setText(splitIntoThreeLines(luckyHours));
            // 吉神名称
            String lucky = info.lucky;
            luckyView.setText(splitAndJoin(lucky, " "));

            // 忌: 探病   沟通",
            String avoidText = formatWrappedText(info.avoid);
            avoidView.scrollTo(0, 0);
            avoidView.setText(avoidText);
            // 详细的忌
            avoidText = formatWrappedText(info.avoidDetail);
            avoidDetailView.scrollTo(0, 0);
            avoidDetailView.setText(avoidText);

            // 凶
            String unlucky = info.unlucky;
            unluckyView.setText(splitAndJoin(unlucky, " "));
        }
    }

    /**
     * Collapses each whitespace run to one space. Then, after the first occurrence of prefix, it
     * deletes one following character if that character equals the first character of
     * trailingChar. With prefix "P" and trailingChar ":", "P:  a   b" becomes "P: a b" and then "P
     * a b". Empty input gives an empty string.
     */
    private String cleanSuitableText(String str) {
        String val;
        if (TextUtils.isEmpty(str)) {
            val = "";
        } else {
            // 去掉空格;
            try {
                val = whitespace.matcher(str.trim()).replaceAll(" ");
            } catch (Exception e) {
                return str;
            }

            try {
                // Only the first occurrence of prefix is checked. An empty prefix matches at index
                // zero, so the text's first character is tested.
                int index = val.indexOf(prefix);
                if (index >= 0) {
                    // 去掉紧跟在前缀后面的字符;
                    index = index + prefix.length();
                    if (index < val.length()) {
                        // An empty trailingChar makes charAt throw; the catch keeps the collapsed
                        // text unchanged.
                        if (trailingChar.charAt(0) == val.charAt(index)) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(val);
                            builder.deleteCharAt(index);
                            val = builder.toString();
                        }
                    }
                }
            } catch (Exception e) {
                // 异常则忽略;
            }
        }
        return val;
    }

    /**
     * Lays out space-separated words. Words of up to two characters come first, two per line with
     * two spaces after each, and each longer word then goes on its own line. Example: "a b c dd
     * eee" gives "a  b\nc  dd  \neee".
     */
    private String formatWrappedText(String str) {
        String val;
        if (TextUtils.isEmpty(str)) {
            val = "";
        } else {
            // 去掉空格;
            try {
                str = whitespace.matcher(str.trim()).replaceAll(" ");
                StringBuilder builder = null;
                String[] words = str.split(" ");
                int size = words.length;
                List<String> list = Arrays.asList(words);
                List<String> short_word = new ArrayList<String>(size);
                List<String> long_word = new ArrayList<String>(size);
                // 根据单词长度来分组;
                for (int i = 0; i < size; i++) {
                    String w = list.get(i);
                    if (w.length() > 2) {
                        long_word.add(w);
                    } else {
                        short_word.add(w);
                    }
                }

                builder = new StringBuilder();
                if ((size = short_word.size()) > 0) {
                    for (int i = 0; i < size; i++) {
                        String w = short_word.get(i);
                        builder.append(w);
                        // 每两个单词就回车换行;
                        if ((i % 2 == 1) && i > 0 && i != (size - 1)) {
                            builder.append(NEWLINE);
                        } else {
                            builder.append("  ");
                        }
                    }
                }
                if ((size = long_word.size()) > 0) {
                    // Long words start on a new line even when there were no short words, so in
                    // that case the result begins with a newline.
                    builder.append(NEWLINE);
                    for (int i = 0; i < size; i++) {
                        String w = long_word.get(i);
                        builder.append(w);
                        if (i != (size - 1)) {
                            builder.append(NEWLINE);
                        }
                    }
                }
                val = builder.toString();
            } catch (Exception e) {
                // On failure the whitespace-collapsed text is returned, because str was reassigned
                // first.
                return str;
            }
        }
        return val;
    }

    @Override
    public void onInfoLoaded(AlmanacInfo info) {
        // 填入数据;
        if (null == info) {
            // No data: the detail panel becomes INVISIBLE and keeps its space, and the bottom text
            // shows. Only the subtitle is cleared; the date views keep the day bindPosition set.
            hideDetailPanel();
            showBottomPanel();
            // 用于区别每一天;
            subtitleView.setText("");
        } else {
            // With info, the detail panel is shown again and the bottom text is removed from the
            // layout with GONE.
            showDetailPanel();
            hideBottomPanel();
            bindInfo(info);
        }
    }

    // 把某个位置上的Item绑定到对应的界面上;
    public void bindPosition(int position) {
        // Called from instantiateItem for fresh and recycled pages alike, so each day-dependent
        // view and selectedTime is reset here.
        this.position = position;

        // The header shows the position's day until (or without) its info.
        updateDayViews(position);
        // 根据位置来进行转化;
        selectedTime = AlmanacManager.getTimeAt(position);
        // Stamped with the device's current timezone and normalized before it is compared with the
        // activity's day and passed on to loading.
        selectedTime.timezone = Time.getCurrentTimezone();
        TimeUtils.normalize(selectedTime, true);
        // 获取info;
        GNAlmanacActivity activity = (GNAlmanacActivity) getContext();
        // The cast needs the page's context to be the GNAlmanacActivity, which holds when the
        // adapter's inflater came from that activity. getCachedInfo returns info only for the day
        // the activity was launched with.
        AlmanacInfo info = activity.getCachedInfo(selectedTime);
        if (info != null) {
            // 已有数据，稍后直接填入;
            Handler handler = new Handler();
            handler.post(new PageUpdateTask(this, info));
        } else {
            // This page is the InfoLoadListener, so the loaded result arrives through
            // onInfoLoaded.
            AlmanacManager.loadInfo(selectedTime, this);
        }
    }

    /**
     * Builds the lunar, solar and weekday header lines from the position's own day, without any
     * loaded info.
     */
    private void updateDayViews(int position) {
        Time d = AlmanacManager.getTimeAt(position);

        Context context = AppContextHolder.getInstance().getApplicationContext();
        // No prefix here: almanac_lunar_date adds it.
        String day = LunarUtil.getLunarDayText(context, d.year, d.month, d.monthDay, false);
        day = String.format(context.getString(R.string.almanac_lunar_date), day);
        // "六月十日"
        lunarDateView.setText(day);
        // 需要配合google/java的Time对象上的month的習慣;
        day = String.format(context.getString(R.string.almanac_solar_date_english), d.year,
                d.month + 1, d.monthDay);
        // "2014年08月09日"
        solarDateView.setText(day);

        // Start and end are the same instant, so a single day is formatted, with the weekday
        // requested by FORMAT_SHOW_WEEKDAY.
        CharSequence str = Utils.formatDateRange(context, TimeUtils.toMillis(d, true),
                TimeUtils.toMillis(d, true), DateUtils.FORMAT_SHOW_WEEKDAY);
        // "星期五" or "周五"
        weekView.setText(str.toString());
    }

    /**
     * Finds every view the binders use and applies the theme's primary and text colors. It must
     * run before any bind call, or the view fields stay null.
     */
    private void initView() {
        int primaryColor = ThemeColors.getStatusbarBackgroudColor_S1();
        int textColor = ThemeColors.getAppbarPrimaryColor_T1();
        findViewById(R.id.almanac_detail_panel_wrapper).setBackgroundColor(primaryColor);
        findViewById(R.id.almanac_yi_panel_bg).setBackgroundColor(primaryColor);
        findViewById(R.id.sincerity_title_bg).setBackgroundColor(textColor);
        findViewById(R.id.beware_title_bg).setBackgroundColor(textColor);
        findViewById(R.id.sincerity_content_bg).setBackgroundColor(primaryColor);
        findViewById(R.id.beware_content_bg).setBackgroundColor(primaryColor);
        findViewById(R.id.almanac_detail_divider).setBackgroundColor(primaryColor);
        findViewById(R.id.bottom_panel).setBackgroundColor(primaryColor);

        // 标题栏
        dateContainer = (RelativeLayout) findViewById(R.id.almanac_date_container);
        dateContainer.setBackgroundColor(primaryColor);
        // 月份
        lunarDateView = (TextView) findViewById(R.id.lunar_date);
        lunarDateView.setTextColor(textColor);
        // 日期
        solarDateView = (TextView) findViewById(R.id.solar_date);
        solarDateView.setTextColor(textColor);
        // 星期
        weekView = (TextView) findViewById(R.id.week);
        weekView.setTextColor(textColor);
        // 日期下方详细信息
        subtitleView = (TextView) findViewById(R.id.subtitle);
        subtitleView.setTextColor(textColor);

        // Drawables come from the application's resources rather than from the page's context.
        Resources res = AppContextHolder.getInstance().getApplicationContext().getResources();

        Drawable bkg = res.getDrawable(R.drawable.almanac_divider);
        // The cast requires almanac_divider to be a GradientDrawable; its stroke width comes from
        // a dimension and its stroke color is the primary color.
        GradientDrawable div = (GradientDrawable) bkg;
        int thickness = res.getDimensionPixelSize(R.dimen.gn_almanac_divider_thickness);
        div.setStroke(thickness, primaryColor);
        detailPanel = (RelativeLayout) findViewById(R.id.almanac_detail_panel);
        detailPanel.setBackground(bkg);

        // 宜
        bkg = res.getDrawable(R.drawable.almanac_sincerity);
        div = (GradientDrawable) bkg;
        div.setStroke(res.getDimensionPixelSize(R.dimen.gn_almanac_detail_thickness), primaryColor);
        findViewById(R.id.yi_detail).setBackground(bkg);

        // 忌
        bkg = res.getDrawable(R.drawable.almanac_beware);
        div = (GradientDrawable) bkg;
        div.setStroke(res.getDimensionPixelSize(R.dimen.gn_almanac_beware_thickness), primaryColor);
        findViewById(R.id.ji_detail).setBackground(bkg);

        // 标题的背景;
        bkg = res.getDrawable(R.drawable.almanac_action_title_bg);
        // This one drawable becomes the background of both suitable title views below, so its fill
        // color applies to both.
        div = (GradientDrawable) bkg;
        div.setColor(primaryColor);
        // 宜 标题
        TextView textView = (TextView) findViewById(R.id.almanac_yi_message_title);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        // 宜
        suitableView = (TextView) findViewById(R.id.almanac_yi_message);
        suitableView.setTextColor(primaryColor);
        // 利用scroller来使得TextView的文字可以滚动显示;
        suitableView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 详细的宜 标题
        textView = (TextView) findViewById(R.id.almanac_yi_detail_title);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        // 详细的宜
        suitableDetailView = (TextView) findViewById(R.id.almanac_yi_detail_message);
        suitableDetailView.setTextColor(primaryColor);
        suitableDetailView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 忌 标题
        textView = (TextView) findViewById(R.id.almanac_bu_yi_title);
        textView.setTextColor(primaryColor);
        // 忌
        avoidView = (TextView) findViewById(R.id.almanac_bu_yi_message);
        avoidView.setTextColor(primaryColor);
        // 利用scroller来使得TextView的文字可以滚动显示;
        avoidView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 详细的忌 标题
        textView = (TextView) findViewById(R.id.almanac_bu_yi_detail_title);
        textView.setTextColor(primaryColor);
        // 详细的忌
        avoidDetailView = (TextView) findViewById(R.id.almanac_bu_yi_detail_message);
        avoidDetailView.setTextColor(primaryColor);
        avoidDetailView.setMovementMethod(ScrollingMovementMethod.getInstance());

        textView = (TextView) findViewById(R.id.almanac_ji_shen_yi_qu);
        textView.setTextColor(textColor);
        textView.setBackgroundColor(primaryColor);
        textView = (TextView) findViewById(R.id.almanac_xiong_shen_yi_ji);
        textView.setTextColor(textColor);
        textView.setBackgroundColor(primaryColor);
        // "吉神趋避"
        textView = (TextView) findViewById(R.id.almanac_ji_shen);
        textView.setTextColor(textColor);
        textView.setBackgroundColor(primaryColor);

        // 吉神宜趋;
        clashView = (TextView) findViewById(R.id.almanac_ji_shen_yi_qu_message);
        clashView.setTextColor(primaryColor);
        // 吉神时辰;
        luckyHoursView = (TextView) findViewById(R.id.almanac_ji_shen_shi_chen);
        luckyHoursView.setTextColor(primaryColor);
        // 吉神名称;
        luckyView = (TextView) findViewById(R.id.almanac_ji_shen_message);
        luckyView.setTextColor(primaryColor);
        // 宜忌;
        textView = (TextView) findViewById(R.id.almanac_xiong_shen_yi_ji_message);
        textView.setTextColor(primaryColor);
        // 凶神;
        unluckyView = (TextView) findViewById(R.id.almanac_xiong_shen_message);
        unluckyView.setTextColor(primaryColor);

        // 拆分显示
        bkg = res.getDrawable(R.drawable.almanac_action_title_bg);
        // A second instance of the same drawable, shared as the background of the eight label
        // views below.
        div = (GradientDrawable) bkg;
        div.setColor(primaryColor);

        textView = (TextView) findViewById(R.id.almanac_ji_1);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        textView = (TextView) findViewById(R.id.almanac_ji_2);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        textView = (TextView) findViewById(R.id.almanac_ji_3);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        textView = (TextView) findViewById(R.id.almanac_ji_4);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        textView = (TextView) findViewById(R.id.almanac_ji_5);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        textView = (TextView) findViewById(R.id.almanac_ji_6);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        textView = (TextView) findViewById(R.id.almanac_chong_1);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);
        textView = (TextView) findViewById(R.id.almanac_chong_2);
        textView.setTextColor(textColor);
        textView.setBackground(bkg);

        // 底部
        bottomTextView = (TextView) findViewById(R.id.almanac_gn_little_fairy);
        bottomTextView.setTextColor(primaryColor);
    }

    /**
     * Collapses whitespace, splits on separator and keeps only the first two parts, one per line.
     * Example: "A B C" gives "A\nB". A single part throws, and the collapsed text is returned
     * unchanged.
     */
    private String splitAndJoin(String text, final String separator) {
        String tmp;
        if (TextUtils.isEmpty(text)) {
            tmp = "";
        } else {
            try {
                // 替换掉空格;
                text = whitespace.matcher(text.trim()).replaceAll(" ");
                // split takes a regex; because whitespace is already collapsed, a single-space
                // separator yields the words.
                String[] tmparray = text.split(separator);
                StringBuffer buff = new StringBuffer();
                buff.append(tmparray[0]).append(NEWLINE).append(tmparray[1]);
                // 返回;
                tmp = buff.toString();
            } catch (Exception e) {
                tmp = text;
            }
        }
        return tmp;
    }

    /**
     * Limits the picker to a fixed span of years, so days outside it cannot be chosen.
     */
    private void setDatePickerRange(AmigoDatePicker dp) {
        Time mindate = new Time();
        Time maxdate = new Time();
        // Time.set takes second, minute, hour, monthDay, month and year, with a zero-based month.
        // The minimum is the first instant of month 0, and the maximum is 23:59:59 on day 31 of
        // month 11.
        mindate.set(0, 0, 0, 1, 0, 2012);
        maxdate.set(59, 59, 23, 31, 11, 2023);
        // 包含最后一秒内的毫秒
        long scope = TimeUtils.toMillis(maxdate, false) + 999;
        dp.setMinDate(TimeUtils.toMillis(mindate, false));
        dp.setMaxDate(scope);
    }

    /**
     * Reads the label strings from the application context; onFinishInflate calls this first,
     * before bindInfo can use them.
     */
    private void loadLabels() {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        // 需要被替换的分隔符
        oldSeparator = context.getString(R.string.almanac_date_old_separator);
        // 用来进行替换的;
        newSeparator = context.getString(R.string.almanac_date_new_separator);
        // 前缀;
        prefix = context.getString(R.string.almanac_date_prefix);
        // 前缀后需要去掉的字符;
        trailingChar = context.getString(R.string.almanac_date_prefix_chars);
        // 无数据的时候需要被填补的;
        emptyText = context.getString(R.string.almanac_no_data_text);
    }

    /**
     * Creates the dialog once, starting on selectedTime, with confirm and cancel buttons and the
     * range limits; later calls reuse it.
     */
    final void showDatePicker() {
        if (null == datePickerDialog) {
            datePickerDialog = new amigoui.app.t(mContext, null,
                    selectedTime.year, selectedTime.month, selectedTime.monthDay);
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.alarm_alert_dialog_sure), new DatePickerConfirmListener(this));
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.alarm_alert_dialog_cancel), new DatePickerCancelListener(this));
            setupDatePicker(datePickerDialog);
        }

        // 只允许弹出一次;
        if (!datePickerDialog.isShowing()) {
            // A reused dialog would otherwise show the last pick, so its date is reset to the
            // page's current day before it is shown.
            datePickerDialog.updateDate(selectedTime.year, selectedTime.month, selectedTime.monthDay);
            datePickerDialog.show();
        }
    }

    /**
     * 給日期欄加上 on click 監聽器.
     */
    private void bindClickListener() {
        // 日期
        dateContainer.setOnClickListener(mOnClickListener);
    }

    /**
     * Called by the adapter only when the page is inflated.
     */
    void setDateListener(DateChangeListener listener) {
        dateListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // loadLabels and initView must come before bindClickListener, which needs the
        // dateContainer found by initView.
        loadLabels();
        initView();
        bindClickListener();
    }

    public void showDetailPanel() {
        if (this.detailPanel.getVisibility() != VISIBLE) {
            this.detailPanel.setVisibility(VISIBLE);
        }
    }

    public void hideDetailPanel() {
        // INVISIBLE keeps the panel's layout space, unlike the GONE used for the bottom text.
        if (View.INVISIBLE != this.detailPanel.getVisibility()) {
            this.detailPanel.setVisibility(View.INVISIBLE);
        }
    }

    public void showBottomPanel() {
        if (this.bottomTextView.getVisibility() != VISIBLE) {
            this.bottomTextView.setVisibility(VISIBLE);
        }
    }

    public void hideBottomPanel() {
        if (View.GONE != this.bottomTextView.getVisibility()) {
            this.bottomTextView.setVisibility(View.GONE);
        }
    }

}
