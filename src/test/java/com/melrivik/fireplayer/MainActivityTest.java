package com.melrivik.fireplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.p2pplayer.P2PPlayerDelegate;
import com.melrivik.tvlist.ArabTvHelper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String CHANNELS = "{\"channels\":["
			+ "{\"name\":\"新闻\",\"group\":\"央视\",\"sources\":[{\"name\":\"直连\",\"url\":\"{base}/live/news.m3u8\"},"
			+ "{\"name\":\"芒果\",\"url\":\"mgtv4://news\"}]},"
			+ "{\"name\":\"体育\",\"group\":\"VIP体育\",\"sources\":[{\"name\":\"未知\",\"url\":\"foo://sports\"}]}]}";

	/**
	 * This is the same Application the activity sees, so the files and SharedPreferences written
	 * here are what MainActivity reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Fixtures.sample();
		// Written before any open(), so the activity lists exactly these two channels; {base}
		// becomes the running server's base, so the direct source points at it.
		Files.write(new File(app.getFilesDir(), "tvlist.json").toPath(),
				CHANNELS.replace("{base}", server.base).getBytes("UTF-8"));
	}

	private MainActivity open() {
		// Keeps the newest instance in main for the helpers. Calling it again builds a fresh
		// activity over the same files and preferences, which is how the favourite test imitates a
		// restart.
		return main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ListView list(int id) {
		return (ListView) main.findViewById(id);
	}

	private View row(int listId, int position) {
		ListView list = list(listId);
		// A null convertView makes the adapter inflate a new row, so the result shows the
		// adapter's current data and never a recycled view's leftovers.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// Hidden views (GONE or INVISIBLE) give null, so assertNull checks that a badge or star is
		// not shown, rather than reading text left in a hidden view.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private void click(int listId, int position) {
		// The clicked view is null and the id equals the position, so the listener has to go by
		// the position; idling the main looper afterwards runs whatever the click posted.
		list(listId).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String playing() {
		// Reads the video view's private mUri field, the address it was last given; null means
		// nothing has been set to play.
		Object uri = ReflectionHelpers.getField(main.findViewById(R.id.video), "mUri");
		return uri == null ? null : uri.toString();
	}

	private String button(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void channelsAndSourcesAreListedFromThePackage() {
		open();
		assertEquals(2, list(R.id.channel_list).getCount());
		// Channel numbers are zero-padded to three digits, so the first channel reads 001.
		assertEquals("001 新闻", text(row(R.id.channel_list, 0), R.id.text));
		assertNull(text(row(R.id.channel_list, 0), R.id.vip_badge));
		// Only the second channel, in group VIP体育, shows the badge; the first channel's badge is
		// hidden.
		assertEquals("VIP", text(row(R.id.channel_list, 1), R.id.vip_badge));
		click(R.id.channel_list, 0);
		assertEquals(2, list(R.id.source_list).getCount());
		assertEquals("芒果", text(row(R.id.source_list, 1), R.id.text));
	}

	@Test
	public void plainSourcePlaysAndThePanelSlidesOutAndBackIn() {
		open();
		View panel = main.findViewById(R.id.panel);
		click(R.id.channel_list, 0);
		assertEquals(server.base + "/live/news.m3u8", playing());
		assertEquals("新闻 - 直连", button(R.id.now_playing));
		// One second of looper time lets the panel's hide run after playback starts; a negative x
		// means the panel has moved past the left edge.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(panel.getX() < 0);
		// A single ACTION_DOWN at (1, 1) with zero times is enough; after another second the panel
		// must be back at x 0.
		main.findViewById(R.id.video).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, panel.getX(), 0f);
	}

	@Test
	public void pluginSourcePlaysTheResolvedAddress() throws Exception {
		open();
		click(R.id.channel_list, 0);
		click(R.id.source_list, 1);
		assertTrue(Start.idleUntil(() -> (server.base + "/live/mgtv4/news.m3u8").equals(playing()), 10000));
		// The headers passed along with the URI must carry a browser-style User-Agent that
		// contains Chrome.
		Map<String, String> headers = ReflectionHelpers.getField(main.findViewById(R.id.video), "mHeaders");
		assertTrue(headers.get("User-Agent").contains("Chrome"));
	}

	@Test
	public void aSourceLeftWhileItResolvesDoesNotReplaceTheNextOne() throws Exception {
		open();
		click(R.id.channel_list, 0);
		click(R.id.source_list, 1);
		// Switches from the plugin source to the direct one at once, before the plugin source's
		// resolution has ended.
		click(R.id.source_list, 0);
		P2PPlayerDelegate p2p = ReflectionHelpers.getField(main, "p2p");
		// Waits until the P2P delegate reports the mgtv4 address ready, which means the abandoned
		// resolution has finished.
		assertTrue(Start.idleUntil(() -> p2p.isP2PUrlReady("mgtv4://news"), 10000));
		// The real-time pause and the idle give any late callback from that resolution time to
		// post and run; that callback must not replace the direct source chosen after it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.base + "/live/news.m3u8", playing());
	}

	@Test
	public void unknownSchemeShowsTheToastAndPlaysNothing() throws Exception {
		open();
		click(R.id.channel_list, 1);
		assertTrue(Start.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		// The toast uses a custom view whose R.id.message holds the text, so the text is read
		// through that view.
		assertEquals("无法播放此节目源", text(ShadowToast.getLatestToast().getView(), R.id.message));
		// A null mUri shows the video view was never given an address.
		assertNull(playing());
	}

	@Test
	public void favouriteTogglesAndSurvivesARestart() {
		open();
		ListView channels = list(R.id.channel_list);
		// Calls the long-click listener directly, with a null view, to toggle channel 0's
		// favourite.
		channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
		assertEquals("★", text(row(R.id.channel_list, 0), R.id.fav_icon));
		// A new activity still shows the star, so the favourite is kept outside the activity
		// instance.
		open();
		assertEquals("★", text(row(R.id.channel_list, 0), R.id.fav_icon));
		// The list is fetched again because the old reference belongs to the previous activity.
		channels = list(R.id.channel_list);
		channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
		open();
		assertNull(text(row(R.id.channel_list, 0), R.id.fav_icon));
	}

	@Test
	public void sportsRowsFollowTheServerClockAndOnePlays() throws Exception {
		AppResourceManager.fetchStartupGateConfig(app);
		assertTrue(Math.abs(AppResourceManager.getServerNow(app) - System.currentTimeMillis()) < 2000);
		// Now the server's clock stands at the third sample event's kick-off: it is live there.
		long kickOff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-08-01 20:00:00").getTime();
		// Overwriting serverClockOffset with kick-off minus local now moves getServerNow to the
		// kick-off. It is committed before the schedule is prefetched and before the activity
		// opens.
		app.getSharedPreferences("config", 0).edit().putLong("serverClockOffset", kickOff - System.currentTimeMillis()).commit();
		// Fills the schedule cache so that the new activity's sport list holds the sample events.
		ArabTvHelper.getInstance(app).prefetchAll();
		open();
		// Rows are told apart by the drawable their background was created from: row 0 is ended,
		// and rows 1 and 2 are live at this clock.
		assertEquals(R.drawable.sport_item_ended_bg, shadowOf(row(R.id.sport_list, 0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.sport_item_live_bg, shadowOf(row(R.id.sport_list, 1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.sport_item_live_bg, shadowOf(row(R.id.sport_list, 2).getBackground()).getCreatedFromResId());
		// Row 1 has no teams and shows a plain title; row 2 shows team names.
		assertEquals("体育频道 24小时直播", text(row(R.id.sport_list, 1), R.id.plain_title));
		assertEquals("广东", text(row(R.id.sport_list, 2), R.id.team1_name));
		click(R.id.sport_list, 0);
		assertEquals(server.base + "/live/sport/1001.m3u8", playing());
	}

	@Test
	public void recycledSportRowDropsTheLogoOfItsEarlierEvent() throws Exception {
		ArabTvHelper.SportEvent withLogo = new ArabTvHelper.SportEvent();
		ArabTvHelper.SportEvent noLogo = new ArabTvHelper.SportEvent();
		withLogo.team1 = noLogo.team1 = "上海";
		withLogo.team2 = noLogo.team2 = "北京";
		withLogo.team1Logo = withLogo.team2Logo = server.base + "/splash.png?recycled";
		// Rows 0 and 2 carry logos and row 1 has none. Binding row 1 into row 0's view tests that
		// the logo requested for row 0 does not land in that view.
		SportAdapter adapter = new SportAdapter(new LinkedList<>(Arrays.asList(withLogo, noLogo, withLogo)), app);
		ListView parent = new ListView(app);
		View recycled = adapter.getView(0, null, parent);
		// Row 1 reuses row 0's view as convertView while row 0's logo may still be downloading.
		adapter.getView(1, recycled, parent);
		// Downloads run one after another, so once the later row shows its logo the earlier one has ended.
		ImageView later = (ImageView) adapter.getView(2, null, parent).findViewById(R.id.team1_logo);
		// Waits up to ten seconds for the third row's logo; by then, as the comment above says,
		// row 0's download has ended as well.
		assertTrue(Start.idleUntil(() -> later.getDrawable() != null, 10000));
		// The reused view now belongs to the event without a logo, so it must hold no drawable.
		assertNull(((ImageView) recycled.findViewById(R.id.team1_logo)).getDrawable());
	}

	@Test
	public void helpOpensAndBackClosesIt() {
		open();
		main.findViewById(R.id.btn_help).performClick();
		// Under Robolectric, clicking help only records the intent; the next lines build the
		// activity from it by hand.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Help.class.getName(), intent.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		// The WebView's shadow records the last URL loaded, which must be the bundled help page.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		// onKeyDown is called directly with a back key-down event, and the activity must be
		// finishing afterwards.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());
	}

	@Test
	public void languageButtonTurnsTheTextsEnglishAndBack() {
		open();
		assertEquals("会员", button(R.id.btn_member));
		// The language button switches the button texts in place, without recreating the activity.
		main.findViewById(R.id.btn_language).performClick();
		assertEquals("Member", button(R.id.btn_member));
		assertEquals("Help", button(R.id.btn_help));
		// L(chinese, english) picks by the current language, so after the switch it returns its
		// second argument.
		assertEquals("Member login", main.L("会员登录", "Member login"));
		main.findViewById(R.id.btn_language).performClick();
		assertEquals("会员", button(R.id.btn_member));
	}

	@Test
	public void vipBadgeAndLanguageRules() {
		// Case does not matter, and VIP may come first or last in the group name: both VIP体育 and
		// svip show a badge. A null group shows none.
		assertTrue(MainActivity.shouldShowVipBadge("VIP体育"));
		assertTrue(MainActivity.shouldShowVipBadge("svip"));
		assertFalse(MainActivity.shouldShowVipBadge("央视"));
		assertFalse(MainActivity.shouldShowVipBadge(null));
		open();
		// Written after open(), so L reads the language preference on each call. A value it does
		// not know, such as fr, gives the Chinese text.
		app.getSharedPreferences("config", 0).edit().putString("language", "fr").commit();
		assertEquals("中", main.L("中", "en"));
	}
}
