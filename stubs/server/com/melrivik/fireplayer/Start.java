package com.melrivik.fireplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivik.tvlist.ArabTvHelper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: not a test. Runs the stand-in server over stubs/sample, then the app under
 * Robolectric from Splash2 to MainActivity, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Idles the main looper, letting time pass, until done says so or timeoutMs passes. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return true;
	}

	/** Idles until the app starts an activity; its intent, or null after timeoutMs. */
	public static Intent nextActivity(long timeoutMs) throws InterruptedException {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				timeoutMs);
		return next[0];
	}

	private static String text(View row, int id) {
		View view = row.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
	}

	private static void printRows(String title, ListView list, int... ids) {
		System.out.println("== " + title);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder("  ");
			for (int id : ids) {
				String t = text(row, id);
				if (t.length() > 0) {
					line.append(t).append("  ");
				}
			}
			System.out.println(line.toString().replaceAll("\\s+$", ""));
		}
	}

	@Test
	public void run() throws Exception {
		StandInServer.start(new File("stubs/sample"));
		Robolectric.buildActivity(Splash2.class).setup();
		Intent next = nextActivity(30000);
		if (next == null) {
			throw new AssertionError("Splash2 did not open the main screen");
		}
		System.out.println("Splash2 started " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView channels = (ListView) main.findViewById(R.id.channel_list);
		printRows("Channels", channels, R.id.text, R.id.fav_icon, R.id.vip_badge);
		channels.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		printRows("Sources of the first channel", (ListView) main.findViewById(R.id.source_list), R.id.text);
		System.out.println("Playing: " + ((TextView) main.findViewById(R.id.now_playing)).getText());
		ListView sports = (ListView) main.findViewById(R.id.sport_list);
		System.out.println("== Sports");
		long now = AppResourceManager.getServerNow(main);
		String[] status = { "", "LIVE", "UPCOMING", "ENDED" };
		for (int i = 0; i < sports.getAdapter().getCount(); i++) {
			ArabTvHelper.SportEvent e = (ArabTvHelper.SportEvent) sports.getAdapter().getItem(i);
			View row = sports.getAdapter().getView(i, null, sports);
			String name = e.hasTeams() ? text(row, R.id.team1_name) + " vs " + text(row, R.id.team2_name)
					: text(row, R.id.plain_title);
			System.out.println("  " + text(row, R.id.sport_time) + "  " + text(row, R.id.sport_league) + "  "
					+ name + "  " + status[e.getStatus(now)] + ("VIP".equals(text(row, R.id.sport_vip_badge)) ? "  VIP" : ""));
		}
	}
}
