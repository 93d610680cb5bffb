/*
 * Connects the AppLovin SDK to native code by loading, caching and showing interstitial ads and
 * rewarded videos, and by sending checkout, purchase and level events. initialize must run first,
 * because it builds the ad dialog and the incentivized interstitial that the preload, show and
 * close methods use. It also creates the single instance that is registered with
 * ClawActivityCommon for activity results. Each preload stores the loaded ad in a static field and
 * reports to native code, and each show method uses that cached ad or preloads with autoshow when
 * none is cached. After an ad or video is hidden, the next one is preloaded. A successful result
 * for request code 10001 is kept and later used by trackInAppPurchaseEvent.
 */
package com.norlania.applovin;

import android.content.Intent;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovin implements ClawActivityListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "AppLovin";
    
    private static void Log(String msg) {
        Log(msg, false);
    }
    
    /**
     * With DEBUG false, neither overload writes anything, so these calls cost only the string
     * building at each call site.
     */
    private static void Log(String msg, boolean isError) {
        if (DEBUG) {
            if(isError) {
                Log.e(TAG, msg);
            } else {
                Log.i(TAG, msg);
            }
        }
    }
    
    /**
     * Created once by initialize; getInstance returns null before then.
     */
    private static AppLovin s_instance        = null;
    /**
     * Set by the load callbacks and read by showAd and showVideo. Neither show method clears them,
     * so a later show reuses the same ad object until a new load replaces it.
     */
    private static AppLovinAd sCachedAd       = null;
    private static AppLovinAd sCachedVideo    = null;
    private static AppLovinIncentivizedInterstitial sIncentInter = null;
    private static AppLovinInterstitialAdDialog sAdDialog = null;

    /**
     * Holds the last intent from a RESULT_OK activity result with request code 10001. Only the
     * next such result replaces it, it is never cleared, and trackInAppPurchaseEvent reads it.
     */
    private Intent OnResultIntent = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log(String.format("OnActivityResult in AppLovin: %d, %d", requestCode, resultCode));
		// Any other request code returns without touching the stored intent.
		if(requestCode != 10001)
		{
			// iap billing response is some other code
			Log("Different request code");
			return;
		}
		
		// A cancelled or failed result leaves the previously stored intent in place.
		if(resultCode == android.app.Activity.RESULT_OK)
		{
			// keep the purchase intent for later tracking
			Log("Applovin: iap bought sucessfully, filling in result intent.");
			OnResultIntent = data;
		}
		
	}
    
    public static void initialize(boolean adPreload, boolean videoPreload) {
        Log("initialize()");
        // The null check keeps repeated initialize calls from registering a second listener, while
        // the SDK objects below are recreated on every call.
        if (s_instance==null) {
        	s_instance = new AppLovin();
        	// register for activity result.
        	ClawActivityCommon.AddListener(s_instance);
        }
        
        AppLovinSdk.initializeSdk(ClawActivityCommon.mActivity);
        sIncentInter = AppLovinIncentivizedInterstitial.create(ClawActivityCommon.mActivity);
        // Both objects must exist before preloadVideo, showAd or showVideo run, since sIncentInter
        // and sAdDialog are used there without a null check.
        sAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ClawActivityCommon.mActivity), ClawActivityCommon.mActivity);
        if (adPreload) {
            preloadAd(false);
        }
        if (videoPreload) {
            preloadVideo(false);
        }
    }
    
    public static AppLovin getInstance() {
    	return s_instance;
    }
    
    public static void preloadAd(final boolean autoshow) {
        Log("preloadAd() - autoshow: " + autoshow);
       
        final AppLovinSdk sdk = AppLovinSdk.getInstance(ClawActivityCommon.mActivity);
        // Loading is asynchronous: the listener fires later, stores the ad in sCachedAd and tells
        // native code. With autoshow true it then shows the ad at once, which is how showAd
        // handles an empty cache.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Log("ad - adReceived()");
                sCachedAd = ad;
                notifyAdReceived();
                if (autoshow) {
                    showAd();
                }
            }
            
            @Override
            public void failedToReceiveAd(int error) {
                Log("ad - failedToReceiveAd(): " + error);
                notifyAdFailedToReceive();
            }
        });
    }
    
    public static void showAd() {
        Log("ahowAd()");
        if (sCachedAd == null) {
            // With no cached ad, this requests one with autoshow so it is shown as soon as it
            // arrives. If loading fails, native code gets notifyAdFailedToReceive and nothing is
            // shown.
            preloadAd(true);
        } else {
        
            // Listeners are set again on each show, replacing the previous ones on the shared
            // dialog.
            sAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
	            @Override
	            public void adDisplayed(AppLovinAd ad) {
	                Log("ad - adDisplayed()");
	                notifyAdDisplayed();
	            }
	            
	            @Override
	            public void adHidden(AppLovinAd ad) {
	                Log("ad - adHidden()");
	                notifyAdHidden();
	                // Hiding triggers a fresh load without autoshow, so the cache is refilled for
	                // the next showAd.
	                preloadAd(false); // load the next ad
	            }
            });
            
            sAdDialog.setAdClickListener(new AppLovinAdClickListener() {
	            @Override
	            public void adClicked(AppLovinAd ad) {
	                Log("ad - adClicked()");
	                notifyAdClicked();
	            }
            });
            
            sAdDialog.showAndRender(sCachedAd);

        }   
    }
    
    public static void closeAd() {
    	Log("closeAd");
    	// Null before initialize, in which case closing does nothing.
    	if (sAdDialog!=null){
    		sAdDialog.dismiss();
    	}
    }
    
    public static void preloadVideo(final boolean autoshow) {
        Log("preloadVideo() - autoshow: " + autoshow);
        sIncentInter.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Log("video - adReceived()");
                sCachedVideo = ad;
                notifyVideoReceived();
                if (autoshow) {
                    showVideo();
                }
            }
            
            @Override
            public void failedToReceiveAd(int error) {
                Log("video - failedToReceiveAd(): " + error);
                notifyVideoFailedToReceive();
            }
        });
    }
    
    public static void showVideo() {
        Log("showVideo()");
        if (sCachedVideo == null) {
            // Same pattern as showAd: an empty cache loads a video and shows it on arrival.
            preloadVideo(true);
        } else {
            sIncentInter.show(
                ClawActivityCommon.mActivity,
                new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(AppLovinAd ad, Map response) {
                        // The reward map values are cast to String, and the reward reaches native
                        // code only when both currency and amount are present. For example, amount
                        // "10" and currency "coins" give notifyVideoReward("10", "coins").
                        final String currencyName  = (String) response.get("currency");
                        final String amountGiven = (String) response.get("amount");
                        if (currencyName != null && amountGiven != null) {
                            Log("video - userRewardVerified(): " + amountGiven + currencyName);
                            notifyVideoReward(amountGiven, currencyName);
                        } else {
                            Log("video - userRewardVerified(): invalid params");                            
                        }
                    }
                    // Over-quota, rejected, failed-validation and declined views are only logged;
                    // native code gets no call for them.
                    @Override
                    public void userOverQuota(AppLovinAd ad, Map response) {
                        Log("video - userOverQuota()");
                    }
                    @Override
                    public void userRewardRejected(AppLovinAd ad, Map response) {
                        Log("video - userRewardRejected()");
                    }
                    @Override
                    public void validationRequestFailed(AppLovinAd ad, int errorCode) {
                        Log("video - validationRequestFailed()");
                    }
                    @Override
                    public void userDeclinedToViewAd(AppLovinAd ad) {
                        Log("video - userDeclinedToViewAd()");
                    }
                }, 
                null, 
                new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        Log("video - adDisplayed()");
                        notifyVideoDisplayed();
                    }
                    
                    @Override
                    public void adHidden(AppLovinAd ad) {
                        Log("video - adHidden()");
                        notifyVideoHidden();
                        // Refills sCachedVideo without autoshow after the video closes.
                        preloadVideo(false); // load the next video
                    }
                }, 
                new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd ad) {
                        Log("video - adClicked()");
                        notifyVideoClicked();
                    }
                }
           );
        }
    }
    
    public static void closeVideo() {
    	Log("closeAd");
    	// Does nothing before initialize has created sIncentInter.
    	if (sIncentInter!=null){
    		sIncentInter.dismiss();
    	}
    }

    public static void trackBeganCheckoutEvent(String product_id, float price, String currency_code) {
        Log(String.format("product_id: %s, price: %.2f, currency_code: %s",
        		product_id, price, currency_code));
        
        Log("enter trackBeganCheckoutEvent");
        final AppLovinEventService eventService = AppLovinSdk.getInstance(ClawActivityCommon.mActivity).getEventService();
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sku", product_id);
        // %.2f rounds to two decimals using the default locale, so 4.999 becomes "5.00" and the
        // decimal separator follows the device locale.
        parameters.put("amount", String.format("%.2f", price));
        parameters.put("currency", currency_code);
        eventService.trackEvent("checkout_start", parameters);
        Log("BeganCheckoutEvent tracked");
    }
    
    public static void trackInAppPurchaseEvent(float money_spent, String currency_code) {
        Log("enter trackInAppPurchaseEvent");
        final AppLovinEventService eventService = AppLovinSdk.getInstance(ClawActivityCommon.mActivity).getEventService();
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("amount", String.format("%.2f", money_spent));
        parameters.put("currency", currency_code);
        // getInstance is null until initialize has run, so this call needs initialize first. The
        // purchase is reported only when a RESULT_OK intent for request code 10001 has been
        // stored; otherwise the method returns after building the map.
        final Intent resultIntent = getInstance().OnResultIntent;
        // only fill if we have we a valid intent.
        if(resultIntent != null){
        	eventService.trackInAppPurchase(resultIntent, parameters);
        	Log("InAppPurchaseEvent tracked");
        }
    }
    
    public static void trackCompletedLevelEvent(int lvl_number) {
        Log("enter trackCompletedLevelEvent");
        final AppLovinEventService eventService = AppLovinSdk.getInstance(ClawActivityCommon.mActivity).getEventService();
        final Map<String, String> parameters = new HashMap<String, String>();
        // The level number is sent as its decimal string, so 7 becomes "7".
        parameters.put("level_id", String.format("%d", lvl_number));
        eventService.trackEvent("level", parameters);
        Log("CompletedLevelEvent tracked");
    }

    
    // Native methods
    private native static void notifyAdClicked();
    /**
     * These are implemented in native code and called from the SDK listener callbacks above. The
     * Ad group covers the interstitial dialog and the Video group covers the incentivized
     * interstitial.
     */
    private native static void notifyAdDisplayed();
    private native static void notifyAdHidden();
    private native static void notifyAdFailedToReceive(); 
    private native static void notifyAdReceived(); 
    
    private native static void notifyVideoClicked();
    private native static void notifyVideoDisplayed();
    private native static void notifyVideoHidden();
    private native static void notifyVideoFailedToReceive(); 
    private native static void notifyVideoReceived();
    /**
     * Receives the amount and currency strings exactly as taken from the reward response map.
     */
    private native static void notifyVideoReward(String amount, String currency);
    
}
