package com.midara.ads;

/**
 * Receiver of the events of the video and banner activities (set with MidaraAds.init).
 */
public interface MidaraAdsListener
{
	void onVideoStarted();
	void onVideoFinished(boolean completed);
	void onVideoError();
	void onBannerShown();
	void onAction();
	void onClose();
}
