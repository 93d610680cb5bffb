/*
 * Checks the bridges between the game and the Chartboost, Kontagent, PlayHaven, Tapjoy and Vungle
 * SDK classes. Each test launches the game and clears the SDK class's recorded calls or events and
 * the engine call log. It then drives the bridge and compares both lists in order. The SDK classes
 * expose these lists and values through public static fields, so they are cleared before use or
 * entries from earlier tests would remain.
 */
package com.Nornetia.Android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.kontagent.Kontagent;
import com.norlania.chartboost.ChartboostInterface;
import com.norlania.kontagent.KontagentAnalytics;
import com.norlania.playhaven.Playhaven;
import com.norlania.tapjoy.TapjoyBridge;
import com.norlania.vungle.Vungle;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView.DismissType;
import com.tapjoy.Tapjoy;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorlaniaAdsTest {
	@Test
	public void chartboost() throws Exception {
		Host.launchGame();
		// The calls are cleared before initialize, so the setup calls from startWithAppId through
		// onStart appear in the list below.
		Chartboost.calls.clear();
		ChartboostInterface.initialize("id", "sig");
		Host.clearEngineCalls();
		// Preloading caches the default rewarded video. It is available once and no longer after
		// being shown, while the engine hears cached, display start, completed, dismissed and
		// display finished.
		ChartboostInterface.preloadVideo();
		assertTrue(ChartboostInterface.videoAvailable());
		ChartboostInterface.showVideo();
		assertFalse(ChartboostInterface.videoAvailable());
		ChartboostInterface.onResume();
		ChartboostInterface.onPause();
		ChartboostInterface.onBackPressed();
		assertEquals(asList("startWithAppId id", "setDelegate", "setLoggingLevel ALL", "onCreate", "onStart",
				"cacheRewardedVideo Default", "hasRewardedVideo Default: true", "showRewardedVideo Default",
				"hasRewardedVideo Default: false", "onResume", "onPause", "onBackPressed"), Chartboost.calls);
		assertEquals(asList("OnRewardedVideoCached()", "OnRewardedVideoDisplayWillStart()", "OnRewardedVideoCompleted(1)",
				"OnRewardedVideoDismissed()", "OnRewardedVideoDisplayFinished()"), Host.engineCalls());
	}

	@Test
	public void chartboostInterstitialShowsOnlyAfterTheEngineAgrees() throws Exception {
		Host.launchGame();
		ChartboostInterface.initialize("id", "sig");
		// Here the SDK calls are cleared after initialize, so only the interstitial calls are
		// compared.
		Chartboost.calls.clear();
		Host.clearEngineCalls();
		// The engine is asked ShouldDisplayCBAd before the interstitial shows; the click and load
		// failure below add to the ClosedCBAd and FailedCBAd entries.
		ChartboostInterface.requestAd();
		assertEquals(asList("showInterstitial Default", "interstitial shown Default"), Chartboost.calls);
		Chartboost.delegate.didClickInterstitial("Default");
		Chartboost.delegate.didFailToLoadInterstitial("Default", null);
		assertEquals(asList("ShouldDisplayCBAd()", "ClosedCBAd()", "ClosedCBAd()", "ClosedCBAd()", "FailedCBAd()"),
				Host.engineCalls());
	}

	@Test
	public void kontagent() throws Exception {
		Host.launchGame();
		Kontagent.events.clear();
		// Passing true is expected to start the session in test mode, with debug still on after it
		// stops.
		KontagentAnalytics.startSession("key", true);
		assertEquals("test", Kontagent.mode);
		assertTrue(Kontagent.sessionStarted);
		// With null as the second argument, the device event carries only v_maj=7.
		KontagentAnalytics.sendDeviceInfo("7", null);
		// The values go to st1, st3, data, v and l, and the null second argument adds no field.
		KontagentAnalytics.logEvent("a", null, "c", "sub", 1500, 3, "{}");
		KontagentAnalytics.trackRevenue(499, "USD", null);
		KontagentAnalytics.changeMaxQueueSize(50, "key");
		KontagentAnalytics.stopSession();
		assertFalse(Kontagent.sessionStarted);
		assertTrue(Kontagent.debug);
		assertEquals(50, (int) Kontagent.maxQueueSizes.get("key"));
		assertEquals(asList("applicationAdded", "deviceInformation {v_maj=7}",
				"sub {st1=a, st3=c, data={}, v=1500, l=3}", "revenue 499 {tu=USD}"), Kontagent.events);
	}

	/**
	 * By reflection, removes the private static ph instance from the activity's listeners and sets
	 * the private static enabled flag to true before initialize.
	 */
	static ClawActivity phInit() throws Exception {
		ClawActivity a = Host.launchGame().get();
		Field f = Playhaven.class.getDeclaredField("ph");
		f.setAccessible(true);
		ClawActivityCommon.RemoveListener((ClawActivityListener) f.get(null));
		f = Playhaven.class.getDeclaredField("enabled");
		f.setAccessible(true);
		f.set(null, true);
		Playhaven.initialize("k", "s");
		Host.clearEngineCalls();
		return a;
	}

	static Intent dismiss(DismissType t, Bundle data) {
		// Builds the result a closed placement returns: the tag p, the dismiss type and an
		// optional data bundle.
		return new Intent().putExtra("placementTag", "p").putExtra("dismissType", t).putExtra("data", data);
	}

	@Test
	public void playhaven() throws Exception {
		ClawActivity a = phInit();
		PlayHaven.events.clear();
		Playhaven.reportopen();
		Playhaven.placement("p", false);
		// Placement p starts the full-screen view for a result, which the test answers with a
		// purchase dismissal.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FullScreen.class.getName(), r.intent.getComponent().getClassName());
		Bundle b = new Bundle();
		b.putParcelableArrayList("data.purchase", new ArrayList<>(asList(new Purchase("sku"))));
		shadowOf(a).receiveResult(r.intent, -1, dismiss(DismissType.Purchase, b));
		// After the purchase result reaches the engine as MakePurchase(sku), this call records it
		// as Bought.
		Playhaven.purchaseResultCompleted();
		Playhaven.reportclose();
		// A second placement, q, starts no activity at this point.
		Playhaven.placement("q", false);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(asList("DisplayedPHAd(p)", "MakePurchase(sku)", "ClosedPHAd(p)"), Host.engineCalls());
		assertEquals(asList("open", "purchase sku Bought"), PlayHaven.events);
		assertEquals("k", PlayHaven.token);
	}

	@Test
	public void playhavenDismissTypes() throws Exception {
		ClawActivity a = phInit();
		Playhaven.placement("p", false);
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		Host.clearEngineCalls();
		Bundle b = new Bundle();
		b.putParcelableArrayList("data.reward", new ArrayList<>(asList(new Reward("gold", 5))));
		// Each dismiss type is sent once, and only Reward carries data. The expected log has a
		// close for each, plus UnlockReward(gold, 5) after the reward and one FailedPHAd(p).
		for (DismissType t : DismissType.values()) {
			shadowOf(a).receiveResult(i, -1, dismiss(t, t == DismissType.Reward ? b : null));
		}
		// Sent straight to onActivityResult with request code 5; the log is expected to end with
		// one more close.
		shadowOf(a).callOnActivityResult(5, -1, dismiss(DismissType.NoThanks, null));
		String c = "ClosedPHAd(p)";
		assertEquals(asList(c, "UnlockReward(gold, 5)", c, "FailedPHAd(p)", c, c, c, c, c), Host.engineCalls());
	}

	@Test
	public void tapjoy() throws Exception {
		ClawActivity a = Host.launchGame().get();
		// The push payload is read from the activity intent, and checking twice still lists it
		// once.
		a.setIntent(new Intent().putExtra("com.tapjoy.PUSH_PAYLOAD", "p"));
		TapjoyBridge.checkForPush(a);
		TapjoyBridge.checkForPush(a);
		assertArrayEquals(new String[] {"p"}, TapjoyBridge.listPushes());
		TapjoyBridge.removePayload("p");
		assertEquals(0, TapjoyBridge.listPushes().length);
		Tapjoy.calls.clear();
		// With the balance reset to 0, the log expects one point earned and a balance update of 1
		// coins.
		Tapjoy.balance = 0;
		Host.clearEngineCalls();
		TapjoyBridge.initialize("app", "snd");
		TapjoyBridge.showOffers();
		TapjoyBridge.checkPoints();
		TapjoyBridge.reportActionComplete("act");
		TapjoyBridge.onSessionStart();
		TapjoyBridge.onSessionStop();
		TapjoyBridge.enablePushNotifications();
		// 199 is sent as $1.99, or 1990000 micros, in the purchase JSON checked below.
		TapjoyBridge.trackRevenue(199, "gem");
		assertEquals(asList("nativeOnViewDidOpen(0)", "nativeOnPointsEarned(1)", "nativeOnViewDidClose(0)",
				"nativeOnPointsUpdate(coins, 1)"), Host.engineCalls());
		List<String> c = Tapjoy.calls;
		assertEquals(asList("connect app {TJC_OPTION_ENABLE_LOGGING=false}", "setEarnedCurrencyListener",
				"setTapjoyViewListener", "showOffers", "getCurrencyBalance: 1", "actionComplete act", "onActivityStart",
				"onActivityStop", "setPushNotificationDisabled false", "setGcmSender snd"), c.subList(0, 10));
		// The eleventh call, the revenue record, is matched by substring, and the call itself is
		// the failure message so a mismatch shows it.
		assertTrue(c.get(10), c.get(10).contains("\"price\":\"$1.99\",\"price_amount_micros\":1990000,"));
	}

	@Test
	public void vungle() throws Exception {
		Host.launchGame();
		Host.clearEngineCalls();
		VunglePub.calls.clear();
		Vungle.initialize("app", true);
		// The looper is idled so posted callbacks such as onAdLoaded arrive before availability is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Vungle.isAdAvailable());
		Vungle.setUserId("u");
		// Showing the ad passes the user id and incentivized true, and the engine hears displayed,
		// viewed(true) and closed.
		Vungle.showAd();
		Vungle.onPause();
		Vungle.onResume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("onAdLoaded()", "onAdDisplayed()", "onAdViewed(true)", "onAdClosed()"),
				Host.engineCalls());
		assertEquals(asList("init app", "setEventListeners", "playAd incentivized true user u", "onPause", "onResume"),
				VunglePub.calls);
	}
}
