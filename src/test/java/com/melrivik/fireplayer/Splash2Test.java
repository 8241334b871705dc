package com.melrivik.fireplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.melrivik.tvlist.ArabTvHelper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Splash2Test {

	private final Application app = RuntimeEnvironment.getApplication();

	private static Splash2 splash() {
		// setup() takes the activity through create, start and resume, which begins the start-up
		// work.
		return Robolectric.buildActivity(Splash2.class).setup().get();
	}

	@Test
	public void normalStartCachesAndUnpacksThenOpensMain() throws Exception {
		Fixtures.sample();
		splash();
		// Waits up to twenty seconds for Splash2 to start the next activity; the cached files are
		// checked only after it has.
		Intent next = Start.nextActivity(20000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(app.getFilesDir(), "logo.png").length() > 0);
		// The unpacked list must hold a channel from the sample data, here 湖南卫视.
		assertTrue(Splash2.loadFileAsString(app.getFilesDir() + "/tvlist.json").contains("湖南卫视"));
		assertTrue(ArabTvHelper.isCacheValid(app));
	}

	/**
	 * ShadowAlertDialog's latest dialog stays set between the steps of one test, so the caller
	 * passes the dialog already seen and this waits for a different one. The idleUntil result is
	 * ignored; on a timeout, assertNotSame fails instead.
	 */
	private static AlertDialog blockedDialog(AlertDialog before) throws Exception {
		Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 15000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, dialog);
		return dialog;
	}

	@Test
	public void refusedOrUnreachableGateShowsTheMessageAndOkFinishes() throws Exception {
		// A gate that answers allowed false with a message must block start-up and show that
		// message.
		Fixtures.serverWith("startup.json", "{\"allowed\":false,\"message\":\"服务维护中\"}");
		Splash2 refused = splash();
		AlertDialog dialog = blockedDialog(null);
		assertEquals("服务维护中", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK on the blocking dialog must finish the splash.
		assertTrue(Start.idleUntil(refused::isFinishing, 2000));

		// Points the app at a loopback port where nothing is expected to answer, so fetching the
		// gate config fails.
		GetServerUrl.url = "http://127.0.0.1:9/soft";
		splash();
		// A failed fetch shows a fixed retry message rather than a server message, and nothing is
		// started.
		assertEquals("启动配置获取失败，请稍后重试", shadowOf(blockedDialog(dialog)).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void offeredUpdateIsDownloadedAndInstalled() throws Exception {
		Fixtures.serverWith("boxup.txt", "update&2.0&新版本&{base}/app.apk", "app.apk", "APK-2.0");
		Splash2 activity = splash();
		Intent install = Start.nextActivity(15000);
		// The install intent views the downloaded file with the APK MIME type; its data path leads
		// to the saved download.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK-2.0", Splash2.loadFileAsString(install.getData().getPath()));
		assertTrue(Start.idleUntil(activity::isFinishing, 5000));
		// The progress dialog shown during the download is still the latest dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void updateThatCannotBeHadFinishesTheSplash() throws Exception {
		// The offered APK is not on the server, so the download fails; the splash must finish and
		// start nothing.
		Fixtures.serverWith("boxup.txt", "update&2.0&新版本&{base}/missing.apk");
		Splash2 activity = splash();
		assertTrue(Start.idleUntil(activity::isFinishing, 15000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void missingResourcePackageStopsWithTheError() throws Exception {
		// tvlist/tvlist.json is given null, and the resource package is then expected to fail.
		Fixtures.serverWith("tvlist/tvlist.json", null);
		Splash2 activity = splash();
		AlertDialog dialog = blockedDialog(null);
		// The same error is shown in three places: the dialog, a toast and the loading text.
		assertEquals("资源包下载失败", shadowOf(dialog).getMessage().toString());
		assertEquals("资源包下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals("资源包下载失败", ((TextView) activity.findViewById(R.id.loading_text)).getText().toString());
		// No next activity appears within a second, because start-up stops at the error.
		assertNull(Start.nextActivity(1000));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Start.idleUntil(activity::isFinishing, 2000));
	}

	@Test
	public void sportStatusFollowsStartAndEnd() throws Exception {
		ArabTvHelper.SportEvent e = new ArabTvHelper.SportEvent();
		e.startTime = "2026-05-01 20:00:00";
		e.endTime = "2026-05-01 22:00:00";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long start = format.parse(e.startTime).getTime(), end = format.parse(e.endTime).getTime();
		// Status is 2 before the start, 1 from the start up to but not including the end, and 3
		// from the end on.
		assertEquals(2, e.getStatus(start - 1));
		assertEquals(1, e.getStatus(start));
		assertEquals(1, e.getStatus(end - 1));
		assertEquals(3, e.getStatus(end));
		// A start time that cannot be parsed makes the event read as 2, even at the end time.
		e.startTime = "tonight";
		assertEquals(2, e.getStatus(end));
		e.team1 = "A";
		e.team2 = "";
		// hasTeams needs both team names to be non-empty; an empty team2 is enough to fail it.
		assertFalse(e.hasTeams());
		e.team2 = "B";
		assertTrue(e.hasTeams());
	}

	@Test
	public void scheduleCacheIsValidOnlyWhileFresh() throws Exception {
		Fixtures.sample();
		// Nothing is cached before this test's first prefetch.
		assertFalse(ArabTvHelper.isCacheValid(app));
		ArabTvHelper.getInstance(app).prefetchAll();
		assertTrue(ArabTvHelper.isCacheValid(app));
		assertEquals(3, ArabTvHelper.getInstance(app).getEvents().size());
		File cache = new File(app.getFilesDir(), "sports_cache.json");
		JSONObject json = new JSONObject(Splash2.loadFileAsString(cache.getPath()));
		// Making fetchTime one millisecond older than CACHE_MAX_AGE allows turns the cache
		// invalid, so validity is judged from the fetchTime stored in the file.
		json.put("fetchTime", System.currentTimeMillis() - ArabTvHelper.CACHE_MAX_AGE - 1);
		Files.write(cache.toPath(), json.toString().getBytes("UTF-8"));
		assertFalse(ArabTvHelper.isCacheValid(app));
	}
}
