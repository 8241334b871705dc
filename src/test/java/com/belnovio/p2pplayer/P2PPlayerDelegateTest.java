/*
 * Exercises P2PPlayerDelegate against the shared sample server, which Fixtures.sample points the
 * app at. Each address is started with startChannel, then polled until ready, and the resolved URL
 * must equal the log's parsedURL. The tests cover the address schemes, signed query strings,
 * per-address headers, error addresses, and channels that finish out of order.
 */
package com.belnovio.p2pplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrivik.fireplayer.Fixtures;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PPlayerDelegateTest {

	/**
	 * One delegate for each test method, since JUnit builds a new instance per test.
	 */
	private final P2PPlayerDelegate p2p = new P2PPlayerDelegate();
	private String base;

	@Before
	public void setUp() throws Exception {
		// Also points the app at the sample server again, undoing any URL a previous test changed.
		base = Fixtures.sample().base;
	}

	/**
	 * Polls every 20 ms and fails after 10 s. The parsedURL check ties the returned URL to what
	 * the delegate logged for the same address.
	 */
	private String resolve(String url) throws InterruptedException {
		p2p.startChannel(url);
		long deadline = System.currentTimeMillis() + 10000;
		while (!p2p.isP2PUrlReady(url)) {
			assertTrue("never ready: " + url, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		String resolved = p2p.getP2PUrl(url);
		assertEquals(resolved, p2p.getLog(url).optString("parsedURL", null));
		return resolved;
	}

	private static String param(String url, String name) {
		// Group 1 is the value after "name=" up to the next "&". For "a?x=1&k=ab" with name "k" it
		// yields "ab".
		return Tools.GetPattern(url, "[?&]" + name + "=([^&]*)", 1);
	}

	@Test
	public void mgtvAddressesResolveThroughTheSite() throws Exception {
		// Each mgtv scheme maps to its own path under the sample server; mgtv1 and mgtv4 carry
		// only an id, while mgtv2 and mgtv3 name a site page to query.
		assertEquals(base + "/live/mgtv/280.m3u8", resolve("mgtv1://280"));
		assertEquals(base + "/live/mgtv/hunan.m3u8", resolve("mgtv2://" + base + "/site/mgtv2?id=hunan"));
		assertEquals(base + "/live/mgtv3/hunan.m3u8", resolve("mgtv3://" + base + "/site/mgtv3?id=hunan"));
		assertEquals(base + "/live/mgtv4/cctv1.m3u8", resolve("mgtv4://cctv1"));
		// mgtv4 addresses also carry a browser-like User-Agent header.
		assertTrue(p2p.getHttpHeader("mgtv4://cctv1").get("User-Agent").toString().contains("Chrome"));
	}

	@Test
	public void anEarlierChannelsParseLeavesTheLaterChannelAlone() throws Exception {
		// Port 0 lets the system choose a free port. Every reply is held for 500 ms, so this
		// channel finishes after the next one.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			byte[] body = "{\"url\":\"http://old.example/old.m3u8\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		slow.start();
		try {
			p2p.startChannel("mgtv2://http://127.0.0.1:" + slow.getAddress().getPort() + "/");
			assertEquals(base + "/live/mgtv4/cctv1.m3u8", resolve("mgtv4://cctv1"));
			// Waits past the slow reply. The later mgtv4 channel must keep its own URL after the
			// older mgtv2 parse completes.
			Thread.sleep(1000);
			assertEquals(base + "/live/mgtv4/cctv1.m3u8", p2p.getP2PUrl("mgtv4://cctv1"));
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void miguAddressResolvesToTheHcsHost() throws Exception {
		// Unlike the other schemes, this one resolves to a fixed outside host rather than the
		// sample server, with the id in the path.
		assertEquals("http://live.hcs.cmvideo.cn:8088/wd_r2/608807420/index.m3u8?rate=5&cid=238",
				resolve("heworld://608807420"));
		assertEquals("MGPlayer", p2p.getHttpHeader("heworld://1").get("User-Agent"));
	}

	@Test
	public void pptvAddressesAreSignedAndResolved() throws Exception {
		// The trailing "&ytkey" is part of the address the delegate receives.
		String url = resolve("pptv://" + base + "/site/pptv?id=300161&ytkey");
		assertTrue(url, url.startsWith(base + "/live/pptv/300161.m3u8?ip=127.0.0.1&nwtime="));
		// sign must be the MD5 of the salt followed by the nwtime value, so the two query
		// parameters have to match each other.
		assertEquals(Tools.md5("YOUR_SIGN_SALT" + param(url, "nwtime")), param(url, "sign"));

		String url2 = resolve("pptv2://300146");
		String prefix = "http://" + base.substring(7, base.indexOf("/soft")) + "/live/5/30/300146.m3u8?playback=0";
		assertTrue(url2, url2.startsWith(prefix));
		// k must be 32 lowercase hex characters, the shape of an MD5 digest.
		assertTrue(url2, param(url2, "k").matches("[0-9a-f]{32}"));
	}

	@Test
	public void tiantianAddressesFollowTheRedirect() throws Exception {
		String plain = "tiantian://url=" + base + "/site/tiantian&id=cctv5&header=Referer:http://tv.example/";
		String url = resolve(plain);
		assertTrue(url, url.startsWith(base + "/live/tiantian/cctv5.m3u8?tm="));
		// key is the MD5 of tm followed by a suffix that includes the channel id.
		assertEquals(Tools.md5(param(url, "tm") + "_YOUR_USER_KEY_cctv5"), param(url, "key"));
		assertEquals("http://tv.example/", p2p.getHttpHeader(plain).get("Referer"));

		// Addresses under the hd/ and sd/ paths resolve to _hd and _sd streams on the sample
		// server.
		assertEquals(base + "/live/allook/cctv5_hd.m3u8",
				resolve("tiantian://url=http://r.2048tv.com/allook/hd/&id=cctv5"));
		assertEquals(base + "/live/allook/cctv5_sd.m3u8",
				resolve("tiantian://url=http://r.2048tv.com/allook/sd/&id=cctv5"));
	}

	@Test
	public void unusableAddressesEndInErrors() throws Exception {
		assertEquals("error://url=nothistype", resolve("foo://bar"));
		assertEquals("error://url=null", resolve(""));
		assertEquals("error://nourl", resolve("mgtv2://" + base + "/site/mgtv2"));
		assertEquals("error://id=null", resolve("tiantian://url=" + base + "/site/tiantian&x=1"));
	}

	@Test
	public void textUtils2TellsEmptyText() {
		assertTrue(TextUtils2.isEmpty(""));
		assertTrue(TextUtils2.isEmpty(null));
		assertEquals(false, TextUtils2.isEmpty("a"));
	}
}
