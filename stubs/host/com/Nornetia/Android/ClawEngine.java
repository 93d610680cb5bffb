// Stands in for the native engine (libClawApp.so), which is not here: one Robolectric shadow for
// each class whose native methods the Java side calls. Each method is the engine receiving that
// call: it logs the call and its arguments under the tag "ClawEngine" and returns a plain value.
package com.Nornetia.Android;

import android.util.Log;

import com.midara.FacebookVideo.FacebookVideoListener;
import com.midara.GooglePlusOne;
import com.midara.ads_interface.MidaraAdsInterface;
import com.midara.ironsource.IronSource;
import com.midara.unityads.UnityAdsBridge;
import com.norlania.Zendesk;
import com.norlania.advertising.AdvertisingId;
import com.norlania.applovin.AppLovin;
import com.norlania.backup.GlBackup;
import com.norlania.chartboost.ChartboostInterface;
import com.norlania.playhaven.Playhaven;
import com.norlania.tapjoy.TapjoyBridge;
import com.norlania.vungle.Vungle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClawEngine {
	public static final String TAG = "ClawEngine";

	/** Logs one call that reached the engine, e.g. "nativeCreate()" or "OnVideoCompleted(NONE)". */
	static void call(String name, Object... args) {
		List<String> shown = new ArrayList<String>();
		for (Object arg : args) {
			shown.add(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : String.valueOf(arg));
		}
		Log.i(TAG, name + "(" + String.join(", ", shown) + ")");
	}

	@Implements(ClawActivity.class)
	public static class ShadowClawActivity extends ShadowActivity {
		@Implementation protected static void nativeAudioFocusChange(boolean hasFocus) { call("nativeAudioFocusChange", hasFocus); }
		@Implementation protected static int nativeCreate() { call("nativeCreate"); return 1; }
		@Implementation protected static void nativeFinish() { call("nativeFinish"); }
		@Implementation protected static int nativeGetZBufferFlag() { call("nativeGetZBufferFlag"); return 1; }
		@Implementation protected static int nativeGetMultisamplingFlag() { call("nativeGetMultisamplingFlag"); return 0; }
		@Implementation protected static int nativeGetStencilFlag() { call("nativeGetStencilFlag"); return 0; }
		@Implementation protected static void nativeExternalStorageChange(boolean externalAvailable) { call("nativeExternalStorageChange", externalAvailable); }
		@Implementation protected static void nativeSetContext(Object context) { call("nativeSetContext", context.getClass().getName()); }

		/** True (show the download screen) when the expansion file is missing. */
		@Implementation
		protected static boolean nativeDownloader(String mDefaultFilePath, String mMainFileName) {
			call("nativeDownloader", mDefaultFilePath, mMainFileName);
			return !new File(mDefaultFilePath + mMainFileName).exists();
		}
	}

	@Implements(ClawGLSurfaceView.class)
	public static class ShadowClawGLSurfaceView extends ShadowGLSurfaceView {
		@Implementation protected static void nativeInit() { call("nativeInit"); }
		@Implementation protected static void nativeResize(int width, int height) { call("nativeResize", width, height); }
		@Implementation protected static void nativeRender() { call("nativeRender"); }
		@Implementation protected static void nativeKeyEvent(int action, int keyCode) { call("nativeKeyEvent", action, keyCode); }
		@Implementation protected static void nativePause() { call("nativePause"); }
		@Implementation protected static void nativeResume() { call("nativeResume"); }
		@Implementation protected static void nativeAccelerometer(float x, float y, float z) { call("nativeAccelerometer", x, y, z); }
		@Implementation protected static void nativeSensorFusion(float w, float x, float y, float z) { call("nativeSensorFusion", w, x, y, z); }
	}

	@Implements(ClawActivityCommon.class)
	public static class ShadowClawActivityCommon {
		@Implementation protected static void nativeOnText(String text) { call("nativeOnText", text); }
		@Implementation protected static void nativeOnTextNewLine() { call("nativeOnTextNewLine"); }
		@Implementation protected static void nativeFillAndroidFD(FileDescriptor fd, int offset, int length) { call("nativeFillAndroidFD", fd.valid(), offset, length); }
		@Implementation protected static void nativeSetVkbRect(int xPos, int yPos, int width, int height) { call("nativeSetVkbRect", xPos, yPos, width, height); }
	}

	@Implements(FacebookVideoListener.class)
	public static class ShadowFacebookVideoListener {
		@Implementation protected static void giveVideoReward() { call("giveVideoReward"); }
	}

	@Implements(GooglePlusOne.class)
	public static class ShadowGooglePlusOne {
		@Implementation protected static void onGooglePlusOneResult(int result) { call("onGooglePlusOneResult", result); }
	}

	@Implements(MidaraAdsInterface.class)
	public static class ShadowMidaraAdsInterface {
		@Implementation protected void nativeVideoStarted() { call("nativeVideoStarted"); }
		@Implementation protected void nativeVideoFinished(boolean completed) { call("nativeVideoFinished", completed); }
		@Implementation protected void nativeVideoError() { call("nativeVideoError"); }
		@Implementation protected void nativeBannerShown() { call("nativeBannerShown"); }
		@Implementation protected void nativeOnAction() { call("nativeOnAction"); }
		@Implementation protected void nativeOnClose() { call("nativeOnClose"); }
	}

	@Implements(IronSource.class)
	public static class ShadowIronSource {
		@Implementation protected static void offerWallRewardReceived(int credits, int totalCredits, boolean totalCreditsFlag) { call("offerWallRewardReceived", credits, totalCredits, totalCreditsFlag); }
		@Implementation protected static void offerWallShowFail(int errorCode) { call("offerWallShowFail", errorCode); }
		@Implementation protected static void offerWallOpened() { call("offerWallOpened"); }
		@Implementation protected static void offerWallInitSuccess() { call("offerWallInitSuccess"); }
		@Implementation protected static void offerWallInitFail(int errorCode) { call("offerWallInitFail", errorCode); }
		@Implementation protected static void offerWallClosed() { call("offerWallClosed"); }
	}

	@Implements(UnityAdsBridge.class)
	public static class ShadowUnityAdsBridge {
		@Implementation protected static void OnHide() { call("OnHide"); }
		@Implementation protected static void OnShow() { call("OnShow"); }
		@Implementation protected static void OnVideoStarted() { call("OnVideoStarted"); }
		@Implementation protected static void OnVideoCompleted(String rewardItemKey) { call("OnVideoCompleted", rewardItemKey); }
		@Implementation protected static void OnVideoSkipped() { call("OnVideoSkipped"); }
		@Implementation protected static void OnFetchCompleted() { call("OnFetchCompleted"); }
		@Implementation protected static void OnFetchFailed() { call("OnFetchFailed"); }
	}

	@Implements(Zendesk.class)
	public static class ShadowZendesk {
		@Implementation protected static void notifyZendeskClosed() { call("notifyZendeskClosed"); }
	}

	@Implements(AdvertisingId.class)
	public static class ShadowAdvertisingId {
		@Implementation protected static void onAdvertisingIdAcquired(String strAdvertId) { call("onAdvertisingIdAcquired", strAdvertId); }
	}

	@Implements(AppLovin.class)
	public static class ShadowAppLovin {
		@Implementation protected static void notifyAdClicked() { call("notifyAdClicked"); }
		@Implementation protected static void notifyAdDisplayed() { call("notifyAdDisplayed"); }
		@Implementation protected static void notifyAdHidden() { call("notifyAdHidden"); }
		@Implementation protected static void notifyAdFailedToReceive() { call("notifyAdFailedToReceive"); }
		@Implementation protected static void notifyAdReceived() { call("notifyAdReceived"); }
		@Implementation protected static void notifyVideoClicked() { call("notifyVideoClicked"); }
		@Implementation protected static void notifyVideoDisplayed() { call("notifyVideoDisplayed"); }
		@Implementation protected static void notifyVideoHidden() { call("notifyVideoHidden"); }
		@Implementation protected static void notifyVideoFailedToReceive() { call("notifyVideoFailedToReceive"); }
		@Implementation protected static void notifyVideoReceived() { call("notifyVideoReceived"); }
		@Implementation protected static void notifyVideoReward(String amount, String currency) { call("notifyVideoReward", amount, currency); }
	}

	@Implements(GlBackup.class)
	public static class ShadowGlBackup {
		@Implementation protected static void nativeOnRestore(byte[] data) { call("nativeOnRestore", data); }
	}

	@Implements(ChartboostInterface.class)
	public static class ShadowChartboostInterface {
		@Implementation protected static void ClosedCBAd() { call("ClosedCBAd"); }
		@Implementation protected static boolean ShouldDisplayCBAd() { call("ShouldDisplayCBAd"); return true; }
		@Implementation protected static void FailedCBAd() { call("FailedCBAd"); }
		@Implementation protected static void OnRewardedVideoDisplayWillStart() { call("OnRewardedVideoDisplayWillStart"); }
		@Implementation protected static void OnRewardedVideoDisplayFinished() { call("OnRewardedVideoDisplayFinished"); }
		@Implementation protected static void OnRewardedVideoDismissed() { call("OnRewardedVideoDismissed"); }
		@Implementation protected static void OnRewardedVideoCompleted(int type) { call("OnRewardedVideoCompleted", type); }
		@Implementation protected static void OnRewardedVideoCached() { call("OnRewardedVideoCached"); }
		@Implementation protected static void OnRewardedVideoCacheFail() { call("OnRewardedVideoCacheFail"); }
	}

	@Implements(Playhaven.class)
	public static class ShadowPlayhaven {
		@Implementation protected static void DisplayedPHAd(String what) { call("DisplayedPHAd", what); }
		@Implementation protected static void ClosedPHAd(String what) { call("ClosedPHAd", what); }
		@Implementation protected static void FailedPHAd(String what) { call("FailedPHAd", what); }
		@Implementation protected static void MakePurchase(String sku) { call("MakePurchase", sku); }
		@Implementation protected static void UnlockReward(String what, int value) { call("UnlockReward", what, value); }
	}

	@Implements(TapjoyBridge.class)
	public static class ShadowTapjoyBridge {
		@Implementation protected static void nativeOnPointsUpdate(String currencyName, int pointsTotal) { call("nativeOnPointsUpdate", currencyName, pointsTotal); }
		@Implementation protected static void nativeOnPointsEarned(int points) { call("nativeOnPointsEarned", points); }
		@Implementation protected static void nativeOnViewDidOpen(int viewType) { call("nativeOnViewDidOpen", viewType); }
		@Implementation protected static void nativeOnViewDidClose(int viewType) { call("nativeOnViewDidClose", viewType); }
	}

	@Implements(Vungle.class)
	public static class ShadowVungle {
		@Implementation protected static void onAdLoaded() { call("onAdLoaded"); }
		@Implementation protected static void onAdFailedToLoad() { call("onAdFailedToLoad"); }
		@Implementation protected static void onAdError(String msg) { call("onAdError", msg); }
		@Implementation protected static void onAdDisplayed() { call("onAdDisplayed"); }
		@Implementation protected static void onAdViewed(boolean viewed) { call("onAdViewed", viewed); }
		@Implementation protected static void onAdClosed() { call("onAdClosed"); }
	}
}
