/*
 * Connects native code with the MidaraAds SDK. The static entry points take integer source codes
 * and relative paths, turn the paths into absolute paths under the app's files or external
 * directory, and forward them to MidaraAds with ClawActivityCommon.mActivity. A single instance,
 * registered by init, receives MidaraAdsListener callbacks and passes each one to a matching
 * native method. init registers that instance, so it should run before the other calls.
 */
package com.midara.ads_interface;

import com.Nornetia.Android.ClawActivityCommon;
import com.midara.ads.MidaraAds;
import com.midara.ads.MidaraAdsListener;

public class MidaraAdsInterface implements MidaraAdsListener {

	/**
	 * Source codes sent by callers. Any other value means the string is a remote URL and is passed
	 * on unchanged.
	 */
	private static final int ASSETS_SOURCE 	= 1;
	private static final int STORAGE_SOURCE = 2;
	
	/**
	 * Kept in a static field so the listener handed to MidaraAds stays reachable.
	 */
	private static MidaraAdsInterface sInstance = null;

	/**
	 * Each call creates a fresh listener and registers it again, replacing the previous one.
	 */
	public static void init() {
		sInstance = new MidaraAdsInterface();
		MidaraAds.init(sInstance);
	}

	public static void playVideo(String videoUrl, String bannerUrl, int videoSource, int bannerSource) {
		
		// The banner path is resolved here; only the video's source is passed on below, because
		// MidaraAds always loads the interstitial from storage.
		switch (bannerSource) {
		case ASSETS_SOURCE:
			bannerUrl = ClawActivityCommon.mFilesDir.getAbsolutePath() + bannerUrl;
			break;
		case STORAGE_SOURCE:
			bannerUrl = ClawActivityCommon.mExternalDir + bannerUrl;
			break;
		default:
			break;
		}
		
		// For example, videoSource 2 with "/v.mp4" becomes mExternalDir + "/v.mp4" and is played
		// as STORAGE. Source 0 sends "/v.mp4" as a URL.
		switch (videoSource) {
		// Both local codes reach MidaraAds as Source.STORAGE. ASSETS_SOURCE reads from the files
		// directory, not from APK assets.
		case ASSETS_SOURCE:
			videoUrl = ClawActivityCommon.mFilesDir.getAbsolutePath() + videoUrl;
			MidaraAds.playVideo(ClawActivityCommon.mActivity, videoUrl, bannerUrl, MidaraAds.Source.STORAGE);
			break;
		case STORAGE_SOURCE:
			videoUrl = ClawActivityCommon.mExternalDir + videoUrl;
			MidaraAds.playVideo(ClawActivityCommon.mActivity, videoUrl, bannerUrl, MidaraAds.Source.STORAGE);
			break;
		default:
			MidaraAds.playVideo(ClawActivityCommon.mActivity, videoUrl, bannerUrl, MidaraAds.Source.URL);
			break;
		}
	}

	/**
	 * Uses the same path rules as playVideo. The banner is shown from storage for codes 1 and 2
	 * and from a URL otherwise.
	 */
	public static void showBanner(String bannerUrl, int bannerSource) {
		switch (bannerSource) {
		case ASSETS_SOURCE:
			bannerUrl = ClawActivityCommon.mFilesDir.getAbsolutePath() + bannerUrl;
			MidaraAds.showBanner(ClawActivityCommon.mActivity, bannerUrl, MidaraAds.Source.STORAGE);
			break;
		case STORAGE_SOURCE:
			bannerUrl = ClawActivityCommon.mExternalDir + bannerUrl;
			MidaraAds.showBanner(ClawActivityCommon.mActivity, bannerUrl, MidaraAds.Source.STORAGE);
			break;
		default:
			MidaraAds.showBanner(ClawActivityCommon.mActivity, bannerUrl, MidaraAds.Source.URL);
			break;
		}
	}
	
	public static void closeActivePlacement() {
		MidaraAds.closeActivePlacement(ClawActivityCommon.mActivity);
	}

	// JNI callbacks
	private native void nativeVideoStarted();

	/**
	 * Each listener method below only forwards its event here. By JNI naming, these declarations
	 * must match functions the native library provides for this class.
	 */
	private native void nativeVideoFinished(boolean completed);

	private native void nativeVideoError();

	private native void nativeBannerShown();

	private native void nativeOnAction();

	private native void nativeOnClose();

	@Override
	public void onVideoStarted() {
		nativeVideoStarted();
	}

	@Override
	public void onVideoFinished(boolean completed) {
		nativeVideoFinished(completed);
	}

	@Override
	public void onVideoError() {
		nativeVideoError();
	}

	@Override
	public void onBannerShown() {
		nativeBannerShown();
	}

	@Override
	public void onAction() {
		nativeOnAction();
	}

	@Override
	public void onClose() {
		nativeOnClose();
	}
}
