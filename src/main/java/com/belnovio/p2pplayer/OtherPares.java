/*
 * Parses each non-empty channel URL on a new thread into an error-scheme string held in url, then
 * records timings and that result in mParModel and sets isP2PReady; an empty URL finishes
 * immediately.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OtherPares extends LiveParesParent {

	private String url;

	public final class process implements Runnable {

		OtherPares otherPares;
		String path;

		public process(OtherPares v, String path) {
			otherPares = v;
			this.path = path;
		}

		@Override
		public final void run() {
			try {
				Pares(path);
			} catch (Throwable t) {
				url = "error://urlError";
			}
			// Runs after the try, so mParModel is filled even when parsing throws.
			endParse();
		}
	}

	private void Pares(String v) {
		try {
			url = "error://url=nothistype";
			return;
		} catch (Exception e) {
			url = "error://url=null";
			endParse();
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
		// Accepts any URL.
		return true;
	}

	@Override
	public void startChannel(String url) {
		super.startChannel(url);
		if (this.url != null) {
			this.url = null;
		}
		// Seconds since the epoch, the same unit endParse uses, so their difference is the parse
		// time in seconds.
		mParModel.beginParse = System.currentTimeMillis() / 1000;
		if (!TextUtils.isEmpty(url)) {
			new Thread(new process(this, url)).start();
		} else {
			this.url = "error://url=null";
			endParse();
		}
	}

	private void endParse() {
		// Without a model nothing is recorded and isP2PReady stays unchanged.
		if (this.mParModel != null) {
			mParModel.endParse = System.currentTimeMillis() / 1000;
			mParModel.parsedURL = url;
			mParModel.parseType = "_other_app";
			mParModel.parserName = OtherPares.class.getSimpleName();
			isP2PReady = true;
		}
	}
}
