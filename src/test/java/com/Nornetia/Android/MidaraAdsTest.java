/*
 * Tests the ad activities that MidaraAdsInterface starts from the game screen. up() launches the
 * game, initialises the interface and clears engine calls. started() takes the next activity
 * started for result, checks its request code and builds that activity from the same intent, so
 * the video and banner screens run as the game would open them. Each test ends by comparing the
 * engine callbacks in order.
 */
package com.Nornetia.Android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.midara.ads.*;
import com.midara.ads_interface.MidaraAdsInterface;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MidaraAdsTest {
	ClawActivity a;
	/**
	 * Handed to the video view's listeners as the player they report on.
	 */
	MediaPlayer mp = new MediaPlayer();

	@Before public void up() throws Exception { a = Host.launchGame().get(); MidaraAdsInterface.init(); Host.clearEngineCalls(); }

	<T extends Activity> ActivityController<T> started(Class<T> c, int code) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(code, r.requestCode);
		return Robolectric.buildActivity(c, r.intent).setup();
	}

	ActivityController<MidaraVideoActivity> video() {
		// Video screens are started with request code 2, banners with 1.
		MidaraAdsInterface.playVideo("http://h/v.mp4", "/b.png", 0, 1);
		return started(MidaraVideoActivity.class, 2);
	}

	static ShadowVideoView sv(Activity v) { return shadowOf((VideoView) v.findViewById(R.id.midara_video_view)); }

	static void touch(Activity v, int id) { v.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); }

	static boolean shown(Activity v, int id) { return v.findViewById(id).getVisibility() == View.VISIBLE; }

	static String count(Activity v) { return ((TextView) v.findViewById(R.id.video_counter_text)).getText().toString(); }

	@Test public void videoThenInterstitialTouchActs() throws Exception {
		// The media info gives a 30500 ms duration so the player prepares with that length.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(30500, 0));
		mp.setDataSource("v");
		mp.prepare();
		ActivityController<MidaraVideoActivity> c = video();
		MidaraVideoActivity v = c.get();
		// The relative image path is expanded to a file URI under the app's files folder.
		assertEquals("file://" + ClawActivityCommon.mFilesDir + "/b.png", v.getIntent().getStringExtra("imageUri"));
		sv(v).setDuration(30500);
		sv(v).getOnPreparedListener().onPrepared(mp);
		assertTrue(shown(v, R.id.video_counter));
		// The counter shows whole seconds left: at 30500 ms it reads 30, and after seeking to 1200
		// ms and one idle second, 29300 ms left reads 29.
		assertEquals("30", count(v));
		((VideoView) v.findViewById(R.id.midara_video_view)).seekTo(1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("29", count(v));
		sv(v).getOnCompletionListener().onCompletion(mp);
		// Completion shows the interstitial; touching it finishes the screen, and the log expects
		// an action and a close.
		assertTrue(shown(v, R.id.interstitial));
		touch(v, R.id.interstitial);
		assertTrue(v.isFinishing());
		c.pause().stop().destroy();
		MidaraAdsInterface.showBanner("http://h/b.png", 0);
		MidaraBannerActivity banner = started(MidaraBannerActivity.class, 1).get();
		// Closing the banner finishes it; the final list expects only nativeBannerShown from the
		// banner.
		banner.findViewById(R.id.close_button).performClick();
		assertTrue(banner.isFinishing());
		assertEquals(asList("nativeVideoStarted()", "nativeVideoFinished(true)", "nativeOnAction()", "nativeOnClose()",
				"nativeBannerShown()"), Host.engineCalls());
	}

	@Test public void closePaths() {
		ActivityController<MidaraVideoActivity> c = video();
		MidaraVideoActivity v = c.get();
		// Closing the video early shows the interstitial instead of finishing and reports
		// nativeVideoFinished(false); the back press then finishes it.
		v.findViewById(R.id.close_button).performClick();
		assertTrue(shown(v, R.id.interstitial));
		assertFalse(v.isFinishing());
		v.onBackPressed();
		assertTrue(v.isFinishing());
		c.pause().stop().destroy();
		assertEquals(asList("nativeVideoFinished(false)", "nativeOnClose()"), Host.engineCalls());

		Host.clearEngineCalls();
		v = video().get();
		// A player error finishes the screen and reports nativeVideoError, and losing window focus
		// also finishes it without any logged call.
		sv(v).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(v.isFinishing());
		v = video().get();
		v.onWindowFocusChanged(false);
		assertTrue(v.isFinishing());

		MidaraAdsInterface.showBanner("/b.png", 2);
		ActivityController<MidaraBannerActivity> b = started(MidaraBannerActivity.class, 1);
		// With 2 as the second argument, the banner image resolves under the external directory
		// instead.
		assertEquals("file://" + ClawActivityCommon.mExternalDir + "/b.png", b.get().getIntent().getData().toString());
		b.get().onBackPressed();
		assertTrue(b.get().isFinishing());
		b.pause().stop();
		// The expected log holds one nativeOnClose for this banner and nothing for the late touch
		// on its image.
		touch(b.get(), R.id.midara_banner_img);
		b.destroy();
		assertEquals(asList("nativeVideoError()", "nativeBannerShown()", "nativeOnClose()"), Host.engineCalls());
	}
}
