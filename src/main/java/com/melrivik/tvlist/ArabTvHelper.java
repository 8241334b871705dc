/*
 * Downloads the sports schedule and stores it in the app's files folder, wrapped together with the
 * time it was fetched. isCacheValid judges only that stored time, and getEvents turns the stored
 * events into SportEvent objects. Every read goes back to the file, so the instance holds no
 * schedule in memory. prefetchAll must write the file before getEvents can return anything.
 */
package com.melrivik.tvlist;

import android.content.Context;
import android.util.Log;

import com.melrivik.fireplayer.GetServerUrl;
import com.melrivik.fireplayer.JSONUtils;
import com.melrivik.fireplayer.Splash2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sports schedule from the app server, cached in the files folder with its fetch time.
 */
public class ArabTvHelper {

	/** How long a fetched schedule stays valid. */
	public static final long CACHE_MAX_AGE = 30 * 60 * 1000L;
	/**
	 * Sits in getFilesDir(), so clearing app data removes the cache.
	 */
	private static final String CACHE_FILE = "sports_cache.json";
	/**
	 * Shared by every caller of getInstance; guarded by that method's lock.
	 */
	private static ArabTvHelper instance;
	private final Context context;

	private ArabTvHelper(Context context) {
		// Keeps the application context, so the helper never holds on to the Activity that created
		// it.
		this.context = context.getApplicationContext();
	}

	/** One helper per application. */
	public static synchronized ArabTvHelper getInstance(Context context) {
		// A different application context, as happens when a test builds a new application,
		// replaces the helper rather than reusing one bound to the old context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ArabTvHelper(context);
		}
		return instance;
	}

	/** Fetches sports.json into the cache; throws when it can't. */
	public void prefetchAll() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(GetServerUrl.getUrl()
				+ "/sports.json").openConnection();
		// 8 s to connect and 15 s to read. A timeout throws from prefetchAll and leaves the old
		// file in place.
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(15000);
		JSONObject data = new JSONObject(Splash2.loadReaderAsString(new InputStreamReader(
				conn.getInputStream(), "UTF-8")));
		// Throws when "events" is missing or is not an array, so a malformed response never
		// overwrites a usable cache.
		data.getJSONArray("events");
		// The stored form is {"fetchTime": ms, "data": response}. readCache, isCacheValid and
		// getEvents all depend on this layout.
		JSONObject cache = new JSONObject();
		cache.put("fetchTime", System.currentTimeMillis());
		cache.put("data", data);
		// Overwrites any previous cache in full.
		FileOutputStream out = new FileOutputStream(cacheFile(context));
		out.write(cache.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * False when the file is missing, unreadable or lacks fetchTime; any of those is treated as no
	 * cache.
	 */
	public static boolean isCacheValid(Context context) {
		try {
			long fetchTime = readCache(context).getLong("fetchTime");
			long age = System.currentTimeMillis() - fetchTime;
			// age >= 0 rejects a fetch time in the future, such as after the clock was set back.
			// Example: fetched 10 minutes ago, age is 600000 ms, which is below 1800000 ms, so the
			// cache is valid.
			return age >= 0 && age < CACHE_MAX_AGE;
		} catch (Exception e) {
			return false;
		}
	}

	/** The cached events; empty when there is no cache. */
	public LinkedList<SportEvent> getEvents() {
		LinkedList<SportEvent> events = new LinkedList<SportEvent>();
		try {
			// Ignores fetchTime, so stale data is still returned. Callers check isCacheValid first
			// when freshness matters.
			JSONArray array = readCache(context).getJSONObject("data").getJSONArray("events");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				SportEvent event = new SportEvent();
				// Missing fields become "", never null, so hasTeams and getStatus see empty text
				// instead.
				event.startTime = JSONUtils.getString(json, "startTime", "");
				event.endTime = JSONUtils.getString(json, "endTime", "");
				event.sport = JSONUtils.getString(json, "sport", "");
				event.league = JSONUtils.getString(json, "league", "");
				event.team1 = JSONUtils.getString(json, "team1", "");
				event.team2 = JSONUtils.getString(json, "team2", "");
				event.team1Logo = JSONUtils.getString(json, "team1Logo", "");
				event.team2Logo = JSONUtils.getString(json, "team2Logo", "");
				event.title = JSONUtils.getString(json, "title", "");
				event.memberGroupName = JSONUtils.getString(json, "memberGroupName", "");
				event.url = JSONUtils.getString(json, "url", "");
				events.add(event);
			}
		} catch (Exception e) {
			// Any failure, even partway through the array, keeps the events already added and logs
			// the cause.
			Log.w("ArabTvHelper", "no cached schedule", e);
		}
		return events;
	}

	private static File cacheFile(Context context) {
		return new File(context.getFilesDir(), CACHE_FILE);
	}

	private static JSONObject readCache(Context context) throws Exception {
		// Splash2.loadFileAsString reads the whole file; a missing file makes it throw.
		return new JSONObject(Splash2.loadFileAsString(cacheFile(context).getAbsolutePath()));
	}

	/**
	 * One schedule entry with every field kept as text; startTime and endTime are parsed only when
	 * getStatus needs them.
	 */
	public static class SportEvent {
		public String startTime;
		public String endTime;
		public String sport;
		public String league;
		public String team1;
		public String team2;
		public String team1Logo;
		public String team2Logo;
		public String title;
		public String memberGroupName;
		public String url;

		/** 1 live (started, not ended), 3 ended, 2 upcoming or unknown. */
		public int getStatus(long now) {
			try {
				// Parsed in the device's default time zone. An empty or differently formatted time
				// throws and ends in the catch below.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (now < format.parse(startTime).getTime()) {
					return 2;
				}
				// now equal to endTime already counts as ended (3); now equal to startTime counts
				// as started.
				return now < format.parse(endTime).getTime() ? 1 : 3;
			} catch (Exception e) {
				// Also taken when startTime parses but endTime does not, so such an event shows as
				// upcoming even after it began.
				return 2;
			}
		}

		/**
		 * Both teams must be non-empty; one team alone is not enough.
		 */
		public boolean hasTeams() {
			return team1 != null && team1.length() > 0 && team2 != null && team2.length() > 0;
		}
	}
}
