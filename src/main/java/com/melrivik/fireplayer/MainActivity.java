/*
 * Main player screen. onCreate builds the channel, per-channel source and sport-event lists, each
 * backed by a list that is edited in place and refreshed with notifyDataSetChanged. Every choice
 * ends in play, which starts http, https, rtsp or rtmp addresses at once and otherwise polls the
 * P2PPlayerDelegate on a worker thread until the address is ready or 20 seconds pass; playRequest
 * retires stale waits. The side panel moves away when video starts and comes back on touch. Login,
 * register and member dialogs send forms to the app server through listener classes that call back
 * into the handle methods here.
 */
package com.melrivik.fireplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belnovio.p2pplayer.P2PPlayerDelegate;
import com.melrivik.tvlist.ArabTvHelper;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static final String LOGTAG = "MainActivity";
	/** How long a plug-in address may take to resolve. */
	private static final long P2P_TIMEOUT = 20000;
	/**
	 * Matches a single character from U+4E00 to U+9FA5; containsChinese uses find, so one such
	 * character anywhere is enough.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * One playable source: srcName labels it in the source list, and url goes to play.
	 */
	public static class SrcInfo {
		public String srcName;
		public String url;
	}

	/**
	 * One channel from tvlist.json. favorite mirrors the favorites preference set, keyed by
	 * displayName, and vipBadge is worked out from group at load time.
	 */
	public static class MovieInfo {
		public String displayName;
		public String group;
		public boolean favorite;
		public boolean vipBadge;
		public LinkedList<SrcInfo> sources = new LinkedList<SrcInfo>();
	}

	private SharedPreferences pre;
	private final LinkedList<MovieInfo> channels = new LinkedList<MovieInfo>();
	/**
	 * Backs sourceAdapter. chooseChannel refills it with the chosen channel's SrcInfo objects, so
	 * positions in this list index that channel's sources.
	 */
	private final LinkedList<SrcInfo> sources = new LinkedList<SrcInfo>();
	private LinkedList<ArabTvHelper.SportEvent> sports;
	private MyAdapter channelAdapter;
	private List2 sourceAdapter;
	private SportAdapter sportAdapter;
	private P2PPlayerDelegate p2p;
	private VideoView video;
	private MarqueeTextView nowPlaying;
	private LinearLayout panel;
	/**
	 * Flipped only in the animations' completion callbacks, so it reflects where the panel ended
	 * up.
	 */
	private boolean panelShown = true;
	/**
	 * Index into channels of the last chosen channel; chooseSource uses it to build the title.
	 */
	private int currentChannel;
	/** Counts play requests, so a wait for an address the user has since left gives up. */
	private volatile int playRequest;
	private Button btnMember, btnHelp, btnLanguage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		pre = getSharedPreferences("config", MODE_PRIVATE);
		p2p = new P2PPlayerDelegate();
		// The plug-in is initialized before any list handler can call play.
		p2p.init();

		video = (VideoView) findViewById(R.id.video);
		nowPlaying = (MarqueeTextView) findViewById(R.id.now_playing);
		panel = (LinearLayout) findViewById(R.id.panel);
		btnMember = (Button) findViewById(R.id.btn_member);
		btnHelp = (Button) findViewById(R.id.btn_help);
		btnLanguage = (Button) findViewById(R.id.btn_language);

		// Must fill channels before the adapter wraps the list; a load failure leaves the list
		// empty or partial.
		loadChannels();
		ListView channelList = (ListView) findViewById(R.id.channel_list);
		channelAdapter = new MyAdapter(channels, this);
		channelList.setAdapter(channelAdapter);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseChannel(position);
			}
		});
		channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				toggleFavorite(position);
				return true;
			}
		});

		ListView sourceList = (ListView) findViewById(R.id.source_list);
		sourceAdapter = new List2(sources, this);
		sourceList.setAdapter(sourceAdapter);
		sourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseSource(position);
			}
		});

		sports = ArabTvHelper.getInstance(this).getEvents();
		ListView sportList = (ListView) findViewById(R.id.sport_list);
		sportAdapter = new SportAdapter(sports, this);
		sportList.setAdapter(sportAdapter);
		sportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sportAdapter.setSelectedItem(position);
				sportAdapter.notifyDataSetChanged();
				ArabTvHelper.SportEvent event = sports.get(position);
				// An empty or missing title falls back to the teams: team1 Lions and team2 Hawks
				// show as Lions - Hawks.
				play(event.title != null && event.title.length() > 0 ? event.title
						: event.team1 + " - " + event.team2, event.url);
			}
		});

		video.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showPanel();
				}
				// Only a press reopens the panel. Returning true consumes every touch, so the
				// VideoView gets none.
				return true;
			}
		});
		btnMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String token = pre.getString("token", "");
				// No stored token means the user is not logged in.
				if (token.length() == 0) {
					showLoginDialog();
				} else {
					showMemberDialog(token);
				}
			}
		});
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Help.class));
			}
		});
		btnLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps en and zh, with an unset value counting as zh; commit writes
				// synchronously, so redraw and L already see the new value.
				pre.edit().putString("language", "en".equals(pre.getString("language", "zh")) ? "zh" : "en")
						.commit();
				redraw();
			}
		});
		redraw();
	}

	@Override
	public void onDestroy() {
		// Releases the plug-in before the activity goes.
		p2p.destroy();
		super.onDestroy();
	}

	/** Same rule and preference as Splash2.localize. */
	public String L(String zh, String en) {
		try {
			// Anything other than en, including an unset value, gives Chinese; the catch also
			// covers a call made before onCreate has set pre.
			if ("en".equals(pre.getString("language", "zh"))) {
				return en;
			}
		} catch (Exception ignored) {
		}
		return zh;
	}

	public static boolean shouldShowVipBadge(String group) {
		// Case-insensitive through Locale.ROOT: a group of Sports vip gets a badge, while null
		// never does.
		return group != null && group.toUpperCase(Locale.ROOT).contains("VIP");
	}

	/** English letters, digits, _ . - and @ only. */
	public boolean isValidRegisterUsername(String username) {
		// matches needs the whole string to fit the pattern, and the plus sign rejects an empty
		// string.
		return username != null && username.matches("[A-Za-z0-9_.@-]+");
	}

	public boolean containsChinese(String text) {
		return text != null && CHINESE.matcher(text).find();
	}

	private void redraw() {
		btnMember.setText(L("会员", "Member"));
		btnHelp.setText(L("帮助", "Help"));
		btnLanguage.setText(L("English", "中文"));
		nowPlaying.setHint(L("请选择频道", "Choose a channel"));
	}

	private void loadChannels() {
		// Favorites are stored by display name, so channels that share a name share the flag.
		Set<String> favorites = pre.getStringSet("favorites", new HashSet<String>());
		try {
			JSONArray array = new JSONObject(Splash2.loadFileAsString(getFilesDir()
					+ File.separator + "tvlist.json")).getJSONArray("channels");
			// Each entry gives a name, a group and a sources array of name and url pairs.
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				MovieInfo info = new MovieInfo();
				info.displayName = JSONUtils.getString(json, "name", "");
				info.group = JSONUtils.getString(json, "group", "");
				info.favorite = favorites.contains(info.displayName);
				info.vipBadge = shouldShowVipBadge(info.group);
				JSONArray list = JSONUtils.getJSONArray(json, "sources", new JSONArray());
				for (int j = 0; j < list.length(); j++) {
					SrcInfo src = new SrcInfo();
					src.srcName = JSONUtils.getString(list.getJSONObject(j), "name", "");
					src.url = JSONUtils.getString(list.getJSONObject(j), "url", "");
					info.sources.add(src);
				}
				channels.add(info);
			}
		} catch (Exception e) {
			// Channels parsed before the failure stay in the list.
			Log.w(LOGTAG, "channel list failed", e);
		}
	}

	private void chooseChannel(int position) {
		currentChannel = position;
		channelAdapter.setSelectedItem(position);
		channelAdapter.notifyDataSetChanged();
		// Replaced in place because sourceAdapter holds this same list object.
		sources.clear();
		sources.addAll(channels.get(position).sources);
		sourceAdapter.notifyDataSetChanged();
		// The first source plays automatically; a channel without sources leaves the current video
		// running.
		if (sources.size() > 0) {
			chooseSource(0);
		}
	}

	private void chooseSource(int position) {
		sourceAdapter.setSelectedItem(position);
		sourceAdapter.notifyDataSetChanged();
		MovieInfo channel = channels.get(currentChannel);
		SrcInfo src = sources.get(position);
		// The title is channel then source, for example News - HD.
		play(channel.displayName + " - " + src.srcName, src.url);
	}

	private void toggleFavorite(int position) {
		MovieInfo info = channels.get(position);
		info.favorite = !info.favorite;
		// Copied because the set returned by getStringSet must not be modified in place.
		Set<String> favorites = new HashSet<String>(pre.getStringSet("favorites", new HashSet<String>()));
		if (info.favorite) {
			favorites.add(info.displayName);
		} else {
			favorites.remove(info.displayName);
		}
		pre.edit().putStringSet("favorites", favorites).commit();
		channelAdapter.notifyDataSetChanged();
	}

	private static boolean isDirectUrl(String url) {
		String scheme = url == null ? null : Uri.parse(url).getScheme();
		if (scheme == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.ROOT);
		return scheme.equals("http") || scheme.equals("https") || scheme.equals("rtsp")
				|| scheme.equals("rtmp");
	}

	/** Plays url, first resolving it through the plug-in when it is not a direct address. */
	private void play(String name, final String url) {
		nowPlaying.setText(name);
		// Bumped for direct plays too, so a plug-in wait started earlier sees the change and
		// quits.
		final int request = ++playRequest;
		if (isDirectUrl(url)) {
			startVideo(url, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				p2p.startChannel(url);
				// Polls every 100 ms; with the 20-second timeout that is about 200 checks before
				// giving up.
				long deadline = System.currentTimeMillis() + P2P_TIMEOUT;
				while (!p2p.isP2PUrlReady(url) && System.currentTimeMillis() < deadline) {
					// The user has picked something else, so this wait is dropped without touching
					// the UI.
					if (request != playRequest) {
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				// An address that is not ready at the deadline gives null, which the UI step
				// reports as unplayable.
				final String resolved = p2p.isP2PUrlReady(url) ? p2p.getP2PUrl(url) : null;
				final Map headers = p2p.getHttpHeader(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread because another play may have started
						// while this task was queued.
						if (request != playRequest) {
							return;
						}
						if (resolved == null || resolved.startsWith("error://")) {
							CustomToast.showToast(MainActivity.this, L("无法播放此节目源", "This source can't be played"));
						} else {
							startVideo(resolved, headers);
						}
					}
				});
			}
		}).start();
	}

	private void startVideo(String url, Map<String, String> headers) {
		// headers is null for direct addresses.
		video.setVideoURI(Uri.parse(url), headers);
		video.start();
		hidePanel();
	}

	private void hidePanel() {
		if (!panelShown) {
			return;
		}
		// Asks ValueAnimation to move the panel from its current x to minus its width, past the
		// left edge.
		ValueAnimation.ll_animation(panel, panel.getX(), -panel.getWidth(), new NotifyComplete() {
			@Override
			public void tonotify() {
				panelShown = false;
			}
		});
	}

	private void showPanel() {
		if (panelShown) {
			return;
		}
		ValueAnimation.ll_animation(panel, panel.getX(), 0, new NotifyComplete() {
			@Override
			public void tonotify() {
				panelShown = true;
			}
		});
	}

	/**
	 * Builds a plain Dialog with the given title and layout; callers look up its views after
	 * setContentView.
	 */
	private Dialog dialog(int layout, String title) {
		Dialog dialog = new Dialog(this);
		dialog.setTitle(title);
		dialog.setContentView(layout);
		return dialog;
	}

	private static EditText field(Dialog dialog, int id, String hint) {
		EditText field = (EditText) dialog.findViewById(id);
		// The id must exist in the dialog's layout, since findViewById returns null otherwise.
		field.setHint(hint);
		return field;
	}

	private void showLoginDialog() {
		Dialog dialog = dialog(R.layout.dialog_login, L("会员登录", "Member login"));
		EditText email = field(dialog, R.id.login_email, L("邮箱", "Email"));
		EditText password = field(dialog, R.id.login_password, L("密码", "Password"));
		Button login = (Button) dialog.findViewById(R.id.btn_login);
		login.setText(L("登录", "Login"));
		// LoginListener gets the fields, button and dialog so its result tasks can restore or
		// dismiss them.
		login.setOnClickListener(new LoginListener(this, email, password, login, dialog));
		Button register = (Button) dialog.findViewById(R.id.btn_to_register);
		register.setText(L("注册", "Register"));
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens over the login dialog, which stays open.
				showRegisterDialog();
			}
		});
		dialog.show();
	}

	private void showRegisterDialog() {
		Dialog dialog = dialog(R.layout.dialog_register, L("注册", "Register"));
		EditText username = field(dialog, R.id.reg_username, L("用户名", "Username"));
		EditText email = field(dialog, R.id.reg_email, L("邮箱", "Email"));
		EditText password = field(dialog, R.id.reg_password, L("密码", "Password"));
		EditText password2 = field(dialog, R.id.reg_password2, L("确认密码", "Confirm password"));
		Button register = (Button) dialog.findViewById(R.id.btn_register);
		register.setText(L("注册", "Register"));
		register.setOnClickListener(new RegisterListener(this, username, email, password, password2,
				register, dialog));
		dialog.show();
	}

	private void showMemberDialog(String token) {
		Dialog dialog = dialog(R.layout.dialog_member, L("会员信息", "Membership"));
		Button refresh = (Button) dialog.findViewById(R.id.btn_refresh);
		MemberRefreshListener listener = new MemberRefreshListener(this, refresh, token,
				(TextView) dialog.findViewById(R.id.member_level),
				(TextView) dialog.findViewById(R.id.member_expiry),
				(TextView) dialog.findViewById(R.id.member_days),
				(TextView) dialog.findViewById(R.id.member_username),
				(TextView) dialog.findViewById(R.id.member_email));
		refresh.setOnClickListener(listener);
		dialog.show();
		// Triggers the first refresh at once, the same way a click on refresh would.
		listener.onClick(refresh);
	}

	/** The body of a request to the app server (a form POST when form is given), or null. */
	private String request(String path, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(GetServerUrl.getUrl() + path)
					.openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// A blocking network call, and LoginTask calls it from a worker thread. getInputStream
			// throws on a status of 400 and up, which also ends in null.
			return Splash2.loadReaderAsString(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			Log.w(LOGTAG, "request failed: " + path, e);
			return null;
		}
	}

	private static String encode(String value) {
		try {
			// UTF-8 form encoding turns a b&c into a+b%26c; on failure the raw value is sent.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public String doLoginRequest(String email, String password) {
		return request("/api/login", "email=" + encode(email) + "&password=" + encode(password));
	}

	public String doRegisterRequest(String email, String username, String password) {
		return request("/api/register", "email=" + encode(email) + "&username=" + encode(username)
				+ "&password=" + encode(password));
	}

	public String doMembershipRequest(String token) {
		// A GET request, with the token in the query string.
		return request("/api/member?token=" + encode(token), null);
	}

	public void handleLoginResult(String result, Button button, Dialog dialog, String email) {
		// Only code 0 counts as success; when getInt falls back to its -1 default, the result
		// counts as failure.
		if (JSONUtils.getInt(result, "code", -1) == 0) {
			String token = JSONUtils.getString(result, "token", "");
			// Token and email are saved before the member dialog opens; the member button's
			// handler reads the token from here later.
			pre.edit().putString("token", token).putString("email", email).commit();
			Toast.makeText(this, L("登录成功", "Logged in"), Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			// On success the button is not re-enabled; its dialog is dismissed instead.
			showMemberDialog(token);
			return;
		}
		// Shows the server's msg, or else a localized fallback; the button then comes back so the
		// user can retry.
		Toast.makeText(this, JSONUtils.getString(result, "msg", L("登录失败", "Login failed")),
				Toast.LENGTH_SHORT).show();
		button.setEnabled(true);
		button.setText(L("登录", "Login"));
	}

	public void handleRegisterResult(Dialog dialog, Button button, String result) {
		// Null means the request itself failed.
		if (result == null) {
			Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
		} else if (JSONUtils.getInt(result, "code", -1) == 0) {
			Toast.makeText(this, L("注册成功，请登录", "Registered, please log in"), Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			// Returns before the button reset because the dialog is gone.
			return;
		} else {
			Toast.makeText(this, JSONUtils.getString(result, "msg", L("注册失败", "Registration failed")),
					Toast.LENGTH_SHORT).show();
		}
		button.setEnabled(true);
		button.setText(L("注册", "Register"));
	}

	public void updateMemberInfo(String result, TextView tvVipLevel, TextView tvExpiry,
			TextView tvDays, TextView tvUsername, TextView tvEmail) {
		// A failed refresh leaves the previous values on screen.
		if (JSONUtils.getInt(result, "code", -1) != 0) {
			Toast.makeText(this, JSONUtils.getString(result, "msg", "刷新失败"), Toast.LENGTH_SHORT).show();
			return;
		}
		String level = JSONUtils.getString(result, "vipLevel", "");
		String expiry = JSONUtils.getString(result, "expireTime", "");
		tvUsername.setText(L("用户名：", "Username: ") + JSONUtils.getString(result, "username", ""));
		tvEmail.setText(L("邮箱：", "Email: ") + JSONUtils.getString(result, "email", ""));
		// An empty level or expiry shows a localized default in place of a bare label, and days
		// falls back to 0.
		tvVipLevel.setText(L("会员等级：", "Level: ") + (level.length() > 0 ? level : L("普通用户", "Free")));
		tvExpiry.setText(L("到期时间：", "Expires: ") + (expiry.length() > 0 ? expiry : L("无", "None")));
		tvDays.setText(L("剩余天数：", "Days left: ") + JSONUtils.getInt(result, "days", 0));
	}
}
