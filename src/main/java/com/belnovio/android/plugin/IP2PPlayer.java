/*
 * Contract for a stream-address plug-in: channels are started and stopped on it, and it reports
 * whether an address is resolved, the playable address, headers and a log.
 */
package com.belnovio.android.plugin;

import java.util.Map;

import org.json.JSONObject;

/**
 * The plug-in interface through which the player resolves stream addresses.
 */
public interface IP2PPlayer {

	String getP2PUrl(String p2pUrl);

	boolean isP2PUrl(String p2pUrl);

	boolean isP2PUrlReady(String p2pUrl);

	Map getHttpHeader(String url);

	void startChannel(String path);

	void init();

	void stopChannel(String path);

	void destroy();

	int getVersion();

	JSONObject getLog(String url);
}
