package com.melrivik.fireplayer;

import com.belnovio.android.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app server and for the streaming sites that the plug-in's parsers call, on
 * one loopback port. Not the real services: it serves the files of a data folder (writing its
 * own base URL where they say {base}; its Date header is this machine's clock), builds the
 * encrypted resource package on request, keeps accounts in memory (every one unpaid), and
 * answers the streaming sites' fixed host names, reached through the JVM's HTTP proxy setting,
 * with addresses built from each request.
 */
public class StandInServer implements HttpHandler {

	public final String base;
	private final File data;
	private final HttpServer server;
	private final String hostPort;
	private final Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();
	private final Map<String, String> tokens = new HashMap<String, String>();

	private StandInServer(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hostPort = "127.0.0.1:" + server.getAddress().getPort();
		base = "http://" + hostPort + "/soft";
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts on a free loopback port and points the app and the JVM's proxy at it. */
	public static StandInServer start(File data) throws IOException {
		StandInServer s = new StandInServer(data);
		s.point();
		return s;
	}

	/** Points the app (GetServerUrl.url) and the JVM's HTTP proxy at this server. */
	public void point() {
		GetServerUrl.url = base;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** For a test's own call only: makes the account of email a paid one. */
	public synchronized void setVip(String email, String level, String expireTime, int days) {
		Map<String, String> account = accounts.get(email);
		account.put("vipLevel", level);
		account.put("expireTime", expireTime);
		account.put("days", String.valueOf(days));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String path = ex.getRequestURI().getPath();
			if (host.equals("127.0.0.1") || host.equals("localhost")) {
				app(ex, path.startsWith("/soft/") ? path.substring(5) : path, q);
			} else {
				site(ex, host, path, q);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void app(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		String live = base + "/live/";
		if (path.equals("/tvlist2.zip")) {
			sendBytes(ex, 200, "application/zip", resourcePackage());
		} else if (path.startsWith("/api/")) {
			send(ex, 200, "application/json", account(path.substring(5), q).toString());
		} else if (path.equals("/site/mgtv2") && q.containsKey("id")) {
			send(ex, 200, "application/json", new JSONObject().put("status", "ok")
					.put("url", live + "mgtv/" + q.get("id") + ".m3u8").toString());
		} else if (path.equals("/site/mgtv3") && q.containsKey("id")) {
			JSONObject source = new JSONObject().put("url", live + "mgtv3/" + q.get("id") + ".m3u8")
					.put("name", "html5");
			send(ex, 200, "application/json", new JSONObject().put("err_code", 0).put("data",
					new JSONObject().put("html5Sources", new JSONArray().put(source))).toString());
		} else if (path.equals("/site/pptv") && q.containsKey("id") && q.containsKey("sign")) {
			redirect(ex, live + "pptv/" + q.get("id") + ".m3u8?ip=" + q.get("ip") + "&nwtime="
					+ q.get("nwtime") + "&sign=" + q.get("sign"));
		} else if (path.equals("/site/tiantian") && q.containsKey("id") && q.containsKey("key")) {
			redirect(ex, live + "tiantian/" + q.get("id") + ".m3u8?tm=" + q.get("tm") + "&key="
					+ q.get("key"));
		} else if (path.equals("/site/allook") && q.containsKey("id")) {
			String id = q.get("id");
			send(ex, 200, "text/xml", "<channel><HDUrl>" + live + "allook/" + id + "_hd.m3u8</HDUrl><SDUrl>"
					+ live + "allook/" + id + "_sd.m3u8</SDUrl></channel>");
		} else {
			File file = new File(data, path);
			if (path.contains("..") || !file.isFile()) {
				send(ex, 404, "text/plain", "not found");
			} else if (path.endsWith(".png")) {
				sendBytes(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else {
				send(ex, 200, path.endsWith(".json") ? "application/json" : "text/plain", text(file));
			}
		}
	}

	/** The streaming sites, each answering in the form its parser reads. */
	private void site(HttpExchange ex, String host, String path, Map<String, String> q) throws Exception {
		String live = base + "/live/";
		if (host.equals("live.api.hunantv.com") && path.equals("/pc/getSourceById") && q.containsKey("liveId")) {
			JSONObject source = new JSONObject().put("url", base + "/site/mgtv2?id=" + q.get("liveId"))
					.put("name", "pc");
			send(ex, 200, "application/json", new JSONObject().put("err_code", 0).put("data",
					new JSONObject().put("videoSources", new JSONArray().put(source))).toString());
		} else if (host.equals("live.api.hunantv.com") && path.equals("/mobile/getNpssLiveStreaming")
				&& q.containsKey("src")) {
			send(ex, 200, "application/json", new JSONObject().put("status", "ok")
					.put("info", live + "mgtv4/" + q.get("src") + ".m3u8").toString());
		} else if (host.equals("migu.cmvideo.cn") && q.containsKey("contentId")) {
			send(ex, 200, "application/json", "{\"playUrl\":\"http://live.gslb.cmvideo.cn/wd_r2/"
					+ q.get("contentId") + "/index.m3u8?rate=" + q.get("rate") + "&amp;cid=" + q.get("cid")
					+ "\",\"contentId\":\"" + q.get("contentId") + "\"}");
		} else if (host.equals("web-play.pptv.com") && path.matches("/web-m3u8-\\d+\\.m3u8")) {
			String client = ex.getRemoteAddress().getAddress().getHostAddress();
			send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nhttp://"
					+ client + ":80" + path + "\n");
		} else if (host.equals("play.api.pptv.com") && path.equals("/boxplay.api") && q.containsKey("id")) {
			long expire = Long.parseLong(q.get("_")) + 3600;
			send(ex, 200, "text/xml", "<root><channel id=\"" + q.get("id") + "\"/><dt><sh limit=\"0\">"
					+ hostPort + "</sh><key expire=\"" + expire + "\">" + MD5Util.getMD5String(q.get("id") + "_"
					+ q.get("_")) + "</key></dt></root>");
		} else if (host.equals("r.2048tv.com") && path.startsWith("/allook/") && q.containsKey("id")) {
			redirect(ex, base + "/site/allook?id=" + q.get("id") + "&tm=" + q.get("tm"));
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	private synchronized JSONObject account(String call, Map<String, String> q) throws Exception {
		String email = q.get("email"), password = q.get("password");
		if (call.equals("register")) {
			String username = q.get("username");
			if (isEmpty(email) || isEmpty(username) || isEmpty(password)) {
				return refusal("请填写完整信息");
			}
			if (accounts.containsKey(email)) {
				return refusal("该邮箱已被注册");
			}
			for (Map<String, String> account : accounts.values()) {
				if (account.get("username").equals(username)) {
					return refusal("该用户名已被使用");
				}
			}
			Map<String, String> account = new HashMap<String, String>();
			account.put("username", username);
			account.put("email", email);
			account.put("password", password);
			account.put("vipLevel", "");
			account.put("expireTime", "");
			account.put("days", "0");
			accounts.put(email, account);
			return new JSONObject().put("code", 0).put("msg", "ok");
		}
		if (call.equals("login")) {
			Map<String, String> account = accounts.get(email);
			if (account == null || !account.get("password").equals(password)) {
				return refusal("邮箱或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, email);
			return new JSONObject().put("code", 0).put("msg", "ok").put("token", token);
		}
		if (call.equals("member")) {
			String owner = tokens.get(q.get("token"));
			if (owner == null) {
				return refusal("登录已失效，请重新登录");
			}
			Map<String, String> account = accounts.get(owner);
			return new JSONObject().put("code", 0).put("username", account.get("username"))
					.put("email", owner).put("vipLevel", account.get("vipLevel"))
					.put("expireTime", account.get("expireTime"))
					.put("days", Integer.parseInt(account.get("days")));
		}
		return refusal("unknown call");
	}

	private static JSONObject refusal(String msg) throws Exception {
		return new JSONObject().put("code", 1).put("msg", msg);
	}

	/** The data folder's tvlist/ files, {base} filled in, zipped with the gate's password. */
	private byte[] resourcePackage() throws Exception {
		String password = new JSONObject(text(new File(data, "startup.json"))).getString("resourcePassword");
		File dir = Files.createTempDirectory("tvlist").toFile();
		ArrayList<File> files = new ArrayList<File>();
		for (File f : new File(data, "tvlist").listFiles()) {
			File copy = new File(dir, f.getName());
			Files.write(copy.toPath(), text(f).getBytes(StandardCharsets.UTF_8));
			files.add(copy);
		}
		File zip = new File(dir, "tvlist2.zip");
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(password);
		new ZipFile(zip).addFiles(files, parameters);
		return Files.readAllBytes(zip.toPath());
	}

	private String text(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		sendBytes(ex, 302, "text/plain", new byte[0]);
	}

	private void send(HttpExchange ex, int status, String type, String body) throws IOException {
		sendBytes(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
