/*
 * Opens the crash report screen with a minidump path (type 0) or a stack trace (type 1). It checks
 * that sending posts a multipart form to a local server on port 8765, and that sending, cancelling
 * or pressing back deletes the dump. The upload service is run directly on the test thread, so the
 * request has arrived before send returns.
 */
package com.soltenia.er;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.Nornetia.Android.Host;
import com.midara.freespins.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	File dump = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d.dmp");

	ReportRequest open(int type) throws Exception {
		// A small fake dump is written before each open, so each test can check that it is
		// deleted.
		Files.write(dump.toPath(), "MDMP".getBytes(UTF_8));
		Intent i = new Intent().putExtra("crash_type", type)
				.putExtra(type == 0 ? "minidump_path" : "stack_trace", type == 0 ? dump.getPath() : "at x");
		return Robolectric.buildActivity(ReportRequest.class, i).setup().get();
	}

	String send(int type) throws Exception {
		ReportRequest r = open(type);
		((EditText) r.findViewById(R.id.feedback)).setText("froze");
		r.findViewById(R.id.send).performClick();
		assertTrue(r.isFinishing());
		Intent svc = shadowOf(r).getNextStartedService();
		LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
		// The server is started only around the upload and stopped even if the upload throws.
		HttpServer s = Host.server(8765, "/crash-report", 200, got);
		try {
			Robolectric.buildService(Uploader.class, svc).create().get().onHandleIntent(svc);
		} finally {
			s.stop(0);
		}
		// poll does not wait; it gives null if no request reached the server.
		return got.poll();
	}

	static String field(String name, String value) {
		// Builds one form part after its name: field("crash_type", "0") gives name="crash_type",
		// two CRLFs, 0, CRLF.
		return "name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	@Test
	public void sendUploadsTheReport() throws Exception {
		String body = send(0);
		assertTrue(body.startsWith("POST "));
		assertTrue(body.contains(field("problem_description", "froze")));
		assertTrue(body.contains(field("crash_type", "0")));
		assertTrue(body.contains("name=\"minidump\"; filename=\"d.dmp\"\r\nContent-Type: application/octet-stream\r\n\r\nMDMP\r\n"));
		assertFalse(dump.exists());
		body = send(1);
		assertTrue(body.contains(field("stack_trace", "at x")));
		// open rewrote the dump, but a type 1 report attaches no minidump.
		assertFalse(body.contains("MDMP"));
	}

	@Test
	public void cancelAndBackDeleteTheMinidump() throws Exception {
		ReportRequest r = open(0);
		r.findViewById(R.id.cancel).performClick();
		assertTrue(r.isFinishing());
		assertFalse(dump.exists());
		r = open(0);
		r.onBackPressed();
		assertTrue(r.isFinishing());
		assertFalse(dump.exists());
	}
}
