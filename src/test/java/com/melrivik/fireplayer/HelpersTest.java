/*
 * Unit tests for helper classes: brightness and volume steps, weighted random values, JSON reads
 * with fallbacks, zip extraction, update info, Splash2's static helpers, the custom toast and the
 * X animation. Zip archives are built on the fly: one with GBK-encoded entry names and one with
 * standard zip4j encryption. Tests that change static state put it back, or point the app at the
 * sample server again.
 */
package com.melrivik.fireplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String read(File file) throws Exception {
		return Splash2.loadFileAsString(file.getPath());
	}

	/** A plain zip whose entry names are written in GBK. */
	private static File gbkZip(String... namesAndTexts) throws Exception {
		File zip = File.createTempFile("gbk", ".zip");
		// Entry names go out in GBK while contents are UTF-8, so a correct unzip needs to decode
		// the names in GBK.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return zip;
	}

	private static File encryptedZip(String password) throws Exception {
		File dir = Files.createTempDirectory("src").toFile();
		File text = new File(dir, "tvlist.json");
		Files.write(text.toPath(), "{\"channels\":[]}".getBytes("UTF-8"));
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		// Standard zip encryption, so only the matching password opens tvlist.json.
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(password);
		ArrayList<File> files = new ArrayList<File>();
		files.add(text);
		File zip = new File(dir, "package.zip");
		new ZipFile(zip).addFiles(files, parameters);
		return zip;
	}

	@Test
	public void utilBrightnessStepsWithinRangeAndVolume() {
		Activity activity = Robolectric.buildActivity(Help.class).setup().get();
		ContentResolver resolver = activity.getContentResolver();
		// Brightness moves in steps of 15 out of 255: 100 becomes 115, then 130, and three steps
		// down give 85.
		Util.saveBrightness(resolver, 100);
		assertEquals(100, Util.getCurrentLight(activity));
		Util.addLight(activity);
		assertEquals(115 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		Util.addLight(activity);
		assertEquals(130 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-5);
		Util.minusLight(activity);
		Util.minusLight(activity);
		Util.minusLight(activity);
		assertEquals(85 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-5);
		// Twelve steps from 85 would reach 265, so the value stops at 255, which is 1.0.
		for (int i = 0; i < 12; i++) {
			Util.addLight(activity);
		}
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		// Eighteen steps down from 255 would go below zero, so the value stops at 0.
		for (int i = 0; i < 18; i++) {
			Util.minusLight(activity);
		}
		assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 1e-6);

		Util.seekTo(activity, 3);
		int[] volume = Util.getCurrentVolumInfo(activity);
		assertTrue(volume[0] >= 3);
		// The second element is the level just set; the first only needs to be at least 3.
		assertEquals(3, volume[1]);
	}

	@Test
	public void mathRandomFollowsItsRates() {
		try {
			// rate0 and rate1 are static. Setting one to 1 makes the result certain, and the
			// finally block restores 0.7 and 0.3 for other tests.
			MathRandom.rate0 = 1;
			MathRandom.rate1 = 0;
			for (int i = 0; i < 20; i++) {
				assertEquals(0, new MathRandom().PercentageRandom());
			}
			MathRandom.rate0 = 0;
			MathRandom.rate1 = 1;
			for (int i = 0; i < 20; i++) {
				assertEquals(1, new MathRandom().PercentageRandom());
			}
		} finally {
			MathRandom.rate0 = 0.7;
			MathRandom.rate1 = 0.3;
		}
	}

	@Test
	public void jsonUtilsReadValuesAndFallBack() throws Exception {
		String text = "{\"s\":\"x\",\"i\":3.9,\"l\":12345678901,\"d\":\"1.5\",\"b\":true,\"a\":[\"p\",\"q\"],\"o\":{\"k\":1}}";
		JSONObject json = new JSONObject(text);
		assertEquals("x", JSONUtils.getString(json, "s", "-"));
		// Missing keys and a null object give the fallback rather than throwing.
		assertEquals("-", JSONUtils.getString(json, " ", "-"));
		assertEquals("-", JSONUtils.getString((JSONObject) null, "s", "-"));
		// 3.9 is truncated to 3, and the text "x" as an int falls back to 7.
		assertEquals(3, JSONUtils.getInt(json, "i", 0));
		assertEquals(7, JSONUtils.getInt(json, "s", 7));
		assertEquals(12345678901L, JSONUtils.getLong(json, "l", 0L));
		// A number stored as the string "1.5" is still read as a double.
		assertEquals(1.5, JSONUtils.getDouble(json, "d", 0.0), 0);
		assertTrue(JSONUtils.getBoolean(json, "b", false));
		assertFalse(JSONUtils.getBoolean(json, "missing", false));
		assertArrayEquals(new String[] { "p", "q" }, JSONUtils.getStringArray(json, "a", null));
		assertEquals(1, JSONUtils.getJSONObject(json, "o", null).getInt("k"));
		assertEquals(2, JSONUtils.getJSONArray(json, "a", null).length());
		// An object under the key asked for as an array gives the fallback, here null.
		assertNull(JSONUtils.getJSONArray(json, "o", null));

		// The String overloads parse the text first; unparseable or empty text gives the fallback.
		assertEquals("x", JSONUtils.getString(text, "s", "-"));
		assertEquals(3, JSONUtils.getInt(text, "i", 0));
		assertEquals(12345678901L, JSONUtils.getLong(text, "l", 0L));
		assertEquals(1.5, JSONUtils.getDouble(text, "d", 0.0), 0);
		assertTrue(JSONUtils.getBoolean(text, "b", false));
		assertEquals("q", JSONUtils.getStringArray(text, "a", null)[1]);
		assertEquals(1, JSONUtils.getJSONObject(text, "o", null).getInt("k"));
		assertEquals(2, JSONUtils.getJSONArray(text, "a", null).length());
		assertEquals("-", JSONUtils.getString("{broken", "s", "-"));
		assertEquals(5, JSONUtils.getInt("", "i", 5));
	}

	@Test
	public void zipUtilUnpacksGbkAndEncryptedArchivesAndRefusesTraversal() throws Exception {
		File out = Files.createTempDirectory("out").toFile();
		// The GBK name must come out unchanged on disk.
		ZipUtil.unzip(gbkZip("节目表.txt", "CCTV"), out.getPath(), null);
		assertEquals("CCTV", read(new File(out, "节目表.txt")));

		ZipUtil.unzip(encryptedZip("pw-1"), out.getPath(), "pw-1");
		assertEquals("{\"channels\":[]}", read(new File(out, "tvlist.json")));
		try {
			// A wrong password has to throw ZipException rather than write empty or garbled files.
			ZipUtil.unzip(encryptedZip("pw-1"), Files.createTempDirectory("out").toString(), "wrong");
			fail("opened with the wrong password");
		} catch (ZipException expected) {
		}

		File target = new File(Files.createTempDirectory("base").toFile(), "target");
		target.mkdir();
		try {
			// Neither entry may be written: the harmless ok.txt placed first is missing afterwards
			// too, so the escaping entry is found before anything is extracted.
			ZipUtil.unzip(gbkZip("ok.txt", "ok", "../evil.txt", "evil"), target.getPath(), null);
			fail("extracted an entry outside the target");
		} catch (ZipException expected) {
		}
		assertFalse(new File(target, "ok.txt").exists());
		assertFalse(new File(target.getParentFile(), "evil.txt").exists());
	}

	@Test
	public void updateInfoServiceSplitsBoxup() throws Exception {
		String base = Fixtures.sample().base;
		// Read from the sample server; the download URL is built on that server's base.
		UpdateInfo info = new UpdateInfoService(app).getUpDateInfo();
		assertEquals("1.0", info.getVersion());
		assertEquals("当前版本", info.getDescription());
		assertEquals(base + "/fireplayer.apk", info.getUrl());
		// An unreachable server gives null rather than an exception.
		GetServerUrl.url = "http://127.0.0.1:9/soft";
		assertNull(new UpdateInfoService(app).getUpDateInfo());
	}

	@Test
	public void splash2StaticHelpers() throws Exception {
		// Lowercase 32-character hex digests, including for the empty string.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Splash2.MD5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Splash2.MD5(""));

		File out = Files.createTempDirectory("out").toFile();
		Splash2.unzip(encryptedZip("pw-2"), out.getPath(), "pw-2");
		assertEquals("{\"channels\":[]}", read(new File(out, "tvlist.json")));

		StringBuilder longText = new StringBuilder();
		// About 8890 characters with newlines; the text has to come back exactly, line breaks
		// included.
		for (int i = 0; i < 1000; i++) {
			longText.append("line ").append(i).append('\n');
		}
		assertEquals(longText.toString(), Splash2.loadReaderAsString(new StringReader(longText.toString())));

		// Returns the command's output when it contains the search text, and null when it does
		// not.
		assertEquals("hello world", Splash2.callCmd("echo hello world", "world"));
		assertNull(Splash2.callCmd("echo hello", "absent"));
	}

	@Test
	public void customToastShowsTheMessage() {
		CustomToast.showToast(app, "频道已收藏");
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("频道已收藏", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
		// The message goes into the custom layout's R.id.message view, and the toast lasts
		// LENGTH_LONG.
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
	}

	@Test
	public void valueAnimationMovesXAndNotifiesAtTheEnd() {
		View view = new View(app);
		final boolean[] done = new boolean[1];
		ValueAnimation.ll_animation(view, 0, 120, () -> done[0] = true);
		// The callback must not run while the animation is still going.
		assertFalse(done[0]);
		// Moves the main looper one second forward, which must cover the whole animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(120f, view.getX(), 0f);
		assertTrue(done[0]);
	}
}
