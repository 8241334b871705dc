/*
 * Downloads boxup.txt from the base address GetServerUrl.getUrl() returns and parses it into an
 * UpdateInfo, or returns null when the download fails. The call does blocking network I/O, so on
 * Android it must run off the main thread.
 */
package com.melrivik.fireplayer;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateInfoService {
	public UpdateInfoService(Context context) {

	}

	public UpdateInfo getUpDateInfo() {
		String path = GetServerUrl.getUrl() + "/boxup.txt";

		StringBuffer httpBuffer = new StringBuffer();
		BufferedReader br = null;
		try {
			URL url = new URL(path);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			String line;
			// readLine strips line breaks, so lines are joined with no separator between them.
			while ((line = br.readLine()) != null) {
				httpBuffer.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// no update information when the file cannot be had
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String info = httpBuffer.toString();
		// fields are separated by '&': [1] version, [2] description, [3] url
		UpdateInfo updateInfo = new UpdateInfo();
		// The text needs at least four '&'-separated pieces, and piece 0 is not read;
		// "a&5&Notes&u" gives version "5", description "Notes" and url "u". Fewer pieces throw out
		// of this method, since the catch above covers only the download.
		updateInfo.setVersion(info.split("&")[1].trim());
		updateInfo.setDescription(info.split("&")[2]);
		updateInfo.setUrl(info.split("&")[3]);
		return updateInfo;
	}
}
