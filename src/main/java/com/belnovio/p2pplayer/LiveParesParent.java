/*
 * Default parser behavior shared by the empty subclasses. startChannel puts in a fresh PresModel
 * stamped with the start second and clears the ready flag, getP2PUrl hands out the parsed address
 * only once ready, and getLog dumps the model as JSON. It claims no address and supplies no
 * headers.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the address parsers: keeps the model of the current parse and whether it is done.
 */
public class LiveParesParent {

	protected PresModel mParModel;
	/**
	 * Volatile so a flag set on one thread is seen by another thread polling isP2PUrlReady.
	 */
	protected volatile boolean isP2PReady = false;

	public void startChannel(String url) {
		mParModel = new PresModel();
		mParModel.start = System.currentTimeMillis() / 1000;
		isP2PReady = false;
	}

	public boolean isP2PUrl(String url) {
		return false;
	}

	public boolean isP2PUrlReady(String url) {
		return isP2PReady;
	}

	public Map getHttpHeader(String url) {
		return null;
	}

	public String getP2PUrl(String url) {
		return isP2PReady && mParModel != null ? mParModel.parsedURL : null;
	}

	public JSONObject getLog(String url) {
		JSONObject log = new JSONObject();
		if (mParModel == null) {
			return log;
		}
		try {
			log.put("start", mParModel.start);
			log.put("beginParse", mParModel.beginParse);
			log.put("endParse", mParModel.endParse);
			log.put("stop", mParModel.stop);
			log.put("parsedURL", mParModel.parsedURL);
			log.put("parserName", mParModel.parserName);
			log.put("parseType", mParModel.parseType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return log;
	}
}
