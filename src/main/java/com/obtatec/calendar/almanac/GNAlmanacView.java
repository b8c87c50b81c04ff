/*
 * A ViewGroup that shows one day's almanac record, or a fallback page when none is given, and lets
 * the user step one day forward or back with a horizontal swipe or choose a date in a picker
 * dialog. At construction it loads level colors, suffix strings and a month-icon table. It then
 * inflates a layout chosen by font scale and adds it as its child. Callers supply a Handler, a
 * listener and a start date; setInfo then applies one of five color levels and binds the record's
 * text. A swipe that ends in scroll mode moves queryDate by one day and checks the year range. If
 * the date is in range, it posts the new date to the Handler and asks AlmanacManager for that
 * day's record.
 */
package com.obtatec.calendar.almanac;

import amigoui.app.OnDateSetListener;
import amigoui.app.PickerDialog;
import amigoui.widget.AmigoDatePicker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.calendar.R;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.util.FontUtil;
import com.obtatec.calendar.util.TimeUtil;
import com.obtatec.framework.log.LogUtil;

public class GNAlmanacView extends ViewGroup{
	
	private static final String TAG = "GNAlmanacViewDebug";

	/**
	 * Touch modes are compared against mTouchMode; only TOUCH_MODE_NONE and TOUCH_MODE_SCROLL are
	 * read or written in this class.
	 */
	private static final int TOUCH_MODE_DOWN = 1;
	
	// color level
	private static final int LEVEL_0 = 0;
	private static final int LEVEL_1 = 1;
	private static final int LEVEL_2 = 2;
	private static final int LEVEL_3 = 3;
	private static final int LEVEL_4 = 4;
	
	// Month index
	private static final int MONTH_INDEX_0 = 0;
	private static final int MONTH_INDEX_1 = 1;
	private static final int MONTH_INDEX_2 = 2;
	private static final int MONTH_INDEX_3 = 3;
	private static final int MONTH_INDEX_4 = 4;
	private static final int MONTH_INDEX_5 = 5;
	private static final int MONTH_INDEX_6 = 6;
	private static final int MONTH_INDEX_7 = 7;
	private static final int MONTH_INDEX_8 = 8;
	private static final int MONTH_INDEX_9 = 9;
	private static final int MONTH_INDEX_10 = 10;
	private static final int MONTH_INDEX_11 = 11;
	
	/**
	 * Year bounds shared by the picker range (1970-01-01 through 2036-12-31) and the swipe check
	 * in isOutOfRange.
	 */
	private static final int MIN_YEAR = 1970; 
	private static final int MAX_YEAR = 2036;
	private static final int MIN_MONTH = 1;
	private static final int MAX_MONTH = 12;
	private static final int MIN_MONTH_DAY = 1;
	private static final int MAX_MONTH_DAY = 31;
	
	// touch modes
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_SCROLL = 2;
	private static final int TOUCH_MODE_REST = 4;
	
	private static final float SLIDE_RATIO = 1.7F;
	private static final float SLIDE_MIN_DISTANCE = 60.0F;
	
	private static final long SLIDE_IN_DURATION = 700L;
	
	/**
	 * Fraction of the content view's own width that the slide animations travel: half its width
	 * out, and half its width back in.
	 */
	static final float offset = 0.5F;
	
	private static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateInterpolator();
	
	/* content colors of each level */
	private int colorLevel0 = 0;
	private int colorLevel1 = 0;
	private int colorLevel2 = 0;
	private int colorLevel3 = 0;
	private int colorLevel4 = 0;
	
	/* locale strings */
	private String yearSuffix = null;// the year suffix of the greg date
	private String monthSuffix = null;// the month suffix of the greg date
	private String daySuffix = null;// the day suffix of the greg date
	private String emptySecondaryText = null;
	private String messyPrefix = null;
	private String messyChar = null;
	
	private String oldLunarText = null;// tag of old lunar
	private String newLunarText = null;// text of new lunar
	
	/**
	 * Target of the click listener and of both slide animations; it is found inside the inflated
	 * root, so findViews must run after inflateLayout.
	 */
	private ViewGroup contentView = null;// the container of almanac views
	private ViewGroup view = null;// the inflated root view. include nodata layout.
	
	private ImageView leftArrow = null;// left arrow
	private ImageView rightArrow = null;// right arrow
	private TextView lunarYearView = null;// lunar date
	private TextView gregorianDateView = null;// greg date
	private ImageView leftMark, rightMark;
	private TextView weekdayView = null;// week
	private TextView subtitleView = null;// subtitle
	
	private ViewGroup headerLayout = null;// container of month icon	
	private ImageView monthIconView = null;// month icon
	
	private ImageView leftIcon = null;
	private ImageView rightIcon = null;
	private TextView lunarTextView = null;// lunar text
	private TextView secondaryTextView = null;// bottom text

	private View dividerTop = null;
	private View dividerBottom = null;
	
	private TextView labelView1, labelView2, labelView3 = null;// labels and values
	private TextView labelView4, labelView5, labelView6 = null;
	private TextView valueView1, valueView2 ,valueView3 = null;
	private TextView valueView4, valueView5 ,valueView6 = null;
	
	/**
	 * First index is the color level 0..4 and second is the month index 0..11; setMonthIcon checks
	 * both bounds before reading.
	 */
	private int[][] monthIconResIds = null;// [5][12], 5:color level; 12:month
	
	/**
	 * Starts at -1 so that setMonthIcon ignores calls until setInfo has fetched a real month
	 * index.
	 */
	private int monthIndex = -1;
	
	/*
	 * Touch processing 
	 */
	int mTouchMode = TOUCH_MODE_NONE;// current touch mode
	
	private GestureDetector mGestureDetector = null;
	
	/**
	 * Set true on ACTION_DOWN and false on ACTION_UP in onInterceptTouchEvent.
	 */
	boolean touchActive = true;
	
	/**
	 * Only its sign is used here: changeDate moves forward a day when it is positive and back a
	 * day when it is zero or negative.
	 */
	float velocityX = 0.0f;
	float velocityY = 0.0f;
	
	/**
	 * The date on display. changeDate changes it in place, and setQueryDate copies into it rather
	 * than replacing the instance.
	 */
	Time queryDate = new Time();
	
	/**
	 * Must be set through setHandler before a swipe completes, since changeDate posts to it
	 * without a null check.
	 */
	Handler mHandler = null;
	
	/**
	 * Time in milliseconds of the last click that was not counted as rapid; isRapidClick compares
	 * against it.
	 */
	private long lastRapidClickTime = 0L;
	
	Context mContext = null;
	
	private View.OnClickListener clickListener = new ClickHandler(this);
	
    OnDateSetListener dateSetListener = new DateSetHandler(this);
    
	/**
	 * Passed to AlmanacManager.requestAlmanacInfo on every date change.
	 */
	AlmanacListener listener;
	
    
	public GNAlmanacView(Context context) {
		super(context);
		init(context);
	}
	
	public GNAlmanacView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GNAlmanacView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    /**
     * Does nothing for a null dialog. Otherwise it limits the dialog's picker to the same range
     * that swipes allow.
     */
    private void initPickerRange(PickerDialog mDialog) {
        if (mDialog != null) {
            AmigoDatePicker picker = mDialog.getDatePicker();
            setPickerRange(picker);
        }
    }
	
	/**
	 * Must run before any binding, because bindAlmanacInfo, showNoContentView and removeMessyChar
	 * all read these strings without null checks.
	 */
	private void loadStrings(Resources resources) {
		yearSuffix = resources.getString(2131296521);
		monthSuffix = resources.getString(2131296522);
		daySuffix = resources.getString(2131296523);
		emptySecondaryText = resources.getString(2131296524);
		messyPrefix = resources.getString(2131296526);
		messyChar = resources.getString(2131296527);
		oldLunarText = resources.getString(2131296528);
		newLunarText = resources.getString(2131296529);
	}
	
	/**
	 * Only the year is checked, and only in the direction of travel. For example, 2036-12-31 plus
	 * one day normalizes to 2037-01-01, and with step 1 the year 2037 > 2036 returns true. Any
	 * date inside 1970..2036 passes.
	 */
	private boolean isOutOfRange(Time nextTime, int step) {
		LogUtil.d(TAG, "GNAlmanacView-checkTimeOutOfRange nextTime = " + nextTime);
		LogUtil.d(TAG, "GNAlmanacActivity-checkTimeOutOfRange nextTime.year = " + nextTime.year);
		LogUtil.d(TAG, "GNAlmanacActivity-checkTimeOutOfRange nextTime.month = " + nextTime.month);
		LogUtil.d(TAG, "GNAlmanacActivity-checkTimeOutOfRange nextTime.weekDay = " + nextTime.weekDay);
		
		if ((step == 1) && (nextTime.year > MAX_YEAR)) {
			return true;
		} else if ((step == 2) && (nextTime.year < MIN_YEAR)) {
			return true;
		}
		return false;
	}
	
	/*
	 * Removes as many spaces as the distance between the first and the last space.
	 */
	private String trimInnerSpaces(String str) {
		// If str has no space, start and end are both -1; if it has one space, they are equal. In
		// both cases the loop runs zero times and str comes back unchanged. str must be non-null.
		int start = str.indexOf(' ');
		int end = str.lastIndexOf(' ');
		// For example, in "a b  c" start is 1 and end is 4, so three spaces are removed one at a
		// time from the front, giving "abc". In "a  b" start is 1 and end is 2, so one space is
		// removed, giving "a b".
		for (int i = 0; i < end - start; ++i) {
			str = str.replaceFirst(" ", "");
		}
		return str;
	}
	
	/*
	 * 此处，扰码的处理有较高的容错性，具体如下：
	 * 1: 如果原码字符串中没有扰码字符，则字符串保持不变；
	 * 2: 如果原码字符串是NULL或者为空字符串，则字符串保持不变。
	 * 
	 */
	private String removeMessyChar(String str) {
		// messyPrefix and messyChar must already be loaded; a null or empty messyChar would make
		// charAt(0) throw.
		if (str == null || str.length() == 0) {// NULL or empty
			return str;
		}
		
		final int messyLen = messyPrefix.length();
		StringBuilder builder;
		
		// the messy char directly follows the prefix
		int messyOffset =  messyLen;
		int messyIndex = str.indexOf(messyPrefix);
		// Only the first occurrence of the prefix is examined, and only the single character right
		// after it. The bounds check keeps charAt inside the string when the prefix ends the text.
		if ((messyIndex >= 0) && (messyIndex + messyOffset < str.length())) {
			// For example, a two-character prefix found at index 3 puts the candidate at index 5.
			// At most that one character is deleted.
			int index = messyIndex + messyOffset;
			char codeChar = messyChar.charAt(0);
			char candidateChar = str.charAt(index);
			
			if (codeChar == candidateChar) {// we have got messy code !
				builder = new StringBuilder();
				builder.append(str);
				builder.deleteCharAt(index);
				str = builder.toString();
				return str;
			}
		}
		
		LogUtil.d(TAG, "GNAlmanacView-not find messy code = " + messyChar);
		
		return str;
	}
	
	/**
	 * Returns the year difference, or the month difference if the years match, or the day
	 * difference if both match. Time of day is ignored. For example, 2020-03-05 against 2020-03-01
	 * gives 4, and only the sign means before or after. Null arguments throw.
	 */
	final int compareDates(Time firstDate, Time secondDate) {
		if (firstDate == null || secondDate == null) {
			throw new RuntimeException("invalid null params");
		}

		int result = 0;

		result = firstDate.year - secondDate.year;
		if (result == 0) {
			result = firstDate.month - secondDate.month;
			if (result == 0) {
				result = firstDate.monthDay - secondDate.monthDay;
			}
		}

		return result;
	}
	
	/**
	 * The five colors line up with LEVEL_0..LEVEL_4 and are applied by setTextColorForLevel.
	 */
	private void loadColors(Resources resources) {
		colorLevel0 = resources.getColor(2130968726);
		colorLevel1 = resources.getColor(2130968727);
		colorLevel2 = resources.getColor(2130968728);
		colorLevel3 = resources.getColor(2130968729);
		colorLevel4 = resources.getColor(2130968730);
	}
	
	/**
	 * Text colors are set first, then images. The images include the month icon, so monthIndex
	 * must be current before this call.
	 */
	private void applyColorLevel(int colorLevel) {
		setTextColorForLevel(colorLevel);
		setImagesForLevel(colorLevel);
	}
	
	/**
	 * A level outside 0..4 falls back to the level 2 color, matching the default branch of
	 * setImagesForLevel.
	 */
	private void setTextColorForLevel(int colorLevel) {
		switch(colorLevel) {
		case LEVEL_0:
			setTextColor(colorLevel0);
			break;
		case LEVEL_1:
			setTextColor(colorLevel1);
			break;
		case LEVEL_2:
			setTextColor(colorLevel2);
			break;
		case LEVEL_3:
			setTextColor(colorLevel3);
			break;
		case LEVEL_4:
			setTextColor(colorLevel4);
			break;
		default :
			setTextColor(colorLevel2);
			break;
		}
	}
	
	/**
	 * Each level swaps in a matching set of arrows, side icons, marks and header background, then
	 * refreshes the month icon for the current monthIndex. This overwrites the no-data images that
	 * showNoContentView installs.
	 */
	private void setImagesForLevel(int colorLevel) {
		switch(colorLevel) {
		case LEVEL_0 :
			leftArrow.setImageResource(2130837925);
			rightArrow.setImageResource(2130837940);
			leftIcon.setImageResource(2130837900);
			rightIcon.setImageResource(2130837885);
			leftMark.setImageResource(2130838117);
			rightMark.setImageResource(2130838135);
			
			headerLayout.setBackgroundResource(2130837895);
			setMonthIcon(LEVEL_0, monthIndex);// change the month header icon
			break;
		case LEVEL_1 :
			leftArrow.setImageResource(2130837926);
			rightArrow.setImageResource(2130837941);
			leftIcon.setImageResource(2130837901);
			rightIcon.setImageResource(2130837886);
			leftMark.setImageResource(2130838118);
			rightMark.setImageResource(2130838136);
			
			headerLayout.setBackgroundResource(2130837896);
			setMonthIcon(LEVEL_1, monthIndex);// change the month header icon
			break;

		case LEVEL_2 :
			leftArrow.setImageResource(2130837927);
			rightArrow.setImageResource(2130837942);
			leftIcon.setImageResource(2130837902);
			rightIcon.setImageResource(2130837887);
			leftMark.setImageResource(2130838119);
			rightMark.setImageResource(2130838137);
			
			headerLayout.setBackgroundResource(2130837897);
			setMonthIcon(LEVEL_2, monthIndex);// change the month header icon
			break;
			
		case LEVEL_3 :
			leftArrow.setImageResource(2130837924);
			rightArrow.setImageResource(2130837939);
			leftIcon.setImageResource(2130837899);
			rightIcon.setImageResource(2130837884);
			leftMark.setImageResource(2130838116);
			rightMark.setImageResource(2130838134);
			
			headerLayout.setBackgroundResource(2130837894);
			setMonthIcon(LEVEL_3, monthIndex);// change the month header icon
			break;
			
		case LEVEL_4 :
			leftArrow.setImageResource(2130837928);
			rightArrow.setImageResource(2130837943);
			leftIcon.setImageResource(2130837903);
			rightIcon.setImageResource(2130837888);
			leftMark.setImageResource(2130838120);
			rightMark.setImageResource(2130838138);
			
			headerLayout.setBackgroundResource(2130837898);
			setMonthIcon(LEVEL_4, monthIndex);// change the month header icon
			break;
		default:// same as LEVEL_2
			leftArrow.setImageResource(2130837927);
			rightArrow.setImageResource(2130837942);
			leftIcon.setImageResource(2130837902);
			rightIcon.setImageResource(2130837887);
			leftMark.setImageResource(2130838119);
			rightMark.setImageResource(2130838137);
			
			headerLayout.setBackgroundResource(2130837897);
			setMonthIcon(LEVEL_2, monthIndex);// change the month header icon
			break;
		}
	}
	
	/*
	 * 数据中年，月，日之间是斜杠隔开的，这里替换成对应的文字。
	 */
	private void bindAlmanacInfo(AlmanacInfo info) {
		// Runs first so a view that was showing the no-data page becomes visible again before its
		// text is filled.
		showContent();
		
		// lunarInfo must hold at least two space-separated tokens: token 0 is the lunar year text
		// and token 1 is the weekday. Fewer tokens throws an index exception.
		String[] parsedLunarInfo = info.lunarInfo.split(" ");
		
		String gregDate = info.gregDate;
		// gregDate is expected to be at least five characters long with its separator at index 4,
		// such as year/month/day.
		LogUtil.d(TAG, "GNAlmanacView-setTextContent gregDate separator char code = " + gregDate.charAt(4));
		LogUtil.d(TAG, "GNAlmanacView-setTextContent separator char code = " + "/".charAt(0));
		
		LogUtil.d(TAG, "GNAlmanacView-setTextContent parsedLunarInfo[0] = " + parsedLunarInfo[0]);
		
		// These steps trace "2020/03/05" into "2020" + yearSuffix + "03" + monthSuffix + "05" +
		// daySuffix. The first replaceFirst takes the year slash and the second takes the month
		// slash.
		gregDate = gregDate.replaceFirst("/", yearSuffix);
		gregDate = gregDate.replaceFirst("/", monthSuffix);
		gregDate = gregDate + daySuffix;

		// replace the old lunar text with the new one
		String lunarYear = parsedLunarInfo[0];
		if (parsedLunarInfo[0].contains(oldLunarText)) {
			lunarYear = parsedLunarInfo[0].replace(oldLunarText, newLunarText);
		}
		
		lunarYearView.setText(lunarYear);
		gregorianDateView.setText(gregDate);
		weekdayView.setText(parsedLunarInfo[1]);
		subtitleView.setText(info.subtitle);
		lunarTextView.scrollTo(0, 0);// reset the scroll position before setting the new text
	
		/* 这里处理扰码 */
		lunarTextView.setText(removeMessyChar(info.lunarText));
		
		// A null or empty secondary text shows the placeholder string instead of an empty area.
		if (info.secondaryText == null || info.secondaryText.length() == 0) {
			secondaryTextView.setText(emptySecondaryText);
		} else {
			secondaryTextView.setText(removeMessyChar(info.secondaryText));
		}
		
		valueView1.setText(info.valueText1);
		valueView2.setText(info.valueText2);
		valueView3.setText(info.valueText3);
		// valueText4 is the only value passed through trimInnerSpaces, so it must be non-null.
		valueView4.setText(trimInnerSpaces(info.valueText4));
		valueView5.setText(info.valueText5);
		valueView6.setText(info.valueText6);
	}

	/**
	 * mContext must be stored before initResources and initView, since both read resources and
	 * services from it.
	 */
	private void init(Context context) {
		this.mContext = context;
		initResources();
		initView();
	}

	/**
	 * The order matters: findViews searches the inflated root, setListeners needs contentView from
	 * findViews, and the root is added as a child last.
	 */
	private void initView() {
		inflateLayout();
		findViews();
		setListeners();

		addContentView();
	}
	
	/**
	 * Time.set takes second, minute, hour, day, month and year, so the range runs from 1970-01-01
	 * 00:00:00 to 2036-12-31 23:59:59. The extra 999 ms covers the whole final second.
	 */
	private void setPickerRange(AmigoDatePicker picker) {
		Time startTime = new Time();
		Time endTime = new Time();
		// set min date
        startTime.set(0, 0, 0, 1, 0, MIN_YEAR);
        // set max date:max date -> 23:59:59
        endTime.set(59, 59, 23, MAX_MONTH_DAY, 11, MAX_YEAR);		
		long startDate = TimeUtil.toMillis(startTime, false);
		long endDate = TimeUtil.toMillis(endTime, false)+999;
		picker.setMinDate(startDate);
		picker.setMaxDate(endDate);
	}

	
	private void initResources() {
		Resources resources = mContext.getResources();
		loadColors(resources);
		loadStrings(resources);
		
		initMonthIcons();
	}

	/**
	 * The root is inflated without a parent, so its own layout parameters are not applied; it is
	 * added here to fill this view.
	 */
	private void addContentView() {
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(view, params);
	}
	
	/**
	 * Clicks go to the content view. Swipes are read by the gesture detector, which the touch
	 * methods below feed.
	 */
	private void setListeners() {
		contentView.setOnClickListener(clickListener);
		mGestureDetector = new GestureDetector(mContext, new GestureHandler(this));
	}

	private void findViews() {
		contentView = (ViewGroup) view.findViewById(R.id.layout);
		
		leftArrow = (ImageView) view.findViewById(R.id.top_left_arrow);
		rightArrow = (ImageView) view.findViewById(R.id.top_right_arrow);
		lunarYearView = (TextView) view.findViewById(R.id.lunar_year);
		gregorianDateView = (TextView) view.findViewById(R.id.greg_date);
		leftMark = (ImageView)view.findViewById(R.id.top_mark_left);
		rightMark = (ImageView)view.findViewById(R.id.top_mark_right);
		weekdayView = (TextView) view.findViewById(R.id.week_day);
		subtitleView = (TextView) view.findViewById(R.id.subtitles);

		headerLayout = (ViewGroup)view.findViewById(R.id.header_layout);
		monthIconView = (ImageView)view.findViewById(R.id.mouth_icon);
		
		leftIcon = (ImageView) view.findViewById(R.id.left_icon);
		rightIcon = (ImageView) view.findViewById(R.id.right_icon);
		
		lunarTextView = (TextView) view.findViewById(R.id.lunar_text);
		lunarTextView.setMovementMethod(ScrollingMovementMethod.getInstance());	// make the text view scrollable 
		
		secondaryTextView = (TextView) view.findViewById(R.id.secondary_text);
		secondaryTextView.setMovementMethod(ScrollingMovementMethod.getInstance()); // make the text view scrollable 
		
		dividerTop = view.findViewById(R.id.divider_top);
		dividerBottom = view.findViewById(R.id.divider_bottom);
		
		labelView1 = (TextView) view.findViewById(R.id.label_1);
		labelView2 = (TextView) view.findViewById(R.id.label_2);
		labelView3 = (TextView) view.findViewById(R.id.label_3);
		labelView4 = (TextView) view.findViewById(R.id.label_4);
		labelView5 = (TextView) view.findViewById(R.id.label_5);
		labelView6 = (TextView) view.findViewById(R.id.label_6);
		
		valueView1 = (TextView) view.findViewById(R.id.value_1);
		valueView2 = (TextView) view.findViewById(R.id.value_2);
		valueView3 = (TextView) view.findViewById(R.id.value_3);
		valueView4 = (TextView) view.findViewById(R.id.value_4);
		valueView5 = (TextView) view.findViewById(R.id.value_5);
		valueView6 = (TextView) view.findViewById(R.id.value_6);
	
		// Toggled against noContentLayout by showContent and showNoContentView so that only one of
		// the two shows at a time.
		contentLayout = (LinearLayout) view.findViewById(R.id.content_Layout);
		noContentLayout = (LinearLayout) view.findViewById(R.id.no_content_layout);
		holidayIcon = (ImageView)view.findViewById(R.id.holiday_icon);
		
	}
	private LinearLayout contentLayout;
	private LinearLayout noContentLayout;
	private ImageView holidayIcon;
	
	/**
	 * Reads fontScale from the system configuration. Scales above 1 choose between two larger
	 * layouts using FontUtil.isHugeFontScale; any other scale uses the regular layout.
	 */
	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		
		/*
         * 如果字体大小为“特大”和“超大”，则显示对应布局 
         * */
        if (Resources.getSystem().getConfiguration().fontScale > 1) {
            if (FontUtil.isHugeFontScale(mContext)) {
                // 字体“超大”
                view = (ViewGroup) inflater.inflate(2130903132, null);
            } else {
                // 字体“特大”
                view = (ViewGroup) inflater.inflate(2130903131, null);
            }
        } else {
            // 字体“大、中、小”
            view = (ViewGroup) inflater.inflate(2130903130, null);
        }
	}

	
	/**
	 * Fills all 60 cells. Index 0 is the first month and index 11 the last, matching the bounds in
	 * setMonthIcon.
	 */
	private void initMonthIcons() {
		monthIconResIds = new int[5][12];
		monthIconResIds[LEVEL_0][MONTH_INDEX_0] = 2130837955;
		monthIconResIds[LEVEL_0][MONTH_INDEX_1] = 2130837945;
		monthIconResIds[LEVEL_0][MONTH_INDEX_2] = 2130837915;
		monthIconResIds[LEVEL_0][MONTH_INDEX_3] = 2130837960;
		monthIconResIds[LEVEL_0][MONTH_INDEX_4] = 2130837930;
		monthIconResIds[LEVEL_0][MONTH_INDEX_5] = 2130837950;
		monthIconResIds[LEVEL_0][MONTH_INDEX_6] = 2130837935;
		monthIconResIds[LEVEL_0][MONTH_INDEX_7] = 2130837965;
		monthIconResIds[LEVEL_0][MONTH_INDEX_8] = 2130837910;
		monthIconResIds[LEVEL_0][MONTH_INDEX_9] = 2130837920;
		monthIconResIds[LEVEL_0][MONTH_INDEX_10] = 2130837905;
		monthIconResIds[LEVEL_0][MONTH_INDEX_11] = 2130837970;

		monthIconResIds[LEVEL_1][MONTH_INDEX_0] = 2130837956;
		monthIconResIds[LEVEL_1][MONTH_INDEX_1] = 2130837946;
		monthIconResIds[LEVEL_1][MONTH_INDEX_2] = 2130837916;
		monthIconResIds[LEVEL_1][MONTH_INDEX_3] = 2130837961;
		monthIconResIds[LEVEL_1][MONTH_INDEX_4] = 2130837931;
		monthIconResIds[LEVEL_1][MONTH_INDEX_5] = 2130837951;
		monthIconResIds[LEVEL_1][MONTH_INDEX_6] = 2130837936;
		monthIconResIds[LEVEL_1][MONTH_INDEX_7] = 2130837966;
		monthIconResIds[LEVEL_1][MONTH_INDEX_8] = 2130837911;
		monthIconResIds[LEVEL_1][MONTH_INDEX_9] = 2130837921;
		monthIconResIds[LEVEL_1][MONTH_INDEX_10] = 2130837906;
		monthIconResIds[LEVEL_1][MONTH_INDEX_11] = 2130837971;

		monthIconResIds[LEVEL_2][MONTH_INDEX_0] = 2130837957;
		monthIconResIds[LEVEL_2][MONTH_INDEX_1] = 2130837947;
		monthIconResIds[LEVEL_2][MONTH_INDEX_2] = 2130837917;
		monthIconResIds[LEVEL_2][MONTH_INDEX_3] = 2130837962;
		monthIconResIds[LEVEL_2][MONTH_INDEX_4] = 2130837932;
		monthIconResIds[LEVEL_2][MONTH_INDEX_5] = 2130837952;
		monthIconResIds[LEVEL_2][MONTH_INDEX_6] = 2130837937;
		monthIconResIds[LEVEL_2][MONTH_INDEX_7] = 2130837967;
		monthIconResIds[LEVEL_2][MONTH_INDEX_8] = 2130837912;
		monthIconResIds[LEVEL_2][MONTH_INDEX_9] = 2130837922;
		monthIconResIds[LEVEL_2][MONTH_INDEX_10] = 2130837907;
		monthIconResIds[LEVEL_2][MONTH_INDEX_11] = 2130837972;
		
		monthIconResIds[LEVEL_3][MONTH_INDEX_0] = 2130837954;
		monthIconResIds[LEVEL_3][MONTH_INDEX_1] = 2130837944;
		monthIconResIds[LEVEL_3][MONTH_INDEX_2] = 2130837914;
		monthIconResIds[LEVEL_3][MONTH_INDEX_3] = 2130837959;
		monthIconResIds[LEVEL_3][MONTH_INDEX_4] = 2130837929;
		monthIconResIds[LEVEL_3][MONTH_INDEX_5] = 2130837949;
		monthIconResIds[LEVEL_3][MONTH_INDEX_6] = 2130837934;
		monthIconResIds[LEVEL_3][MONTH_INDEX_7] = 2130837964;
		monthIconResIds[LEVEL_3][MONTH_INDEX_8] = 2130837909;
		monthIconResIds[LEVEL_3][MONTH_INDEX_9] = 2130837919;
		monthIconResIds[LEVEL_3][MONTH_INDEX_10] = 2130837904;
		monthIconResIds[LEVEL_3][MONTH_INDEX_11] = 2130837969;
		
		monthIconResIds[LEVEL_4][MONTH_INDEX_0] = 2130837958;
		monthIconResIds[LEVEL_4][MONTH_INDEX_1] = 2130837948;
		monthIconResIds[LEVEL_4][MONTH_INDEX_2] = 2130837918;
		monthIconResIds[LEVEL_4][MONTH_INDEX_3] = 2130837963;
		monthIconResIds[LEVEL_4][MONTH_INDEX_4] = 2130837933;
		monthIconResIds[LEVEL_4][MONTH_INDEX_5] = 2130837953;
		monthIconResIds[LEVEL_4][MONTH_INDEX_6] = 2130837938;
		monthIconResIds[LEVEL_4][MONTH_INDEX_7] = 2130837968;
		monthIconResIds[LEVEL_4][MONTH_INDEX_8] = 2130837913;
		monthIconResIds[LEVEL_4][MONTH_INDEX_9] = 2130837923;
		monthIconResIds[LEVEL_4][MONTH_INDEX_10] = 2130837908;
		monthIconResIds[LEVEL_4][MONTH_INDEX_11] = 2130837973;
	}
	
	/**
	 * Reverses each visibility change that showNoContentView makes.
	 */
	private void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		noContentLayout.setVisibility(View.GONE);
		subtitleView.setVisibility(View.VISIBLE);
		monthIconView.setVisibility(View.VISIBLE);
	}
	/**
	 * Builds the header from queryDate itself. Time months are 0-based, so month 2 is shown as 3;
	 * for example, 2020, month 2, day 5 gives "2020" + yearSuffix + "3" + monthSuffix + "5" +
	 * daySuffix, with no zero padding. The header uses the manager's default text color and the
	 * no-data images.
	 */
	private void showNoContentView() {
		LogUtil.d(TAG, "GNAlmanacView-initNoContentView mQueryDate = " + queryDate);
		String lunarInfo = LunarUtil.getLunarDateText(mContext, queryDate.year, queryDate.month, queryDate.monthDay, true);		
		lunarYearView.setTextColor(AlmanacManager.getInstance().getDefaultTextColor(mContext));
		lunarYearView.setText(lunarInfo);
		
		String gregDate = queryDate.year + yearSuffix + (queryDate.month + 1) + monthSuffix + queryDate.monthDay + daySuffix;
		gregorianDateView.setTextColor(AlmanacManager.getInstance().getDefaultTextColor(mContext));
		gregorianDateView.setText(gregDate);
		
		weekdayView.setTextColor(AlmanacManager.getInstance().getDefaultTextColor(mContext));
		weekdayView.setText(AlmanacUtil.getWeekDayText(mContext,AlmanacUtil.getWeekDay(queryDate.year,queryDate.month , queryDate.monthDay)));
		subtitleView.setVisibility(View.GONE);
		monthIconView.setVisibility(View.GONE);
		headerLayout.setBackgroundResource(2130837871);
		leftMark.setImageResource(2130837872);
		rightMark.setImageResource(2130837874);
		leftArrow.setImageResource(2130837873);
		rightArrow.setImageResource(2130837875);
		
		// AlmanacUtil.useDefaultNoDataIcon decides which of two no-data icons the holiday image
		// shows.
		if(AlmanacUtil.useDefaultNoDataIcon()){
			holidayIcon.setImageResource(2130837876);
		}else{
			holidayIcon.setImageResource(2130837877);
		}
		
		contentLayout.setVisibility(View.GONE);
		noContentLayout.setVisibility(View.VISIBLE);
	}
	

	/*
	 * add the new queryDate and show content
	 */
	private void changeDate() {
		// Step 1 means one day forward and step 2 one day back; the same code is passed on to
		// isOutOfRange and requestAlmanacInfo.
		int step;
		if (velocityX > 0.0f) {// FLING right
			step = 1;
		} else {
			step = 2;
		}

		/*
		 * We must use the old queryDate to backup the old time
		 * for we modify the current time when addTime or reduceTime. 
		 */
		Time oldTime = new Time();
		oldTime.set(queryDate);
		oldTime.normalize(true);

		if (step == 1) {// INCREASE
			++queryDate.monthDay;
		} else {// DECREASE
			--queryDate.monthDay;
		}
		
		// Normalizing rolls an overflowing day into the next month or year. For example, January
		// 31 plus one gives monthDay 32, which becomes February 1; March 1 minus one becomes the
		// last day of February.
		queryDate.normalize(true);// we must normalize
					
		// On a rejected step the user sees a toast and queryDate goes back to the backup, so the
		// date on screen never leaves the range.
		if (isOutOfRange(queryDate, step)) {
			Toast toast = Toast.makeText(mContext, 2131296530, Toast.LENGTH_SHORT);
			toast.show();
			queryDate.set(oldTime);// restore old time
		} else {
			// The message carries this view's own queryDate instance, not a copy, so a later
			// change to queryDate can be seen through it.
			mHandler.obtainMessage(335, queryDate).sendToTarget();
			AlmanacManager.getInstance().requestAlmanacInfo(queryDate, listener, 334, step);
		}	
	
	}
	
	/**
	 * Returns true when less than 1000 ms has passed since the last recorded click. A rapid click
	 * does not update the stored time, so clicks at 0, 500 and 1000 ms give false, true, false. A
	 * delta of zero or less counts as a new click.
	 */
	final boolean isRapidClick() {
		long now = System.currentTimeMillis();
		long delta = now - lastRapidClickTime;

		if (0L < delta && delta < 1000L) {
			return true;// it is a double click
		} else {
			lastRapidClickTime = now;// reset the latest clicked time
		}

		return false;
	}
	
	/**
	 * Opens the dialog on the current queryDate and reports the choice to dateSetListener. Its
	 * range is limited before it is shown.
	 */
	final void showDatePicker() {
		LogUtil.d(TAG, "GNAlmanacView-create time picker dialog mQueryDate = " + queryDate);	
        DatePickerDialog dialog = new DatePickerDialog(mContext,
        		6, 
                dateSetListener, 
                queryDate.year, 
                queryDate.month, 
                queryDate.monthDay);
        initPickerRange(dialog);
        dialog.show();
	}
	
	/**
	 * Applies one color to every text view and both dividers. It also forces all six labels
	 * visible, so any colored page shows them.
	 */
	private void setTextColor(int color) {
		lunarYearView.setTextColor(color);
		gregorianDateView.setTextColor(color);
		weekdayView.setTextColor(color);
		
		subtitleView.setTextColor(color);
		lunarTextView.setTextColor(color);
		secondaryTextView.setTextColor(color);
		
		dividerTop.setBackgroundColor(color);
		dividerBottom.setBackgroundColor(color);
		
		if (labelView1.getVisibility() != View.VISIBLE) {
			labelView1.setVisibility(View.VISIBLE);
		}
		if (labelView2.getVisibility() != View.VISIBLE) {
			labelView2.setVisibility(View.VISIBLE);
		}
		if (labelView3.getVisibility() != View.VISIBLE) {
			labelView3.setVisibility(View.VISIBLE);
		}
		if (labelView4.getVisibility() != View.VISIBLE) {
			labelView4.setVisibility(View.VISIBLE);
		}
		if (labelView5.getVisibility() != View.VISIBLE) {
			labelView5.setVisibility(View.VISIBLE);
		}
		if (labelView6.getVisibility() != View.VISIBLE) {
			labelView6.setVisibility(View.VISIBLE);
		}
		
		labelView1.setTextColor(color);
		labelView2.setTextColor(color);
		labelView3.setTextColor(color);
		labelView4.setTextColor(color);
		labelView5.setTextColor(color);
		labelView6.setTextColor(color);
			
		valueView1.setTextColor(color);
		valueView2.setTextColor(color);
		valueView3.setTextColor(color);
		valueView4.setTextColor(color);
		valueView5.setTextColor(color);
		valueView6.setTextColor(color);
	}
	
	private void setMonthIcon(int colorLevel, int monthIndex) {
		// Calls with a month index of -1 or an unknown level return without changing the icon, and
		// the previous image stays.
		if (monthIndex < 0 || monthIndex > 11 || colorLevel < 0 || colorLevel > 4) {
			return;// out of range
		}
		
		monthIconView.setImageResource(monthIconResIds[colorLevel][monthIndex]);
	}
    
    /**
     * A null record shows the no-data page built from queryDate. Otherwise monthIndex is fetched
     * first because applyColorLevel uses it for the month icon. Binding runs last, and the binding
     * step makes the content visible.
     */
    public void setInfo(AlmanacInfo info, int colorLevel) {
    	if (info == null) {
    		showNoContentView();
    	} else {
    		monthIndex = AlmanacManager.getInstance().getMonthIndex(info);
            applyColorLevel(colorLevel);
            bindAlmanacInfo(info);
    	}
    }
    
    public void setListener(AlmanacListener listener) {
    	this.listener = listener;
    }

    /**
     * Moves the content view sideways by half its width over 400 ms. No fill-after is set, so the
     * view returns to its place when the animation ends.
     */
    public void slideCurrentOut(boolean isToLeft) {
        Animation slideOutAnim;
        
        // when slide to left, the animation from 0 to -0.5
        if (isToLeft) {
            slideOutAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -offset,
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f);
        } else {
         // when slide to right, the animation from 0 to 0.5
            slideOutAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, offset,
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f);
        }
  
        slideOutAnim.setDuration(400L);
        contentView.startAnimation(slideOutAnim);

    }

    /**
     * Starts the content view half its width to one side and brings it back to rest over
     * SLIDE_IN_DURATION (700 ms).
     */
    public void slideCurrentIn(boolean isFromRight) {
        Animation slideInAnim;
    
        // when slide from right, the animation from 0.5 to 0
        if (isFromRight) {
            slideInAnim = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, offset,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f);
        } else {// when slide from left, the animation from -0.5 to 0
            slideInAnim = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, -offset,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f);
        }

        slideInAnim.setDuration(SLIDE_IN_DURATION);
        slideInAnim.setInterpolator(GNAlmanacActivity.ACCELERATE_INTERPOLATOR);
        contentView.startAnimation(slideInAnim);
    }
    
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * Copies the fields into this view's own Time, so later changes to the caller's object do not
	 * move the displayed date.
	 */
	public void setQueryDate(Time queryDate) {
		this.queryDate.set(queryDate);
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		final int action = ev.getActionMasked();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// Not intercepted, so a child such as the clickable content view can still receive the
			// tap.
			touchActive = true;
			mGestureDetector.onTouchEvent(ev);
			break;
			
		case MotionEvent.ACTION_MOVE:
			mGestureDetector.onTouchEvent(ev);
			// Once scroll mode is reached, this view takes the gesture: children get a cancel and
			// later events go to onTouchEvent.
			intercept = (mTouchMode == TOUCH_MODE_SCROLL);
			break;
		case MotionEvent.ACTION_UP://拦截ACTION_UP以处理已经进入TOUCH_MODE_SCROLL模式才有的效果
			Log.d(TAG, "INTERCEPT ACTION_UP");
			touchActive = false;
			// This path covers an up event that arrives here while still in scroll mode. Resetting
			// mTouchMode makes sure changeDate runs only once per gesture.
			if (mTouchMode == TOUCH_MODE_SCROLL) {
				changeDate();
				mTouchMode = TOUCH_MODE_NONE;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			intercept = true;
			break;
		default:
			mGestureDetector.onTouchEvent(ev);
			break;
		}
		
		return intercept;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Gives the inflated root the full bounds passed to this view.
		if (view != null) {
			view.layout(l, t, r, b);
		}
	}
	
	/**
	 * Measures the inflated root with the same constraints this view received.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (view != null) {
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		switch (action) {

		// ACTION_DOWN is not fed to the detector here, because the intercept pass has already
		// delivered it.
		case MotionEvent.ACTION_DOWN:
			break;

		// Same completion as in onInterceptTouchEvent, for gestures that this view took over
		// during ACTION_MOVE.
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "DISPATCHED ACTION_UP");
			if (mTouchMode == TOUCH_MODE_SCROLL) {
				changeDate();
				mTouchMode = TOUCH_MODE_NONE;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			mGestureDetector.onTouchEvent(event);
			break;

		}

		return true;
	}
}
