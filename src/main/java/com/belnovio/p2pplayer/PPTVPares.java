package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PPTVPares extends LiveParesParent {

	private String url;

	public final class process implements Runnable {

		PPTVPares pptvPares;
		String path;
		// the parse this thread was started for
		PresModel model;

		public process(PPTVPares v, String path) {
			pptvPares = v;
			this.path = path;
			model = v.mParModel;
		}

		@Override
		public final void run() {
			// One parse at a time, and none once a later startChannel has replaced its model,
			// so an earlier channel's parse never writes into the fields of the current one.
			synchronized (pptvPares) {
				if (model != mParModel) {
					return;
				}
				try {
					if (path.contains("pptv://")) {
						Pares(path);
					} else if (path.contains("pptv2://")) {
						Pares2(path);
					}
				} catch (Throwable t) {
					url = "error://urlError";
				}
				endParse();
			}
		}
	}

	private void Pares(String v) {
		try {

			// The address carries the token ytkey, which is replaced below by the ip, time and
			// sign query. The sign is Tools.md5 of the salt text followed by the same timestamp
			// sent as nwtime, so both must use one value of now.
			String url = v.replace("pptv://", "");
			long now = Tools.timeStamp();
			String key = "YOUR_SIGN_SALT" + now;
			key = Tools.md5(key);

			Map<String, String> header = new HashMap<String, String>(1);
			header.put(
					"User-Agent",
					"AppleCoreMedia/1.0.0.11B511 (iPad; U; CPU OS 7_0_4 like Mac OS X; zh_cn)");
			String source = "http://web-play.pptv.com/web-m3u8-300161.m3u8?type=phone.ios";
			// This fetch is used only to find a host name for the ip parameter, through getIp.
			source = HttpUtil.GetSource(source, header);
			url = url.replace("ytkey", "ip=" + getIp(source) + "&nwtime="
					+ now + "&sign=" + key);
			url = HttpUtil.GetLocation(url, header);
			this.url = url;
			return;
		} catch (Exception e) {
			this.url = "error://url=null";
			endParse();
			return;
		}

	}

	private String getIp(String v) {
		int start = v.lastIndexOf("http://") + 7;
		int end = v.indexOf(":", start);
		v = v.substring(start, end);
		return v;
	}

	private void Pares2(String v) {
		try {
			String url = v.replace("pptv2://", "");
			String source = "http://play.api.pptv.com/boxplay.api?id=300146&type=m3u8.web.phone&gslbversion=2&ft=2&version=4&userLevel=1&appver=4.2.5&appid=com.pptv.iphoneapp&playback=0&o=pub.pptv.com&callback=&_="
					+ System.currentTimeMillis() / 1000;
			Map<String, String> header = new HashMap<String, String>(1);
			header.put(
					"User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");
			source = HttpUtil.GetSource(source, header);
			// The second group of each pattern is the element text rather than its attribute, and
			// 2 is the group requested.
			String sh = Tools.GetPattern(source, "<sh limit=\"(.*?)\">(.*?)</sh>", 2);
			String key = Tools.GetPattern(source, "<key expire=\"(.*?)\">(.*?)</key>", 2);
			this.url = "http://"
					+ sh
					+ "/live/5/30/"
					+ url
					+ ".m3u8?playback=0&pre=ikan&o=pub.pptv.com&type=m3u8.web.phone&k=" + key;
			return;
		} catch (Exception e) {
			this.url = "error://url=null";
			endParse();
			return;
		}
	}

	@Override
	public Map getHttpHeader(String url) {
		Map<String, String> header = new HashMap<String, String>(1);
		header.put(
				"User-Agent",
				"AppleCoreMedia/1.0.0.11B511 (iPad; U; CPU OS 7_0_4 like Mac OS X; zh_cn)");
		return header;
	}

	@Override
	public boolean isP2PUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("pptv://") || url.startsWith("pptv2://")) {
				return true;
			}
		}
		return super.isP2PUrl(url);
	}

	@Override
	public synchronized void startChannel(String url) {
		super.startChannel(url);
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
			mParModel.parseType = "_pptv_app";
			mParModel.parserName = PPTVPares.class.getSimpleName();
			isP2PReady = true;
		}
	}

}
