/*
 * Exercises HA's HTTP request helper and device info against a local HttpServer. The server echoes
 * each request as method, URI, the X-K header and body. It answers 500 for requests containing
 * "bad" and 201 otherwise, and holds requests containing "stall" on the hold latch until down()
 * releases it. Tests compare the status and body pairs HA returns, where "404" with an empty body
 * marks a failed, aborted or timed-out request.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;

import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.midara.analytics.HA;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class HATest {
	HttpServer srv;
	String host;
	CountDownLatch hold = new CountDownLatch(1);
	ClawActivity a;

	@Before public void up() throws Exception {
		a = Host.launchGame().get();
		// Port 0 lets the system pick a free port, which is read back into host below.
		srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a stalled handler wait without blocking later requests.
		srv.setExecutor(Executors.newCachedThreadPool());
		srv.createContext("/", x -> {
			String q = x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("X-K")
					+ " " + new String(x.getRequestBody().readAllBytes());
			// The wait is capped at 30 seconds, longer than the client timeout measured in
			// failuresAndTimeoutGive404.
			try { if (q.contains("stall")) hold.await(30, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			byte[] b = q.getBytes();
			x.sendResponseHeaders(q.contains("bad") ? 500 : 201, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		srv.start();
		host = "127.0.0.1:" + srv.getAddress().getPort();
		HA.fillDeviceInfo();
	}

	/**
	 * The latch is released first so a stalled handler stops waiting before the server is stopped.
	 */
	@After public void down() { hold.countDown(); srv.stop(0); }

	String[] req(String path, String[] params, byte[] body) {
		// Passes "http" as the scheme so the plain local server can answer; params are flat name
		// and value pairs.
		return HA.doHttpsRequest(host, path, "http", params, new String[] { "X-K", "v" }, body);
	}

	@Test public void requestsAndStatus() throws Exception {
		// Without a body the request is a GET with the query encoded, the space in "1 2" becoming
		// %20.
		assertArrayEquals(new String[] { "201", "GET /a/b?p=1%202&q=3 v " }, req("a/b", new String[] { "p", "1 2", "q", "3" }, null));
		String body = "a" + "\u00fc".repeat(100);
		// With a body the request becomes a POST; 100 copies of ü check that the UTF-8 bytes
		// arrive whole.
		assertArrayEquals(new String[] { "201", "POST /c v " + body }, req("c", new String[0], body.getBytes("UTF-8")));
		assertEquals(2, HA.connectionStatus());

		Future<String[]> f = Executors.newSingleThreadExecutor().submit(() -> req("stall", new String[0], null));
		Thread.sleep(500);
		// terminateAll aborts the request still held by the server, which then returns the failure
		// pair.
		HA.terminateAll();
		assertArrayEquals(new String[] { "404", "" }, f.get(5, TimeUnit.SECONDS));
	}

	@Test public void fifteenDeviceFields() throws Exception {
		String[] f = HA.fillDeviceInfo();
		assertEquals(15, f.length);
		assertEquals("1.0", f[0]);
		assertEquals(Build.VERSION.RELEASE, f[1]);
		assertEquals(Build.MANUFACTURER, f[2]);
		assertEquals(Build.MODEL, f[3]);
		assertEquals("", f[5]);
		assertEquals(Locale.getDefault().getLanguage(), f[6]);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(a).getId(), f[7]);
		assertEquals(Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID), f[8]);
		assertEquals(36, f[9].length());
		assertEquals(a.getResources().getDisplayMetrics().widthPixels + "", f[10]);
		assertEquals(a.getResources().getDisplayMetrics().heightPixels + "", f[11]);
		assertEquals("phone", f[12]);
		assertEquals("com.midara.freespins", f[13]);
		assertTrue(Integer.parseInt(f[14]) >= 0);
	}

	@Test public void failuresAndTimeoutGive404() {
		String[] nf = { "404", "" };
		assertArrayEquals(new String[] { "500", "GET /bad v " }, req("bad", new String[0], null));
		// A parameter array of odd length also gives the failure pair.
		assertArrayEquals(nf, req("x", new String[] { "odd" }, null));
		long t = System.nanoTime();
		assertArrayEquals(nf, req("stall", new String[0], null));
		t = (System.nanoTime() - t) / 1000000;
		// The stalled call must give up after more than 9 and less than 20 seconds.
		assertTrue(t > 9000 && t < 20000);
		srv.stop(0);
		// With the server stopped the connection fails, again giving 404 and an empty body.
		assertArrayEquals(nf, req("x", new String[0], null));
	}
}
