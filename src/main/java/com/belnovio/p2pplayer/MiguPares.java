package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MiguPares extends LiveParesParent {

	private String url;

	public final class process implements Runnable {

		MiguPares miguPares;
		String path;
		// the parse this thread was started for
		PresModel model;

		public process(MiguPares v, String url) {
			miguPares = v;
			path = url;
			model = v.mParModel;
		}

		@Override
		public final void run() {
			// One parse at a time, and none once a later startChannel has replaced its model,
			// so an earlier channel's parse never writes into the fields of the current one.
			synchronized (miguPares) {
				if (model != mParModel) {
					return;
				}
				try {
					miguPares(path);
				} catch (Throwable t) {
					url = "error://urlError";
				}
				endParse();
			}
		}
	};

	private void miguPares(String v) {
		String url = "";
		try {
			url = v.replace("heworld://", "");
			url = "http://migu.cmvideo.cn/clt50/publish/clt/resource/miguvideo2/player/playerData.jsp?contentId="
					+ url
					+ "&nodeId=&objType=videolive&rate=5&nt=4&st=11065&sdkVersion=22.00.02.00&playerType=4&res=MDPI&clientId=YOUR_CLIENT_ID&filterType=1&token=YOUR_TOKEN&cid=238&imei=YOUR_IMEI";
			Map<String, String> map = new HashMap<String, String>(3);
			map.put("X_UP_CLIENT_CHANNEL_ID", "YOUR_CHANNEL_ID");
			map.put("User-Agent", "samsung-sm-n900a_android");
			map.put("Accept-Charset", "utf-8");
			String html = "";
			try {
				html = HttpUtil.GetSource(url, map);
			} catch (Exception e) {
			}
			// The first fetch may fail silently. If its text is empty or lacks the expected stream
			// host, it is fetched once more, and an exception from this second try goes to the
			// outer catch.
			if (TextUtils.isEmpty(html)
					|| !html.contains("live.gslb.cmvideo.cn")) {
				html = HttpUtil.GetSource(url, map);
			}
			// 10 is the length of the key text playUrl":" so start points just past its opening
			// quote. When the key is missing, indexOf gives -1, start becomes 9 and the check
			// below fails.
			int start = html.indexOf("playUrl\":\"") + 10;
			if (start < 10) {
				// no play address in the answer
				throw new IllegalStateException("no playUrl");
			}
			int end = html.indexOf("\",", start);
			this.url = html.substring(start, end);
			this.url = this.url.replaceAll("&amp;", "&").replace("\",", "")
					.trim();
			map.put("User-Agent", "MGPlayer");
			// Replaces the host tested in the retry check with a different host and port.
			this.url = this.url.replace("live.gslb.cmvideo.cn",
					"live.hcs.cmvideo.cn:8088");
			return;
		} catch (Exception e) {
			this.url = "error://url=null";
			endParse();
		}
	}

	@Override
	public Map getHttpHeader(String url) {
		Map<String, String> header = new HashMap<String, String>(1);
		header.put("User-Agent", "MGPlayer");
		return header;
	}

	@Override
	public boolean isP2PUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("heworld://")) {
				return true;
			}
		}
		return super.isP2PUrl(url);
	}

	@Override
	public synchronized void startChannel(String url) {
		super.startChannel(url);
		isP2PReady = false;
		if (this.url != null) {
			this.url = null;
		}
		mParModel.beginParse = System.currentTimeMillis() / 1000;
		if (!TextUtils.isEmpty(url)) {
			new Thread(new process(this, url)).start();
		} else {
			this.url = "error://url=null";
			endParse();
		}
	}

	private void endParse() {
		if (this.mParModel != null) {
			mParModel.endParse = System.currentTimeMillis() / 1000;
			mParModel.parsedURL = url;
			mParModel.parseType = "_migu_app";
			mParModel.parserName = MiguPares.class.getSimpleName();
			isP2PReady = true;
		}
	}

}
