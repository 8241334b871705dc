/*
 * Startup screen that shows loading text, runs the startup sequence on a worker thread and then
 * opens MainActivity. onCreate binds the views, reads the device hardware address, derives a
 * six-character code from it, applies any cached splash image and calls startStartupFlow. That
 * flow fetches a gate config, an optional splash image and resource preparation, then runs a
 * prefetch, sending every UI change back through runOnUiThread. When it succeeds it sets
 * soft2Ready and apiReady and posts message 7 to mhandler. Only when both flags are true does
 * checkVersion save preferences and schedule the switch. Static helpers for downloading,
 * unzipping, hashing, shell commands and file reading sit alongside.
 */
package com.melrivik.fireplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivik.tvlist.ArabTvHelper;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import lombok.SneakyThrows;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Splash2 extends Activity {

	private static final String LOGTAG = "Splash";

	/**
	 * Result of the last download or prefetch, written by worker threads and by downFile; being a
	 * boxed Boolean, it is null until first assigned.
	 */
	private Boolean isSuccess;
	private SharedPreferences pre1;
	private SharedPreferences.Editor edit;
	private EditText et1;
	private Button bt1, bt2;
	private TableLayout zc;
	private TextView jq;
	private TextView jqm;
	private TextView mm;
	/**
	 * mac is the device address shown in jqm; mac2 is the six-hex-character code derived from it
	 * in onCreate; codekey is what the user typed, compared against mac2.
	 */
	private String mac, mac2, codekey;
	private RelativeLayout bgLayout;
	private ProgressDialog updateDialog;
	private ProgressBar loadingSpinner;
	private TextView loadingText;
	private TextView loadingLabel;
	private String[] arr = { "0211",
			"星火NEW直播祝愿所有用户新春快乐，阖家幸福！QQ群：123456789！",
			"stream.example/a/cntv2.m3u8?id=cctv1hd", "1122" };
	boolean canJump = false;

	private String locallogo;
	private String str;
	private String isad;
	private String urlad;
	private String tvlistdate;
	private String localdate;
	private String softurl;
	private String date;
	private String logo;
	private String url;
	private Thread t4;
	private String str2;
	private String tvadd;
	private String outFileName = "tvlist2.zip";
	private Boolean isupdate = false, iszip;
	private String viptxtpath;
	private File path, viptxt;

	/**
	 * Readiness flags for the two startup tasks; message 7 moves on to checkVersion only when both
	 * are true. They are set on worker threads and read on the main thread inside mhandler.
	 */
	private boolean soft2Ready = false;
	private boolean apiReady = false;

	/**
	 *
	 * 从assets目录中复制单个文件到指定目录
	 * 
	 * @param assets2
	 *            assets目录下的文件名
	 * @param path
	 *            目标目录
	 * @return 是否复制成功
	 */
	private Boolean CopyAssetsFile(String assets2, String path) {
		// Result stays true unless any step throws. The target is the directory plus the asset
		// name, e.g. assets2 "a.txt" and path "/data/x" give "/data/x/a.txt", and the copy runs in
		// 1024-byte chunks.
		Boolean isok = true;
		AssetManager am = getAssets();
		try {

			// 获取输入流
			InputStream is = am.open(assets2);

			String aimPath = path + File.separator + assets2;
			// 开始拷贝
			OutputStream os = new FileOutputStream(aimPath);
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}

			is.close();
			os.flush();
			os.close();

		} catch (Exception e) {
			e.printStackTrace();
			isok = false;
		}

		return isok;
	}

	/**
	 * Reads "language" from the "config" preferences lazily, so it works even before onCreate
	 * assigns pre1. Any value other than "en", and any exception, yields the Chinese text.
	 */
	private String localize(String zh, String en) {
		try {
			if (pre1 == null)
				pre1 = getSharedPreferences("config", MODE_PRIVATE);
			String lang = pre1.getString("language", "zh");
			if ("en".equals(lang)) {
				return en;
			}
		} catch (Exception ignored) {
		}
		return zh;
	}

	public static String MD5(String str) {
		try {
			// Each char is cast to a byte, keeping only its low 8 bits, so characters above 0xFF
			// lose information before hashing. Each digest byte is masked to 0–255 and
			// zero-padded, e.g. 0x0a becomes "0a", giving 32 lowercase hex characters; any failure
			// returns "".
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			char[] charArray = str.toCharArray();
			byte[] byteArray = new byte[charArray.length];
			for (int i = 0; i < charArray.length; i++) {
				byteArray[i] = (byte) charArray[i];
			}
			byte[] md5Bytes = md5.digest(byteArray);
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = ((int) md5Bytes[i]) & 0xff;
				if (val < 16)
					hexValue.append("0");
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private void applySplashBackground(File file) {
		try {
			// Returns quietly when there is no file or the layout is not bound yet; if decoding
			// yields no drawable, the background is left as it was.
			if (file == null || !file.exists() || bgLayout == null)
				return;
			Drawable d = Drawable.createFromPath(file.getAbsolutePath());
			if (d != null)
				bgLayout.setBackground(d);
		} catch (Exception e) {
			Log.w(LOGTAG, "applySplashBackground failed", e);
		}
	}

	public static String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";

		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			// Lines are consumed until one contains filter, and that line is returned. If none
			// matches, the loop ends with line null and null is returned; an exception returns "".
			while ((line = br.readLine()) != null
					&& line.contains(filter) == false) {

				Log.i("test", "line: " + line);
			}
			result = line;
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}

	private Boolean downFile(final String url) {

		// Message 2 shows the "Loading" text; message 3 is sent only after the whole body is
		// written to tvlist2.zip in the files directory, overwriting any earlier copy.
		mhandler.sendEmptyMessage(2);
		isSuccess = true;
		InputStream inputstream = null;
		FileOutputStream fos = null;
		try {

			URL target = new URL(url);
			URLConnection conn = target.openConnection();
			conn.setUseCaches(false);
			inputstream = conn.getInputStream();
			String path = getFilesDir() + File.separator + "tvlist2.zip";

			File file = new File(path);

			fos = new FileOutputStream(file);
			int length = -1;
			byte[] buffer = new byte[4096];
			while ((length = inputstream.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			fos.close();
			inputstream.close();
			mhandler.sendEmptyMessage(3);

		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			// closes what a failed read or write left open
			try {
				if (fos != null) fos.close();
				if (inputstream != null) inputstream.close();
			} catch (IOException ignored) {
			}
		}
		return isSuccess;

	}

	private Boolean downrussia(final String url) {

		// Same streaming pattern, writing russia.json. It does not reset isSuccess: on success it
		// returns the value isSuccess already held, and a failure sets it false.
		InputStream inputstream = null;
		FileOutputStream fos = null;
		try {
			URL target = new URL(url);
			URLConnection conn = target.openConnection();
			conn.setUseCaches(false);
			inputstream = conn.getInputStream();

			String path = getFilesDir() + File.separator + "russia.json";

			File file = new File(path);

			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];

			int length = -1;
			while ((length = inputstream.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			fos.flush();

			fos.close();
			inputstream.close();
			Log.v("cmd", "文件下载完毕,路径为：" + file.getAbsolutePath());
			mhandler.sendEmptyMessage(3);

		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;

		} finally {
			// closes what a failed read or write left open
			try {
				if (fos != null) fos.close();
				if (inputstream != null) inputstream.close();
			} catch (IOException ignored) {
			}
		}
		return isSuccess;

	}

	public static final boolean ping(String ip) {

		try {
			// Sends three packets with a 100-second deadline. Output is drained before waitFor so
			// the child cannot stall on a full pipe; only exit status 0 counts as reachable.
			Process p = Runtime.getRuntime().exec(
					"ping -c 3 -w " + 100 + " " + ip);
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";

			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);

			}
			in.close();

			int status = p.waitFor();

			if (status == 0) {

				return true;
			} else {

				return false;
			}
		} catch (Exception e) {

			return false;
		}
	}

	private void showStartupBlockedDialog(final String message) {
		// The dialog cannot be cancelled, so its OK button, which finishes the activity, is the
		// only way out. Nothing is shown if the activity is already finishing.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert).setCancelable(false)
				.setTitle(localize("提示", "Notice")).setMessage(message)
				.setPositiveButton(localize("确定", "OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						finish();
					}
				}).show();
	}

	private void startStartupFlow() {
		// Every AppResourceManager call runs on this new thread, and every view change is sent
		// back through runOnUiThread. Each failure branch returns early, so the readiness flags
		// are never set and checkVersion never runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AppResourceManager.StartupGateResult gateResult = AppResourceManager.fetchStartupGateConfig(Splash2.this);
				// A null result, or one that is not allowed, stops startup. The server message is
				// used when non-empty, otherwise the localized fallback.
				if (gateResult == null || !gateResult.allowed) {
					final String message = gateResult != null && gateResult.message != null && gateResult.message.length() > 0
							? gateResult.message
							: localize("启动配置获取失败，请稍后重试", "Startup configuration failed. Please try again later.");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideUpdateDialog();
							settext(message, 20);
							showStartupBlockedDialog(message);
						}
					});
					return;
				}
				// The splash image is optional and is applied only when the cache call returns an
				// existing file.
				if (gateResult.splashImageUrl != null && gateResult.splashImageUrl.trim().length() > 0) {
					final File splash = AppResourceManager.cacheSplashImage(Splash2.this, gateResult.splashImageUrl);
					if (splash != null && splash.exists()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								applySplashBackground(splash);
							}
						});
					}
				}
				// These callbacks move progress text to the label, drive the horizontal download
				// dialog with a percent value, and dismiss the dialog when the download ends.
				final AppResourceManager.StartupResult result = AppResourceManager.prepareStartup(Splash2.this, new AppResourceManager.Progress() {
					@Override
					public void onProgress(final String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								settext(message, 20);
							}
						});
					}

					@Override
					public void onDownloadProgress(final String message, final int percent) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(message, percent);
							}
						});
					}

					@Override
					public void onDownloadFinished() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideUpdateDialog();
							}
						});
					}
				});
				// When an APK install has started or a required update failed, the activity simply
				// closes without any dialog.
				if (result.apkInstallStarted || result.failedRequiredUpdate) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
					return;
				}
				if (result.resourceFailed) {
					final String message = result.errorMessage != null && result.errorMessage.length() > 0
							? result.errorMessage
							: localize("资源获取失败，请与管理员联系", "Resource load failed. Please contact the administrator.");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideUpdateDialog();
							settext(message, 20);
							Toast.makeText(Splash2.this, message, Toast.LENGTH_LONG).show();
							showStartupBlockedDialog(message);
						}
					});
					return;
				}
				// A prefetch exception blocks startup with the same dialog used for
				// resourceFailed.
				try {
					ArabTvHelper.getInstance(Splash2.this).prefetchAll();
					isSuccess = true;
				} catch (Exception e) {
					Log.w(LOGTAG, "local resource prefetch failed", e);
					final String message = localize("资源获取失败，请与管理员联系", "Resource load failed. Please contact the administrator.");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideUpdateDialog();
							settext(message, 20);
							Toast.makeText(Splash2.this, message, Toast.LENGTH_LONG).show();
							showStartupBlockedDialog(message);
						}
					});
					return;
				}
				// Both flags are set before message 7 so the handler's check passes at once and
				// checkVersion runs.
				soft2Ready = true;
				apiReady = true;
				mhandler.sendEmptyMessage(7);
			}
		}).start();
	}

	public static void unzip(File zipFile, String descDir, String password)
			throws ZipException {

		// Entry names are decoded as GBK, and the archive is validated before extraction. Only the
		// last directory level is created, by mkdir. password is used, and so must be non-null,
		// only when the archive is encrypted.
		ZipFile zFile = new ZipFile(zipFile);
		zFile.setFileNameCharset("GBK");
		if (!zFile.isValidZipFile()) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(descDir);
		if (!destDir.exists()) {
			destDir.mkdir();
		}
		if (zFile.isEncrypted()) {
			zFile.setPassword(password.toCharArray());
		}
		zFile.extractAll(descDir);

	}

	public static String loadFileAsString(String filePath) throws IOException {
		Reader reader = new FileReader(filePath);
		String str = loadReaderAsString(reader);
		reader.close();
		return str;
	}

	public static String loadReaderAsString(Reader reader) throws IOException {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		// Reads 4096-character chunks until read returns -1; an empty reader yields "".
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

	private static String mackey(String mackey) {
		return MD5(mackey);
	}

	private void next() {
		if (canJump) {
			Intent mainIntent = new Intent(Splash2.this, Splash2.class);
			Splash2.this.startActivity(mainIntent);// 启动新Activity
			Splash2.this.finish();
		} else {
			canJump = true;
		}
		Splash2.this.finish();
	}

	/**
	 * Returns the "tvlistdate" field of the response JSON, or null when the body is not JSON or
	 * lacks that key.
	 */
	private static String getContent2(String url) {
		String c = getContent(url);
		try {
			JSONObject jsonObject = new JSONObject(c);
			return jsonObject.getString("tvlistdate");

		} catch (Exception e) {
			// 解析失败时返回null
		}
		return null;
	}

	/**
	 * SneakyThrows lets checked exceptions from execute and the reader propagate without a throws
	 * clause. The timeouts are 6 s to connect and 30 s between reads. Every line gets "\n"
	 * appended, and a missing entity yields "".
	 */
	@SneakyThrows
	private static String getContent(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 6000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpGet myget = new HttpGet(url);
		HttpResponse response = client.execute(myget);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			String line;
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(entity.getContent(), "utf-8"),
					8192);
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			reader.close();
		}
		return builder.toString();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Dialog that cannot be cancelled and tells the user to set up a network;
				// confirming closes the activity.
				new AlertDialog.Builder(Splash2.this).setIcon(
						R.drawable.ic_dialog_alert).setCancelable(false).setTitle("警告").setMessage("没有网络可用，请设置网络!\n\n\b\b\b\b\b    重新打开软件！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
								Splash2.this.finish();
							}
						}).show();
				break;
			case 2:
				settext(localize("正在下载数据...", "Loading..."), 20);
				break;
			case 3:
				settext("数据下载完毕，即将开启...", 20);
				break;
			// Marks soft2Ready and posts 7 at once. apiReady is set immediately when the cache is
			// valid, otherwise after a prefetch on a new thread.
			case 0:
				settext(localize("正在初始化...", "Initializing..."), 20);
				soft2Ready = true;
				mhandler.sendEmptyMessage(7);
				if (ArabTvHelper.isCacheValid(Splash2.this)) {
					// 已有缓存且未过期，直接使用
					apiReady = true;
					settext(localize("数据已缓存，正在加载...", "Cached, loading..."), 20);
					mhandler.sendEmptyMessage(7);
				} else {
					// 需要重新下载，显示"正在下载..."
					settext(localize("正在下载数据...", "Loading..."), 20);
					new Thread(new Runnable() {
						public void run() {
							try {
								ArabTvHelper.getInstance(Splash2.this).prefetchAll();
								isSuccess = true;
							} catch (Exception e) {
								Log.w(LOGTAG, "API prefetch failed", e);
							}
							// apiReady is set even after a failed prefetch, so startup still
							// continues to checkVersion.
							apiReady = true;
							mhandler.sendEmptyMessage(7);
						}
					}).start();
				}

				break;
			case 4:
				bgLayout.setBackgroundResource(R.drawable.load);
				settext("数据正在初始化，请稍等。。。", 20);
				break;
			case 5:
				// Posts 0 first, then wires bt1 to store the typed code in preferences and post 0
				// again when it equals mac2. bt2 copies mac to the clipboard.
				mhandler.sendEmptyMessage(0);
				bt1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						codekey = et1.getText().toString().trim();

						edit.putString("codekey", codekey.trim());
						edit.commit();

						if (mac2.equals(codekey)) {
							mhandler.sendEmptyMessage(0);

						}

					}
				});
				bt2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(mac);
					}
				});

				break;
			case 6:
				bgLayout.setBackgroundResource(R.drawable.load);
				settext("数据正在初始化，请稍等。。。", 20);
				break;
			case 7:
				// 等待两个异步任务都完成后再进入MainActivity
				if (soft2Ready && apiReady) {
					checkVersion();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private static String getMacFromWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Turns Wi-Fi on if it is off before reading the connection info's address.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	@SuppressWarnings("unused")
	private static boolean isWifiConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True only when the Wi-Fi network's state is CONNECTED.
		if (mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {

			return true;
		}
		return false;
	}

	public String getMac() {
		String macSerial = "";
		String str = "";
		try {
			// Takes the first line of the wlan0 address, trimmed. If that is empty, the eth0
			// address file is read, upper-cased and cut to 17 characters, i.e. six two-digit
			// groups and five colons such as "AA:BB:CC:DD:EE:FF". If both fail, "" is returned.
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (macSerial == null || "".equals(macSerial)) {
			try {
				return loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return macSerial;
	}

	private Boolean urlcode(String urlStr) {

		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(8 * 1000);
			urlConn.setReadTimeout(8 * 1000);
			urlConn.connect();
			int code = urlConn.getResponseCode();
			// Only a 2xx status within the 8-second connect and read timeouts counts as success;
			// any exception gives false.
			return code >= 200 && code < 300;
		} catch (Exception e) {
			return false;
		}

	}

	public boolean isNetworkAvailable(Activity activity) {

		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True as soon as any reported network is CONNECTED; no manager or no networks gives
		// false.
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Delay in milliseconds between checkVersion and the switch to MainActivity.
	 */
	private static final int SPLASH_DISPLAY_LENGTH = 300;
	private TextView loadingPercent;
	private LinearLayout loadingContainer;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.load);

		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
		loadingText = (TextView) findViewById(R.id.loading_text);
		loadingLabel = (TextView) findViewById(R.id.loading_label);
		loadingPercent = (TextView) findViewById(R.id.loading_percent);
		loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
		if (loadingContainer != null) loadingContainer.setVisibility(View.VISIBLE);

		StatConfig.setDebugEnable(true);
		StatService.trackCustomEvent(this, "onCreate", "");
		pre1 = getSharedPreferences("config", MODE_PRIVATE);
		edit = pre1.edit();

		mac = getMac();
		// The code is the first six hex characters of the MD5 of a fixed prefix joined with the
		// address, so the same device always gets the same code.
		mac2 = mackey("acbs" + mac).substring(0, 6);
		jq = (TextView) findViewById(R.id.jq);
		jq.getPaint().setFakeBoldText(true);
		jqm = (TextView) findViewById(R.id.jqm);
		jqm.getPaint().setFakeBoldText(true);
		jqm.setText(mac);
		mm = (TextView) findViewById(R.id.mm);
		mm.getPaint().setFakeBoldText(true);

		bt1 = (Button) findViewById(R.id.login);
		bt2 = (Button) findViewById(R.id.quit);
		et1 = (EditText) findViewById(R.id.pwd);

		zc = (TableLayout) findViewById(R.id.zc);
		bgLayout = (RelativeLayout) findViewById(R.id.bg);

		// A logo.png cached by a previous run is shown before the gate config arrives.
		String splashPath = getFilesDir() + File.separator + "logo.png";
		File splashFile = new File(splashPath);
		if (splashFile.exists()) {
			Drawable d = Drawable.createFromPath(splashPath);
			bgLayout.setBackground(d);
		}
		settext(localize("正在初始化...", "Initializing..."), 20);
		// Started last because its callbacks write to the views bound above.
		startStartupFlow();

	}

	public void settext(String text, int num) {
		if (loadingText != null) {
			loadingText.setText(text);
			loadingText.setTextColor(Color.WHITE);
			loadingText.setTextSize(14);
		}
		// Extracts the text from "(" through "%", e.g. "Downloading (45%)" puts "45%" in the
		// percent view; nothing changes unless a "(" comes before the first "%".
		if (loadingPercent != null && text.contains("%")) {
			int start = text.indexOf("(");
			int end = text.indexOf("%");
			if (start >= 0 && end > start) {
				loadingPercent.setText(text.substring(start + 1, end + 1));
			}
		}
	}

	private void hideUpdateDialog() {
		try {
			// Dismissing can throw once the window is gone, so the exception is swallowed.
			if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();
		} catch (Exception ignored) {}
	}

	private void showUpdateDialog(String message, int progress) {
		if (isFinishing()) return;
		// Built once and reused for every progress update.
		if (updateDialog == null) {
			updateDialog = new ProgressDialog(this);
			updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			updateDialog.setCancelable(false);
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.setMax(100);
		}
		// The title depends on keywords in the message: program-data words select one title, and
		// anything else counts as an app update.
		String title = message != null && (message.contains("资源包") || message.contains("节目")
				|| message.contains("解压") || message.contains("解密")) ? "正在更新节目数据"
				: "正在更新APP";
		updateDialog.setTitle(title);
		updateDialog.setMessage(message != null ? message : "正在下载...");
		// Progress is clamped to 0–100, e.g. 130 shows 100 and -5 shows 0.
		updateDialog.setProgress(Math.max(0, Math.min(100, progress)));
		if (!updateDialog.isShowing()) updateDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back and Home are consumed so a key press cannot leave the splash screen mid-startup.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 加载完成，保存配置并跳转到主界面
	public Boolean checkVersion() {
		// 完成加载，进度置满
		if (loadingText != null) loadingText.setText("数据加载完成");
		if (loadingPercent != null) loadingPercent.setText("100%");
		if (loadingSpinner != null) loadingSpinner.setProgress(100);
		// sm and tvadd are saved only when set; scale is always 2. commit writes synchronously,
		// before the navigation is scheduled.
		if (str2 != null)
			edit.putString("sm", str2.trim());
		if (tvadd != null)
			edit.putString("tvadd", tvadd.trim());
		edit.putInt("scale", 2);
		edit.commit();

		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs SPLASH_DISPLAY_LENGTH ms later on the main thread; a navigation failure is
				// only logged and leaves this screen open.
				try {
					Splash2.this.startActivity(new Intent(Splash2.this, MainActivity.class));
					Splash2.this.finish();
					Splash2.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				} catch (Exception e) {
					Log.w(LOGTAG, "Navigation failed", e);
				}
			}
		}, SPLASH_DISPLAY_LENGTH);
		return isupdate;
	}

	@Override
	public void onDestroy() {
		Log.e("awlog", "splash activity destroy");
		// Dismissing the progress dialog here keeps it from outliving its window.
		hideUpdateDialog();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
