/*
 * Reads, stores and parses holiday JSON of the form {"result":[{year, ver, holidays:[{day,
 * type}]}]}. The saved copy sits under one shared-preferences key, and a bundled asset file is the
 * fallback. A server reply first goes through cleanData: year entries with code 1 or 2 are
 * replaced by that year's locally stored entry, and the rest are kept. The cleaned whole is then
 * saved and parsed into HolidayYear objects. The class also turns yyyy-MM-dd dates into Julian
 * days and records the last request time that HolidayCache reads. Older storage with one key per
 * year is merged into the single key when loadLocal finds it.
 */
package com.obtatec.calendar.holiday;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.obtatec.framework.component.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class HolidayUtils {
	public static final String SEPARATOR = ",";
	public static final int ZERO = 0;
	private static final int ONE = 1;
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String TAG = "LegalHolidayUtilsDebug";
	/**
	 * Wraps one or more year objects, joined by SEPARATOR, into the result-array shape.
	 */
	private static final String RESULT_WRAPPER_FORMAT = "{\"result\":[%s]}";

	private static final String KEY_VERSION = "ver";
	private static final String KEY_HOLIDAYS = "holidays";
	private static final String KEY_YEAR = "year";
	private static final String KEY_DAY = "day";
	private static final String KEY_TYPE = "type";
	private static final String KEY_CODE = "code";

	private static final String KEY_ALL_DATA = "all_data";

	/**
	 * The saved JSON and the last request time share this preferences file.
	 */
	private static final String PREFS_NAME = "nac_legal_holiday";
	private static final String KEY_LAST_REQUEST_TIME = "last_request_time";
	// asset
	private static final String ASSET_FILE = "holiday.txt";
	private static final String KEY_RESULT = "result";
	private static final int CODE_ZERO = 0;
	private static final int CODE_ONE = 1;
	private static final int CODE_TWO = 2;

	static List fetchHolidays(String json) {
		List holidays = null;
		// An empty reply returns null and saves nothing.
		if (TextUtils.isEmpty(json)) {
			holidays = null;
		} else {
			json = cleanData(json);
			// Saves only a non-empty cleaned result, so a reply with no usable years does not
			// overwrite the saved copy.
			if (com.obtatec.framework.util.StringUtils.isNotNull(json)) {
				saveAllData(json);
			}
			holidays = parseYears(json);
		}

		return holidays;
	}

	private static String cleanData(String all) {
		if (TextUtils.isEmpty(all)) {
			return null;
		}

		JSONObject jo = null;
		JSONObject parent = null;
		String result = null;
		try {
			jo = new JSONObject(all);
			parent = new JSONObject();
			int len = ZERO;
			JSONArray child = new JSONArray();
			int code;
			JSONArray years = jo.getJSONArray(KEY_RESULT);
			int size = years.length();
			for (int i = ZERO; i < size; i++) {
				try {
					jo = years.getJSONObject(i);
					// A missing code reads as 0 through optInt, so the server's entry is kept as
					// is.
					code = jo.optInt(KEY_CODE);
					if (code == CODE_TWO || code == CODE_ONE) {
						// For the reply [{year Y, code 1}, {year Y+1, code 0, ...}], the result
						// holds the saved Y entry followed by the server's Y+1 entry; a year with
						// no local copy is dropped.
						JSONObject local = findYearJson(jo.optInt(KEY_YEAR));
						if (local != null) {
							child.put(len, local);
							len++;
						}
					} else {
						// Entries that throw are skipped silently by the inner catch, and len
						// counts only the entries added.
						child.put(len, jo);
						len++;
					}
				} catch (Exception e) {
				}
			}

			// With no usable entries the result is null, so fetchHolidays saves nothing and
			// parseYears returns null.
			if (child.length() < 1) {
				result = null;
			} else {
				parent.put(KEY_RESULT, child);
				result = parent.toString();
			}
		} catch (Exception e) {
		}

		return result;
	}

	private static List parseYears(String body) {
		List<HolidayYear> years = null;
		if (!TextUtils.isEmpty(body)) {
			try {
				years = new ArrayList<HolidayYear>(ONE + ONE);
				JSONObject jo = new JSONObject(body);
				JSONArray yearArray = jo.getJSONArray(KEY_RESULT);

				int size = yearArray.length();
				for (int i = ZERO; i < size; i++) {
					JSONObject child = yearArray.getJSONObject(i);
					HolidayYear hy = parseYear(child);
					// Years whose object fails to parse are dropped; an error in the outer
					// structure makes the whole result null.
					if (hy != null) {
						years.add(hy);
					}
				}
			} catch (Exception e) {
				years = null;
			}
		}

		return years;
	}

	private static void saveAllData(String body) {
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_ALL_DATA, body);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	static int toJulianDay(String date) {
		long time = parseDate(date);
		return julianDay(time);
	}

	private static long parseDate(String date) {
		long time;
		SimpleDateFormat sdf = com.obtatec.framework.util.DateFormats.getSimpleDateFormat();
		sdf.applyPattern(DATE_PATTERN);
		try {
			Date parsed = sdf.parse(date);
			time = parsed.getTime();
		} catch (ParseException e) {
			// An unparseable date falls back to the current moment, so that entry lands on today's
			// Julian day.
			time = new Date().getTime();
			e.printStackTrace();
		}

		return time;
	}

	private static JSONObject findYearJson(int year) {
		// The saved copy is searched first and the asset second, and the first object whose year
		// matches is returned.
		String result = loadAllData();
		if (com.obtatec.framework.util.StringUtils.isNull(result)) {
			result = readAssetFile();
			if (com.obtatec.framework.util.StringUtils.isNull(result)) {
				return null;
			}
		}

		try {
			JSONObject json = new JSONObject(result);
			JSONArray years = json.getJSONArray(KEY_RESULT);
			int size = years.length();
			for (int i = ZERO; i < size; i++) {
				JSONObject jo = years.getJSONObject(i);
				if (jo.optInt(KEY_YEAR) == year) {
					return jo;
				}
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	static Time toTime(int juliandate) {
		Time time = new Time();
		time.setJulianDay(juliandate);
		// Normalizing fills the year, month and day fields from the Julian day, so callers can
		// read time.year.
		time.normalize(true);

		return time;
	}

	private static HolidayYear parseYear(JSONObject jo) {
		HolidayYear hy = null;
		try {
			List days = new ArrayList();

			int year = jo.optInt(KEY_YEAR);
			int version = jo.optInt(KEY_VERSION);
			// A missing holidays array, or any bad day entry, discards the whole year; a missing
			// year or version reads as 0.
			JSONArray holidays = jo.getJSONArray(KEY_HOLIDAYS);
			int size = holidays.length();
			for (int i = ZERO; i < size; i++) {
				JSONObject child = holidays.getJSONObject(i);
				days.add(HolidayEntry.create(child.getString(KEY_DAY),
						child.getInt(KEY_TYPE)));
			}

			hy = HolidayYear.create(year, days, version);
		} catch (Exception e) {
		}

		return hy;
	}

	private static SharedPreferences getSharedPreferences() {
		Context context = AppContextHolder.getInstance().getApplicationContext();
		return context.getSharedPreferences(PREFS_NAME,
				Context.MODE_APPEND);
	}

	static boolean hasData() {
		// True once server or migrated data has been saved; the asset file does not count.
		return getSharedPreferences().contains(KEY_ALL_DATA);
	}

	/**
	 * @return Julian day of the given time
	 */
	private static int julianDay(long millis) {
		Time time = new Time();
		time.set(millis);
		time.normalize(true);
		// Computes the day number from local millis and the time zone offset, so a date parsed at
		// local midnight maps to that local day.
		return Time.getJulianDay(com.obtatec.calendar.display.TimeUtils.toMillis(time,
				true), time.gmtoff);
	}

	@SuppressWarnings("unused")
	private static void migrateOldYears() {
		SharedPreferences prefs = getSharedPreferences();
		String year2015 = prefs.getString(String.valueOf(2015), null);
		String year2016 = prefs.getString(String.valueOf(2016), null);

		final boolean has2015 = com.obtatec.framework.util.StringUtils.isNotNull(year2015);
		final boolean has2016 = com.obtatec.framework.util.StringUtils.isNotNull(year2016);

		SharedPreferences.Editor editor = null;
		// With both old keys present, both year objects go into one result array and both keys are
		// removed; otherwise the one present is wrapped alone and its key removed.
		if (has2015 && has2016) {
			try {
				final boolean delete2015 = true;
				final boolean delete2016 = true;

				String all = null;

				all = String.format(RESULT_WRAPPER_FORMAT, year2015 + SEPARATOR
						+ year2016);
				editor = prefs.edit();
				if (delete2015) {
					editor.remove(String.valueOf(2015));
				}
				if (delete2016) {
					editor.remove(String.valueOf(2016));
				}
				editor.commit();

				saveAllData(all);
			} catch (Exception e) {
			}
		} else {
			try {
				final boolean delete2015 = true;

				String all = null;

				all = !has2016 ? String.format(RESULT_WRAPPER_FORMAT, year2015)
						: String.format(RESULT_WRAPPER_FORMAT, year2016);
				editor = prefs.edit();
				if (delete2015) {
					editor.remove(String.valueOf(!has2016 ? 2015 : 2016));
				}
				// 最多只有一个，不再判断移除2016
				editor.commit();

				saveAllData(all);
			} catch (Exception e) {
			}
		}
	}

	private static boolean hasOldYears() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.contains(String.valueOf(2015))
				|| prefs.contains(String.valueOf(2016));
	}

	private static String loadAllData() {
		SharedPreferences prefs = getSharedPreferences();
		// A missing key gives the empty string, which parseYears and findYearJson treat as no
		// data.
		return prefs.getString(KEY_ALL_DATA, "");
	}

	private static List loadLocal() {
		String all = null;
		if (hasOldYears()) {
			// Migration runs first so that the merged data is read back from the single key.
			migrateOldYears();

			all = loadAllData();
		} else {
			// The asset is used only when nothing has been saved.
			all = hasData() ? loadAllData() : readAssetFile();
		}

		return parseYears(all);
	}

	static List loadHolidays() {
		List all = loadLocal();
		// Marks the local load as done so that HolidayFetchTask.load skips it on later runs.
		HolidayFetchTask.setLoaded(true);

		return all;
	}

	/**
	 * read asset folder holiday.txt
	 */
	private static String readAssetFile() {
		String result = null;
		Context context = AppContextHolder.getInstance()
				.getApplicationContext();
		AssetManager am = context.getAssets();
		InputStream in = null;
		try {
			in = am.open(ASSET_FILE);
			// available() and one read() may give only part of the asset, so read to the end.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The asset is decoded as UTF-8 only after all of its bytes are collected.
			result = EncodingUtils.getString(out.toByteArray(), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	static void markRequestTime() {
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Wall-clock millis, compared later in HolidayCache.isStale.
		editor.putLong(KEY_LAST_REQUEST_TIME, System.currentTimeMillis());
		editor.commit();
	}

	static Long getLastRequestTime() {
		SharedPreferences prefs = getSharedPreferences();
		// Returns 0 when no request has ever been recorded.
		return prefs.getLong(KEY_LAST_REQUEST_TIME, HolidayUtils.ZERO);
	}
}
