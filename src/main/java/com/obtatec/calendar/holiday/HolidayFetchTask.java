/*
 * Background task that loads stored holiday years, may request newer ones from the server, and
 * hands the result to HolidayCache on the main thread. doInBackground calls load, which reads
 * local storage once per process and seeds the cache so buildUrl can send each year's current
 * version. loadData then decides whether to go to the network. With saved data it does so only
 * when the request window has passed. Without saved data it goes at once if a network is up, and
 * otherwise registers a connectivity receiver. fetchNet retries with growing delays, records the
 * request time on a non-empty reply and parses it; onPostExecute replaces the cache and clears the
 * running flag that refresh checks.
 */
package com.obtatec.calendar.holiday;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obtatec.calendar.GlobalShareDataManager;
import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.log.Logger;
import com.obtatec.framework.network.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HolidayFetchTask extends AsyncTask<Boolean, Void, List> {
	/**
	 * Set in the constructor and cleared in deliverResult; volatile so reads from other threads
	 * see the latest value.
	 */
	private static volatile boolean running = false;
	static final boolean DEBUG = true;
	private static final String TAG = "HolidayAsyncTaskDebug";
	private static final int DEFAULT_VERSION = 0;
	private static final int INITIAL_LENGTH = 0;
	private static final int INITIAL_RETRY = 0;

	/**
	 * Both base URLs end in "&year=" so buildUrl can append the year list and then "&v=" with the
	 * versions; the channel is read once, when the class initializes.
	 */
	private static final String TEST_URL = "http://test.calendar-service.example/calendar"
			+ "/holiday?channel="
			+ AppContextHolder.getInstance().getChannel()
			+ "&year=";

	private static final String HOLIDAY_URL = "http://calendar-service.example/calendar"
			+ "/holiday?channel="
			+ AppContextHolder.getInstance().getChannel()
			+ "&year=";
	private static final int MAX_RETRIES = 3;
	private static final String VERSION_PARAM = "&v=";

	private static final int BUFFER_SIZE = 1024;
	private static final int NONE = -1;
	private static final int ONE = 1;
	/**
	 * The delay grows with the attempt count: after failures one, two and three it sleeps 1, 2 and
	 * 3 minutes, including after the final attempt before returning.
	 */
	private static final long RETRY_DELAY_MS = 1 * 60 * 1000;
	private static final int SOCKET_TIMEOUT = 20 * 1000;
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static volatile boolean loaded = false;

	public HolidayFetchTask() {
		setRunning(true);
	}

	static void setLoaded(boolean isLoaded) {
		loaded = isLoaded;
	}

	private static void setRunning(boolean run) {
		running = run;
	}

	private InputStream gunzip(InputStream is) {
		InputStream gis = new BufferedInputStream(is);
		// GZIPInputStream reads the header in its constructor and throws IOException for non-gzip
		// data. The mark lets reset rewind so the body is read as plain bytes. If reset also
		// fails, the original unbuffered stream is returned.
		gis.mark(BUFFER_SIZE);
		try {
			is = new GZIPInputStream(gis);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				gis.reset();
				is = gis;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

		return is;
	}

	private List loadData(String url) {
		List hys = null;
		// With saved data, the network is used only when the request window has passed. Without
		// it, the request goes out at once if a network is up; otherwise a connectivity receiver
		// waits for one.
		if (HolidayUtils.hasData()) {
			boolean allow = false;
			if (DEBUG) {
				Logger.debug(TAG, "HolidayAsyncTask-existCacheData()");
			}

			HolidayCache cache = HolidayCache.getInstance();
			// Saved data exists, so the receiver that waits for a network is no longer needed.
			cache.unregisterNetworkReceiver();
			if (cache.shouldRequest()) {
				allow = true;
				if (DEBUG) {
					Logger.debug(TAG, "HolidayAsyncTask-allowStrategyRequest()");
				}
			} else {
				allow = false;
			}

			if (allow) {
				hys = fetchNet(url);
			}
		} else {
			NetworkUtils nu = NetworkUtils.getInstance();
			if (nu.isNetworkAvailable()) {
				hys = fetchNet(url);
			} else {
				if (DEBUG) {
					Logger.debug(TAG, "HolidayAsyncTask-registerNetListener()");
				}

				HolidayCache cache = HolidayCache.getInstance();
				cache.registerNetworkReceiver();
			}
		}

		return hys;
	}

	private List fetchNet(String url) {
		String data = fetchWithRetry(url);

		if (DEBUG) {
			Logger.debug(TAG, "HolidayAsyncTask-NetData=" + data);
		}

		// The time is recorded only for a non-empty reply, so after failed attempts shouldRequest
		// stays true on the next run.
		markRequested(data);
		List hys = HolidayUtils.fetchHolidays(data);

		return hys;
	}

	private String fetchWithRetry(String url) {
		String data = null;
		int times = INITIAL_RETRY;
		// Up to MAX_RETRIES attempts, stopping at the first non-empty body; if all fail, the last
		// null or empty result is returned.
		while (times < MAX_RETRIES) {
			data = httpGet(url);
			if (!TextUtils.isEmpty(data)) {
				break;
			}

			times++;
			try {
				TimeUnit.MILLISECONDS.sleep(RETRY_DELAY_MS * times);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	private void markRequested(String data) {
		if (!TextUtils.isEmpty(data)) {
			HolidayUtils.markRequestTime();
		}
	}

	private String httpGet(String url) {
		// This check sits outside the try block, so the exception is not caught below and leaves
		// the method.
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("empty url");
		}

		String data = null;
		HttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

			httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 leaves data null, which fetchWithRetry counts as a failed
			// attempt.
			if (statusCode == HttpStatus.SC_OK) {
				// The body may or may not be gzip-compressed; gunzip falls back to the raw bytes.
				data = readStream(gunzip(response.getEntity().getContent()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connection on every path, including a reply whose body was not read.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return data;
	}

	private String readStream(InputStream in) {
		byte[] buffer = new byte[HolidayFetchTask.BUFFER_SIZE];
		int len = HolidayFetchTask.INITIAL_LENGTH;

		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		String data = null;
		try {
			bis = new BufferedInputStream(in);
			baos = new ByteArrayOutputStream();
			while ((len = bis.read(buffer)) != HolidayFetchTask.NONE) {
				baos.write(buffer, 0, len);
			}
			// Decoding only after all chunks are collected keeps multibyte UTF-8 characters that
			// span chunk boundaries intact.
			data = baos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * For query "Y,Y+1" with cached versions 3 and 0 this gives base + "Y,Y+1&v=3,0"; for "Y" with
	 * version 3 it gives base + "Y&v=3". A year not in the cache sends version 0, and a parse
	 * failure leaves the URL null.
	 */
	private String buildUrl() {
		String url = null;
		HolidayCache cache = HolidayCache.getInstance();
		String yearParam = cache.buildQuery();

		if (!TextUtils.isEmpty(yearParam)) {
			StringBuffer buffer = new StringBuffer();
			try {
				int version = DEFAULT_VERSION;
				int version2 = DEFAULT_VERSION;
				String surl = null;
				GlobalShareDataManager gsdm = GlobalShareDataManager.getInstance();
				boolean isTestOnline = gsdm.isTestEnvironment();

				surl = isTestOnline ? TEST_URL : HOLIDAY_URL;

				if (yearParam.contains(HolidayUtils.SEPARATOR)) {
					String[] years = yearParam.split(HolidayUtils.SEPARATOR);
					version = cache.getVersion(Integer.parseInt(years[0]));
					version2 = cache.getVersion(Integer.parseInt(years[ONE]));

					buffer.append(surl).append(yearParam).append(VERSION_PARAM)
							.append(version).append(HolidayUtils.SEPARATOR)
							.append(version2);

					url = buffer.toString();
				} else {
					version = cache.getVersion(Integer.parseInt(yearParam));
					buffer.append(surl).append(yearParam).append(VERSION_PARAM)
							.append(version);

					url = buffer.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return url;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	protected List load(Boolean... params) {
		List hys = null;
		boolean isLoaded = isLoaded();
		// Local storage is read only while loaded is false; loadHolidays sets it, so later runs
		// keep hys null unless the server answers.
		if (!isLoaded) {
			hys = HolidayUtils.loadHolidays();
		}

		if (GlobalShareDataManager.getInstance().isRequestEnabled()) {
			HolidayCache cache = HolidayCache.getInstance();

			// Seeds the cache before buildUrl so the version parameters reflect stored data; a
			// null list leaves the cache unchanged.
			cache.setYears(hys);
			String url = buildUrl();
			if (DEBUG) {
				Logger.debug(TAG, "HolidayAsyncTask-request url=" + url);
			}

			List srvList = loadData(url);
			// Server data replaces the local list only when parsing produced a list.
			if (srvList != null) {
				hys = srvList;
			}
		}

		return hys;
	}

	@Override
	protected List doInBackground(Boolean... params) {
		return load(params);
	}

	protected void deliverResult(List data) {
		super.onPostExecute(data);

		HolidayCache cache = HolidayCache.getInstance();
		// Runs on the main thread; a null result leaves the existing cache in place.
		cache.setYears(data);
		// Cleared only after the cache update, so refresh can start another task from then on.
		setRunning(false);
	}

	@Override
	protected void onPostExecute(List data) {
		deliverResult(data);
	}

}
