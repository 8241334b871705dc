package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class TianTianPares extends LiveParesParent {

	private String url = "";
	/**
	 * Referer parsed from the current address; startChannel clears it so one channel's header is
	 * never sent for the next.
	 */
	private String referer = "";

	public final class process implements Runnable {
		TianTianPares tiantianPares;

		String path;
		// the parse this thread was started for
		PresModel model;

		public process(TianTianPares v, String url) {
			tiantianPares = v;
			path = url;
			model = v.mParModel;
		}

		@Override
		public final void run() {
			// One parse at a time, and none once a later startChannel has replaced its model,
			// so an earlier channel's parse never writes into the fields of the current one.
			synchronized (tiantianPares) {
				if (model != mParModel) {
					return;
				}
				try {
					paresTianTian(path);
				} catch (Throwable t) {
					url = "error://urlError";
				}
				endParse();
			}
		}
	}

	private void paresTianTian(String param) {
		String url = MyStringUtil.Match(param, "tiantian://url=(.*?)&");
		if (!TextUtils.isEmpty(url)) {
			int start = param.indexOf("id=") + 3;
			String id = "";
			// indexOf gives -1 when id= is absent, making start 2, so start > 3 fails; in the
			// example the id is 42, cut at the next &.
			if (start > 3) {
				id = param.substring(start);
				int end = id.indexOf("&");
				id = end > 0 ? id.substring(0, end) : id;
			} else {
				url = "error://id=null";
				this.url = url;
				return;
			}

			int refererStart = param.indexOf("&header=Referer:");
			if (refererStart > 0) {
				referer = param.substring(refererStart + 16).trim();
			}

			String agent = System.getProperty("http.agent");

			String userKey = "YOUR_USER_KEY";
			String stamp = Long.toString(Tools.timeStamp());
			// request signature: md5 of "<timestamp>_<key>_<id>"
			String userCert = String.format("%s_%s_%s", stamp, userKey, id);
			userCert = MD5Util.getMD5String(userCert);
			Map<String, String> headers = new HashMap<String, String>(2);

			if (!TextUtils.isEmpty(agent)) {
				headers.put("User-Agent", agent);
			}

			if (!TextUtils.isEmpty(referer)) {
				headers.put("Referer", referer);
			}

			String file = String.format("%s?id=%s&tm=%s&key=%s", url, id, stamp, userCert);
			String location = HttpUtil.GetLocation(file, headers);
			if (TextUtils.isEmpty(location)) {
				location = HttpUtil.GetLocation(file, headers);
			}
			// Other hosts use the redirect target itself. This prefix instead returns a page whose
			// HDUrl text, or SDUrl text when the url contains /sd/, is the address, and the page
			// is fetched once more if nothing matches.
			if (!url.startsWith("http://r.2048tv.com/allook/")) {
				this.url = location;
			} else {
				String source = "<HDUrl>(.*?)</HDUrl>";
				if (url.contains("/sd/")) {
					source = "<SDUrl>(.*?)</SDUrl>";
				}

				String ul = MyStringUtil.Match(HttpUtil
						.GetSource(location, headers, false), source);
				if (TextUtils.isEmpty(ul)) {
					ul = MyStringUtil.Match(
							HttpUtil.GetSource(location, headers, false), source);
				}
				this.url = ul;
			}
			this.url = TextUtils.isEmpty(this.url) ? "error://proxy=null"
					: this.url;
		} else {
			url = "error://url=null";
			this.url = url;
		}
	}

	@Override
	public Map getHttpHeader(String url) {
		// Without a Referer this returns null rather than an empty map.
		if (TextUtils.isEmpty(referer)) {
			return null;
		} else {
			Map<String, String> header = new HashMap<String, String>(1);
			header.put("Referer", referer);
			return header;
		}
	}

	@Override
	public boolean isP2PUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("tiantian://")) {
				return true;
			}
		}
		return super.isP2PUrl(url);
	}

	@Override
	public boolean isP2PUrlReady(String url) {
		return super.isP2PUrlReady(url);
	}

	@Override
	public synchronized void startChannel(String url) {
		super.startChannel(url);
		if (this.url != null) {
			this.url = null;
		}
		referer = "";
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
			mParModel.parseType = "_tiantian_app";
			mParModel.parserName = TianTianPares.class.getSimpleName();
			isP2PReady = true;
		}
	}

}
