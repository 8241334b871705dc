/*
 * Routes each player call to the first parser in mPlayerList whose isP2PUrl accepts the address.
 * Every routed method uses the same first-match search, so one address reaches the same parser for
 * start, readiness, headers, URL and log. OtherPares accepts everything and is added last, so a
 * match is always found. The null or false fallbacks are reached only on an empty list.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.plugin.IP2PPlayer;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class P2PPlayerDelegate implements IP2PPlayer {

	private ArrayList<LiveParesParent> mPlayerList = new ArrayList<LiveParesParent>();

	public P2PPlayerDelegate() {
		super();
		// 注意 遍历的时候会遍历所以添加的解析模块
		mPlayerList.add(new BQPares());
		mPlayerList.add(new LeP2PPares());
		mPlayerList.add(new MgtvPares());
		mPlayerList.add(new TianTianPares());
		mPlayerList.add(new TogicPares());
		mPlayerList.add(new WasuPares());
		mPlayerList.add(new VstPares());
		mPlayerList.add(new MiguPares());
		mPlayerList.add(new EnYPares());
		mPlayerList.add(new EnJPares());
		mPlayerList.add(new PPTVPares());
		mPlayerList.add(new YBJPares());
		mPlayerList.add(new OtherPares());
	}

	@Override
	public String getP2PUrl(String p2pUrl) {
		for (int i = 0; i < mPlayerList.size(); i++) {
			if (mPlayerList.get(i).isP2PUrl(p2pUrl)) {
				return mPlayerList.get(i).getP2PUrl(p2pUrl);
			}
		}
		return null;
	}

	@Override
	public boolean isP2PUrl(String p2pUrl) {
		for (int i = 0; i < mPlayerList.size(); i++) {
			if (mPlayerList.get(i).isP2PUrl(p2pUrl)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isP2PUrlReady(String p2pUrl) {
		for (int i = 0; i < mPlayerList.size(); i++) {
			if (!mPlayerList.get(i).isP2PUrl(p2pUrl)) {
				continue;
			}
			return mPlayerList.get(i).isP2PUrlReady(p2pUrl);
		}
		return false;
	}

	@Override
	public Map getHttpHeader(String url) {
		for (int i = 0; i < mPlayerList.size(); i++) {
			if (mPlayerList.get(i).isP2PUrl(url)) {
				return mPlayerList.get(i).getHttpHeader(url);
			}
		}
		return null;
	}

	@Override
	public void startChannel(String path) {
		for (int i = 0; i < mPlayerList.size(); i++) {
			if (mPlayerList.get(i).isP2PUrl(path)) {
				mPlayerList.get(i).startChannel(path);
				return;
			}
		}
	}

	@Override
	public void init() {
	}

	/**
	 * Static flag that stopChannel sets to true for any non-empty path; nothing in this class sets
	 * it back to false.
	 */
	public static boolean ISNEWAPP = false;

	@Override
	public void stopChannel(String path) {
		if (!TextUtils.isEmpty(path)) {
			ISNEWAPP = true;
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public int getVersion() {
		return 6;
	}

	@Override
	public JSONObject getLog(String url) {
		for (int i = 0; i < mPlayerList.size(); i++) {
			if (mPlayerList.get(i).isP2PUrl(url)) {
				return mPlayerList.get(i).getLog(url);
			}
		}
		return null;
	}

}
