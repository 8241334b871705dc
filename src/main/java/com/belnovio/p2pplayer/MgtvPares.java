package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MgtvPares extends LiveParesParent {

	/**
	 * Runs one parse for the address it was built with; startChannel creates a new instance for
	 * every call.
	 */
	public final class process implements Runnable {

		MgtvPares mgtvPares;
		String path;
		// the parse this thread was started for
		PresModel model;

		public process(MgtvPares v, String url) {
			mgtvPares = v;
			path = url;
			model = v.mParModel;
		}

		@Override
		public final void run() {
			// One parse at a time, and none once a later startChannel has replaced its model,
			// so an earlier channel's parse never writes into the fields of the current one.
			synchronized (mgtvPares) {
				if (model != mParModel) {
					return;
				}
				try {
					// The scheme prefix picks the method; an address that matches none leaves url
					// at the null that startChannel set, and endParse still publishes it.
					if (path.contains("mgtv1://")) {
						mgtv1Pares(path);
					} else if (path.contains("mgtv2://")) {
						mgtv2Pares(path);
					} else if (path.contains("mgtv3://")) {
						mgtv3Pares(path);
					} else if (path.contains("mgtv4://")) {
						mgtv4Pares(path);
					}
				} catch (Throwable e) {
					url = "error://urlError";
				}
				endParse();
			}
		}
	}

	private String url;

	// Looks up the video sources of a live id and resolves the first one through mgtv2Pares
	private void mgtv1Pares(String value) {
		try {
			String id = value.replace("mgtv1://", "");
			String refer = "Referer:http://live.mgtv.com/live/player_npss.html?liveId="
					+ id;
			String url = "http://live.api.hunantv.com/pc/getSourceById?liveId="
					+ id + "&liveType=2";
			Map<String, String> headers = new HashMap<String, String>(2);
			headers.put("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");
			headers.put("Referer", refer);

			String response = HttpUtil.GetSource(url, headers);
			if (!TextUtils.isEmpty(response)
					&& response.contains("http:")) {
				Gson gson = new Gson();
				Mgtv1Data mgtv1Data = gson.fromJson(response, Mgtv1Data.class);
				// Only the first video source is used, and an empty list makes get(0) throw into
				// the catch. The chosen address goes to mgtv2Pares, whose prefix strip does
				// nothing on a plain address, so the url field of that second answer becomes the
				// result.
				url = mgtv1Data.data.videoSources.get(0).url;
				mgtv2Pares(url);
			} else {
				this.url = "error://nourl";
			}
		} catch (Exception e) {
			url = "error://have.exception";
			return;
		}
	}

	private void mgtv2Pares(String value) {
		try {
			String url = value.replace("mgtv2://", "");
			Map<String, String> headers = new HashMap<String, String>(1);
			headers.put("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");

			String response = HttpUtil.GetSource(url, headers);
			if (!TextUtils.isEmpty(response)
					&& response.contains("http:")) {
				Gson gson = new Gson();
				LiveUrl p2pData = gson.fromJson(response, LiveUrl.class);
				this.url = p2pData.url;
				System.out.println(this.url);
			} else {
				this.url = "error://nourl";
			}
		} catch (Exception e) {
			url = "error://urlError";
			return;
		}
	}

	private void mgtv3Pares(String value) {
		try {
			String url = value.replace("mgtv3://", "");
			Map<String, String> headers = new HashMap<String, String>(1);
			headers.put("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");

			String response = HttpUtil.GetSource(url, headers);
			if (!TextUtils.isEmpty(response)
					&& response.contains("http:")) {
				Gson gson = new Gson();
				Mgtv3Data mgtv3Data = gson.fromJson(response, Mgtv3Data.class);
				this.url = mgtv3Data.data.html5Sources.get(0).url;

			} else {
				this.url = "error://nourl";
			}
		} catch (Exception e) {
			url = "error://urlError";
			return;
		}

	}

	private void mgtv4Pares(String value) {
		try {
			String host2 = "http://live.api.hunantv.com/mobile/getNpssLiveStreaming?src=";
			String url = host2 + value.replace("mgtv4://", "");
			Map<String, String> headers = new HashMap<String, String>(1);
			headers.put("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");

			String response = HttpUtil.GetSource(url, headers);
			if (!TextUtils.isEmpty(response) && response.contains("http:")) {
				Gson gson = new Gson();
				Mgtv4Data mgtv4Data = gson.fromJson(response, Mgtv4Data.class);
				this.url = mgtv4Data.info;
				System.out.println(this.url);
			} else {
				this.url = "error://nourl";
			}
		} catch (Exception e) {
			url = "error://urlError";
			return;
		}
	}

	@Override
	public Map getHttpHeader(String url) {
		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put(
				"User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");
		return headers;
	}

	@Override
	public boolean isP2PUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return super.isP2PUrl(url);
		}
		if (url.startsWith("mgtv1://")) {
			return true;
		}
		if (url.startsWith("mgtv2://")) {
			return true;
		}
		if (url.startsWith("mgtv3://")) {
			return true;
		}
		if (url.startsWith("mgtv4://")) {
			return true;
		}
		return super.isP2PUrl(url);
	}

	@Override
	public synchronized void startChannel(String url) {
		super.startChannel(url);
		// Cleared first so readiness reads false until endParse runs for this channel.
		isP2PReady = false;
		if (this.url != null) {
			this.url = null;
		}
		mParModel.beginParse = System.currentTimeMillis() / 1000;
		if (!TextUtils.isEmpty(url)) {
			new Thread(new process(this, url)).start();
		} else {
			// An empty address finishes at once on the caller's thread with an error marker.
			this.url = "error://url=null";
			endParse();
		}
	}

	/**
	 * Writes the result into the model before setting isP2PReady; with no model nothing is written
	 * and readiness stays false.
	 */
	private void endParse() {
		if (this.mParModel != null) {
			mParModel.endParse = System.currentTimeMillis() / 1000;
			mParModel.parsedURL = url;
			mParModel.parseType = "_mgtv_web";
			mParModel.parserName = MgtvPares.class.getSimpleName();
			isP2PReady = true;
		}
	}

	/**
	 * Gson fills these classes by field name, so each field must keep its JSON key name; a renamed
	 * field stays null.
	 */
	public class LiveUrl {

		public String status;
		public String url;
	}

	/**
	 * Shape of the getSourceById answer; only data.videoSources[0].url is read.
	 */
	public class Mgtv1Data {

		public String ip;
		public int err_code;
		public String err_msg;

		public class Data {

			public String platFormJson;
			public int defaultSource;

			public class VideoSources {
				public String url;
				public String name;
				public int definition;
				public int sourceId;
			}

			public List<VideoSources> videoSources;
		}

		public Data data;
	}

	/**
	 * Shape of the mgtv3 answer; only data.html5Sources[0].url is read.
	 */
	public class Mgtv3Data {

		public String ip;
		public int err_code;
		public String err_msg;

		public class Data {

			public String platFormJson;
			public int defaultSource;

			public class Html5Sources {
				public String url;
				public String name;
				public int definition;
				public int sourceId;
			}

			public List<Html5Sources> html5Sources;
		}

		public Data data;
	}

	/**
	 * Shape of the mgtv4 answer; only info is read.
	 */
	public class Mgtv4Data {

		public String status;
		public String isothercdn;
		public String info;
	}

}
