/*
 * Drives the expansion-file download screen of ClawActivity through the downloader client
 * messenger and checks what the views show and which requests reach the service. open() launches
 * the activity through Host.launch(), takes the messenger from the second started service intent,
 * and wraps it in a client proxy. It then connects a service stub that records each request in
 * got. Every state or progress message is followed by idle() so the main looper handles it before
 * any view is read. after() condenses the visible view state into a short code, so each state
 * change needs only one assertion.
 */
package com.Nornetia.Android;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.*;
import com.midara.freespins.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
	ClawActivity a;
	Intent connect;
	IDownloaderClient service;
	List<String> got = new ArrayList<String>();

	void open() {
		a = Host.launch().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The first started service is skipped; only the second one's intent is expected to carry
		// the client messenger extra.
		app.getNextStartedService();
		connect = app.getNextStartedService();
		// Messages sent through this proxy arrive at the activity's messenger as if they came from
		// the download service.
		service = DownloaderClientMarshaller.CreateProxy((Messenger) connect.getParcelableExtra(DownloaderClientMarshaller.EXTRA_MESSENGER));
		// Each method of the connected stub appends a word to got in call order; onClientUpdated
		// yields "client", the first entry checked later.
		service.onServiceConnected(DownloaderServiceMarshaller.CreateStub(new IDownloaderService() {
			public void requestPauseDownload() { got.add("pause"); }
			public void requestContinueDownload() { got.add("continue"); }
			public void setDownloadFlags(int flags) { got.add("flags " + flags); }
			public void onClientUpdated(Messenger m) { got.add("client"); }
		}));
	}

	/**
	 * Messenger messages are handled on the main looper, so nothing sent through the proxy shows
	 * in the views until the looper is idled.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	boolean shown(int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

	void click(int id) { a.findViewById(id).performClick(); idle(); }

	String after(int state) {
		service.onDownloadStateChanged(state);
		idle();
		return (shown(R.id.dl_dashboard) ? "D" : "") + (shown(R.id.dl_approve_cellular) ? "C" : "") + (shown(R.id.dl_error_text) ? "E" : "")
				+ (((ProgressBar) a.findViewById(R.id.dl_progress_bar)).isIndeterminate() ? "I" : "") + text(R.id.dl_pause_button);
	}

	@Test
	public void followsTheServiceAndSwapsInTheGame() {
		open();
		// Puts the screen into the downloading state before any progress arrives.
		after(STATE_DOWNLOADING);
		// 3 GiB overflows an int: bar max and progress are byte counts >> 8, the percent uses the longs
		service.onDownloadProgress(new DownloadProgressInfo(3L << 30, 768L << 20, 65000, 1.5f));
		idle();
		ProgressBar pb = a.findViewById(R.id.dl_progress_bar);
		// 3 << 30 bytes shifted right by 8 is 3 << 22 (12582912), and 768 << 20 shifted right by 8
		// is 3 << 20 (3145728), which is a quarter of it and so gives 25%.
		assertEquals(3 << 22, pb.getMax());
		assertEquals(3 << 20, pb.getProgress());
		assertEquals("25%", text(R.id.dl_progress_percent));
		assertEquals("768.00MB / 3072.00MB", text(R.id.dl_progress_fraction));
		// 1.5f is the current speed, shown with two decimals; 65000 ms of time remaining is 65
		// seconds, shown as 1:05.
		assertEquals("1.50 KB/s", text(R.id.dl_average_speed));
		assertEquals("Time remaining: 1:05", text(R.id.dl_time_remaining));

		// The button toggles: the first click sends pause and relabels it Resume, and the second
		// sends continue and restores Pause.
		click(R.id.dl_pause_button);
		assertEquals("Resume", text(R.id.dl_pause_button));
		click(R.id.dl_pause_button);
		assertEquals("Pause", text(R.id.dl_pause_button));
		after(STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		// Approving cellular hides the approval panel; the list below expects it to send flags 1
		// and then continue.
		click(R.id.dl_resume_over_cellular);
		assertFalse(shown(R.id.dl_approve_cellular));
		assertEquals(asList("client", "pause", "continue", "flags 1", "continue"), got);
		click(R.id.dl_wifi_settings_button);
		// The started activity is read from the shadow's queue of started activities.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		// On completion the activity is expected to initialise the game and put a
		// ClawGLSurfaceView as the first child of the shared layout.
		service.onDownloadStateChanged(STATE_COMPLETED);
		idle();
		assertTrue(ClawActivity.mInitialized);
		assertTrue(ClawActivityCommon.mLayout.getChildAt(0) instanceof ClawGLSurfaceView);
	}

	@Test
	public void statesSetTheViews() {
		open();
		// A cellular-permission pause shows only the approval panel with Resume, and a failed URL
		// fetch shows dashboard, error and an indeterminate bar. A roaming pause shows dashboard
		// and error without I.
		assertEquals("DIPause", after(STATE_CONNECTING));
		assertEquals("CResume", after(STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION));
		assertEquals("DPause", after(STATE_DOWNLOADING));
		assertEquals("DEIResume", after(STATE_FAILED_FETCHING_URL));
		assertEquals("DEResume", after(STATE_PAUSED_ROAMING));
		// Clicking Resume while the error text shows is expected to hide it.
		click(R.id.dl_pause_button);
		assertFalse(shown(R.id.dl_error_text));
	}

	@Test
	public void theLicenceRefusalEndsTheApp() throws Exception {
		open();
		// Host.exitStatus catches System.exit and returns -1 when no exit happened, so 0 means
		// starting the downloader service on the connect intent made the app exit with status 0.
		assertEquals(0, Host.exitStatus(() -> {
			Robolectric.buildService(ClawDownloaderService.class, connect).create().startCommand(0, 0);
			idle();
			return null;
		}));
		// After that exit the dashboard is hidden and the game was never initialised.
		assertFalse(shown(R.id.dl_dashboard));
		assertFalse(ClawActivity.mInitialized);
	}
}
