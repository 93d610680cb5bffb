/*
 * Robolectric tests that drive the game's add-on bridges (rewarded video, +1 dialog, offer wall,
 * Unity Ads and advertising id) against a launched ClawActivity. Each test starts from a fresh
 * game launch with the recorded engine calls cleared and acts through a bridge's static API. It
 * then compares Host.engineCalls() with an exact list, so any extra or reordered callback fails.
 * Activity results are delivered by hand through the shadow activity, and the main looper is idled
 * where work is posted.
 */
package com.Nornetia.Android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.midara.FacebookVideo.FacebookVideo;
import com.midara.GooglePlusOne;
import com.midara.freespins.R;
import com.midara.ironsource.IronSource;
import com.midara.unityads.UnityAdsBridge;
import com.norlania.advertising.AdvertisingId;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.*;
import com.unity3d.ads.android.UnityAds;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AddonTest {
	ClawActivity a;

	/**
	 * Clearing after launch drops the startup engine calls, so each expected list holds only the
	 * add-on's own calls.
	 */
	@Before public void up() throws Exception { a = Host.launchGame().get(); Host.clearEngineCalls(); }

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

	static boolean plusOne(boolean close) { return GooglePlusOne.showPlusOneDialog("http://x/", "T", "a\nb", "No", close); }

	/**
	 * Answers the oldest activity still waiting for a result; getNextStartedActivityForResult
	 * removes it from the shadow's queue, so each one can be answered once.
	 */
	void result(int code) {
		ShadowActivity s = shadowOf(a);
		s.receiveResult(s.getNextStartedActivityForResult().intent, code, null);
	}

	@Test public void facebookVideoRewardsOnCompletion() {
		FacebookVideo.loadRewardedVideoAd("k");
		FacebookVideo.preloadVideo();
		assertTrue(FacebookVideo.adAvailable());
		FacebookVideo.showAd();
		assertFalse(FacebookVideo.adAvailable());
		// Only the reward reaches the engine, and it has arrived by the time showAd returns.
		assertEquals(asList("giveVideoReward()"), Host.engineCalls());
	}

	@Test public void plusOneDialogReportsSuccess() {
		GooglePlusOne.release();
		assertTrue(plusOne(true));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("T", text(d, R.id.plus_one_title));
		assertEquals("a\nb", text(d, R.id.plus_one_info));
		assertEquals("No", text(d, R.id.plus_one_cancel_button));
		d.findViewById(R.id.plus_one_button).performClick();
		// A RESULT_OK answer to the +1 activity both dismisses the dialog and reports 1 to the
		// engine.
		result(Activity.RESULT_OK);
		assertTrue(shadowOf(d).hasBeenDismissed());
		assertEquals(asList("onGooglePlusOneResult(1)"), Host.engineCalls());
	}

	/**
	 * The engine gets 2 after the cancel button and one more 2 after both dialogs are cancelled.
	 * It gets 0 when the +1 activity returns RESULT_CANCELED. The final plusOne(true) returning
	 * true shows that result freed the one-dialog slot.
	 */
	@Test public void plusOneOneDialogAtATime() {
		GooglePlusOne.release();
		assertTrue(plusOne(false));
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(plusOne(false));
		assertSame(d, ShadowDialog.getLatestDialog());
		d.findViewById(R.id.plus_one_cancel_button).performClick();
		assertTrue(shadowOf(d).hasBeenDismissed());
		assertTrue(plusOne(false));
		Dialog d2 = ShadowDialog.getLatestDialog();
		d.cancel();
		d2.cancel();
		// Dialog.cancel delivers its cancel handling through a message, so the looper is idled
		// before the next request.
		idle();
		assertTrue(plusOne(true));
		ShadowDialog.getLatestDialog().findViewById(R.id.plus_one_button).performClick();
		result(Activity.RESULT_CANCELED);
		assertTrue(plusOne(true));
		assertEquals(asList("onGooglePlusOneResult(2)", "onGooglePlusOneResult(2)", "onGooglePlusOneResult(0)"), Host.engineCalls());
	}

	@Test public void ironSourceOfferWall() throws Exception {
		IronSource.initialize("key", "");
		Supersonic s = SupersonicFactory.getInstance();
		// Initialisation reads the advertising id and passes it to the SDK as the user id.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(a).getId(), s.userId);
		IronSource.showOfferWall("p");
		IronSource.onPause();
		IronSource.onResume();
		int n = Supersonic.events.size();
		assertEquals(asList("onPause", "onResume"), Supersonic.events.subList(n - 2, n));
		// The SDK's private listener is reached by reflection to fire a show failure directly.
		Field f = Supersonic.class.getDeclaredField("offerwallListener");
		f.setAccessible(true);
		((OfferwallListener) f.get(s)).onOfferwallShowFail(new SupersonicError(7));
		// Showing the offer wall yields init success, opened, a reward of (0, 0, false) and
		// closed; error code 7 comes back unchanged in offerWallShowFail.
		assertEquals(asList("offerWallInitSuccess()", "offerWallOpened()", "offerWallRewardReceived(0, 0, false)",
				"offerWallClosed()", "offerWallShowFail(7)"), Host.engineCalls());
	}

	@Test public void unityAdsShowsWithRewardKey() {
		UnityAdsBridge.initialize("g");
		// Idling lets initialisation finish, so canShow turns true and OnFetchCompleted reaches
		// the engine.
		idle();
		assertTrue(UnityAdsBridge.canShow());
		assertTrue(Host.engineCalls().contains("OnFetchCompleted()"));
		Host.clearEngineCalls();
		UnityAdsBridge.setZoneId("z");
		UnityAdsBridge.setRewardId("gold");
		UnityAdsBridge.showAd();
		// The SDK is shown the zone and reward ids set beforehand, and the reward id comes back in
		// OnVideoCompleted.
		assertEquals("show z gold", UnityAds.events.get(UnityAds.events.size() - 1));
		assertEquals(asList("OnShow()", "OnVideoStarted()", "OnVideoCompleted(gold)", "OnHide()"), Host.engineCalls());
	}

	/**
	 * Called on a bare instance without initialize. A null or empty reward key is reported as
	 * NONE, and a skipped video reports OnVideoSkipped whatever its key.
	 */
	@Test public void unityAdsKeyNoneAndSkip() {
		UnityAdsBridge b = new UnityAdsBridge();
		b.onVideoCompleted(null, false);
		b.onVideoCompleted("", false);
		b.onVideoCompleted("k", true);
		assertEquals(asList("OnVideoCompleted(NONE)", "OnVideoCompleted(NONE)", "OnVideoSkipped()"), Host.engineCalls());
	}

	@Test public void advertisingIdReachesEngine() throws Exception {
		AdvertisingId.QueryAdvertisingId();
		// The id arrives asynchronously, so the test polls up to 200 times at 10 ms (about 2 s),
		// idling the looper each round to deliver the engine call.
		for (int i = 0; i < 200 && Host.engineCalls().isEmpty(); i++) { Thread.sleep(10); idle(); }
		assertEquals(asList("onAdvertisingIdAcquired(" + AdvertisingIdClient.getAdvertisingIdInfo(a).getId() + ")"), Host.engineCalls());
	}
}
