/*
 * Runs the splash-time network steps. fetchStartupGateConfig reads startup.json from the app
 * server, saves the server clock offset for getServerNow and keeps resourcePassword.
 * prepareStartup then either downloads an APK and starts the installer when the server's version
 * differs from the installed one, or downloads tvlist2.zip and unzips it into the files dir with
 * that password. Both go through download, which writes straight to the target file and deletes it
 * on failure. If the gate was never fetched successfully, unzip is given a null password.
 */
package com.melrivik.fireplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Start-up work of the splash: the gate from the app server, the splash image, the APK update and
 * the resource package.
 */
public class AppResourceManager {

	private static final String LOGTAG = "AppResourceManager";
	/**
	 * Key in the config preferences that holds server time minus device time, in milliseconds.
	 */
	private static final String CLOCK_OFFSET = "serverClockOffset";
	private static String resourcePassword;

	public static class StartupGateResult {
		public boolean allowed;
		public String message;
		public String splashImageUrl;
	}

	public static class StartupResult {
		public boolean apkInstallStarted;
		public boolean failedRequiredUpdate;
		public boolean resourceFailed;
		public String errorMessage;
	}

	public interface Progress {
		void onProgress(String message);

		void onDownloadProgress(String message, int percent);

		void onDownloadFinished();
	}

	/** The gate from startup.json, or null when it can't be had. */
	public static StartupGateResult fetchStartupGateConfig(Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(GetServerUrl.getUrl()
					+ "/startup.json").openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			String body = Splash2.loadReaderAsString(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			// getDate is 0 without a Date header, and then the saved offset is left as it was; a
			// server 10,000 ms ahead stores 10000.
			long serverDate = conn.getDate();
			if (serverDate > 0) {
				context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putLong(CLOCK_OFFSET, serverDate - System.currentTimeMillis()).commit();
			}
			JSONObject json = new JSONObject(body);
			resourcePassword = JSONUtils.getString(json, "resourcePassword", null);
			StartupGateResult result = new StartupGateResult();
			result.allowed = JSONUtils.getBoolean(json, "allowed", false);
			result.message = JSONUtils.getString(json, "message", "");
			result.splashImageUrl = JSONUtils.getString(json, "splashImageUrl", "");
			return result;
		} catch (Exception e) {
			Log.w(LOGTAG, "startup gate failed", e);
			return null;
		}
	}

	/** Saves the splash image to files/logo.png; null on failure. */
	public static File cacheSplashImage(Context context, String url) {
		File logo = new File(context.getFilesDir(), "logo.png");
		return download(url, logo, null, null) ? logo : null;
	}

	public static StartupResult prepareStartup(Context context, Progress progress) {
		StartupResult result = new StartupResult();
		UpdateInfo info = null;
		try {
			info = new UpdateInfoService(context).getUpDateInfo();
		} catch (Exception e) {
			Log.w(LOGTAG, "no update information", e);
		}
		// Any difference in the version string triggers the update, not only a newer version; if
		// no update info could be fetched, the check is skipped and the resources load.
		if (info != null && !info.getVersion().equals(installedVersion(context))) {
			File dir = context.getExternalFilesDir(null);
			// Uses the external app files dir when there is one, else internal files; the install
			// intent gets a file Uri to this path.
			File apk = new File(dir != null ? dir : context.getFilesDir(), "update.apk");
			boolean ok = download(info.getUrl(), apk, "正在下载新版本 " + info.getVersion(), progress);
			// Called after success and after failure, so the caller can close its download display
			// either way.
			progress.onDownloadFinished();
			if (!ok) {
				result.failedRequiredUpdate = true;
				// A failed update stops here, and the resource package is not tried.
				return result;
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
			result.apkInstallStarted = true;
			return result;
		}
		File zip = new File(context.getFilesDir(), "tvlist2.zip");
		boolean downloaded = download(GetServerUrl.getUrl() + "/tvlist2.zip", zip, "正在下载资源包", progress);
		progress.onDownloadFinished();
		if (!downloaded) {
			result.resourceFailed = true;
			result.errorMessage = "资源包下载失败";
			return result;
		}
		progress.onProgress("正在解压资源包...");
		try {
			// Extracts into the files dir itself; on failure the error is reported and the
			// downloaded zip is kept.
			ZipUtil.unzip(zip, context.getFilesDir().getAbsolutePath(), resourcePassword);
		} catch (Exception e) {
			Log.w(LOGTAG, "unzip failed", e);
			result.resourceFailed = true;
			result.errorMessage = "资源包解压失败";
		}
		return result;
	}

	/** Now by the server's clock, in milliseconds. */
	public static long getServerNow(Context context) {
		// Adds the offset saved by fetchStartupGateConfig, or 0 when none was saved.
		return System.currentTimeMillis() + context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getLong(CLOCK_OFFSET, 0);
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// An empty name makes any server version count as different.
			return "";
		}
	}

	/** Downloads url to target, telling progress as "message (NN%)" when progress is given. */
	private static boolean download(String url, File target, String message, Progress progress) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			// This is -1 when the server sends no length, and percent then stays 0.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len, done = 0, told = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The long multiply avoids int overflow past about 21 MB; done 512,000 of total
				// 2,048,000 gives 25. Progress is reported only when the whole percent changes.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				if (progress != null && percent != told) {
					told = percent;
					progress.onDownloadProgress(message + " (" + percent + "%)", percent);
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.w(LOGTAG, "download failed: " + url, e);
			target.delete();
			return false;
		}
	}
}
