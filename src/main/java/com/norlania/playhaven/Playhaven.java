/*
 * Bridges PlayHaven ad placements to native code. initialize creates one instance that acts as the
 * library's placement and view listener and as a ClawActivityListener. Static methods called from
 * the native side configure the SDK, report app open and request placements on the UI thread of
 * ClawActivityCommon.mActivity. Loaded content is shown in a full-screen activity whose result
 * returns through onActivityResult, while view dismissals arrive at viewDismissed. Both paths
 * funnel into handleDismiss, which forwards purchases, rewards, closes and failures to the native
 * methods, and the last purchase offered is kept so native code can later report its outcome.
 */
package com.norlania.playhaven;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.PlayHavenView.DismissType;
import com.playhaven.android.view.Windowed;

public class Playhaven implements ClawActivityListener, PlacementListener, PlayHavenListener
{
    private static final boolean DEBUG = false;

    private static final String TAG = "Playhaven";
    /**
     * Request code that ties the full-screen activity launched in contentLoaded to its result in
     * onActivityResult; results with any other code are ignored.
     */
    private static final int FULLSCREEN_REQUEST_CODE = 138958093;
    
    /**
     * Single listener instance created by initialize; placement hands it to each new Placement, so
     * initialize must run before placement.
     */
    private static Playhaven ph = null;
    private static final boolean FULLSCREEN = true;
    
    private static Windowed dialog = null;
    private static Placement placement = null;
    
    /**
     * Last purchase delivered by a Purchase dismissal; the purchaseResult methods log their
     * outcome against it and do nothing while it is still null.
     */
    private static Purchase purchase = null;
    
    /**
     * Cleared by reportclose; nothing in this class sets it back to true, so once cleared, loaded
     * content is no longer launched full-screen.
     */
    private static boolean enabled = true;
    
    public static void initialize(final String key, final String secret)
    {
        ph = new Playhaven();
        ClawActivityCommon.AddListener(ph);
        
        // Configuration runs on the UI thread, and a PlayHavenException is swallowed without any
        // report to the caller.
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    PlayHaven.configure(
                            ClawActivityCommon.mActivity,
                            key,
                            secret,
                            "");
                }
                catch (PlayHavenException e)
                {
                }
            }
        });
    }
    
    public static void reportopen()
    {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                new OpenRequest().send(ClawActivityCommon.mActivity);
            }
        });
    }
    
    public static void reportclose()
    {
        if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        enabled = false;
    }

    /**
     * Each call replaces the stored placement and preloads it; the outcome arrives later at
     * contentLoaded or contentFailed on the shared listener.
     */
    public static void placement(final String place, boolean callback)
    {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                placement = new Placement(place);
                placement.setListener(ph);
                placement.preload(ClawActivityCommon.mActivity);
            }
        });
    }
    
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == FULLSCREEN_REQUEST_CODE)
        {
            // The full-screen activity returns the placement tag, the dismiss type and an optional
            // data bundle as extras, the same three values viewDismissed receives.
            String place = data.getStringExtra("placementTag");
            DismissType dismissType = (DismissType)data.getSerializableExtra("dismissType");

            handleDismiss(place, dismissType, data.getBundleExtra("data"));
        }
    }

    public void contentLoaded(Placement placement)
    {
        // FULLSCREEN is a constant true, so enabled alone decides whether loaded content is shown.
        if (FULLSCREEN && enabled)
        {
            // Create the fullscreen
            final Placement fPlacement = placement;
            ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Intent contentIntent = FullScreen.createIntent(ClawActivityCommon.mActivity, fPlacement);
                    ClawActivityCommon.mActivity.startActivityForResult(contentIntent, FULLSCREEN_REQUEST_CODE);
                }
            });

            // Report the ad as displayed once the fullscreen has been launched
            DisplayedPHAd(placement.getPlacementTag());
        }
    }
    
    public void contentFailed(Placement placement, PlayHavenException e)
    {
        FailedPHAd(placement.getPlacementTag());
    }

    // Dismissal is handled through viewDismissed and onActivityResult
    @Override
    public void contentDismissed(Placement placement, DismissType dismissType, Bundle data)
    {
    }
    @Override
    public void viewFailed(PlayHavenView view, PlayHavenException e)
    {
        FailedPHAd(view.getPlacementTag());
        dialog = null;
    }
    @Override
    public void viewDismissed(PlayHavenView view, DismissType dismissType, Bundle data)
    {
        handleDismiss(view.getPlacementTag(), dismissType, data);
        dialog = null;
    }
    
    private void handleDismiss(String place, DismissType dismissType, Bundle data)
    {
        // Purchase and Reward first forward their bundle data and then report a close; SelfClose
        // is reported as a failure rather than a close; the other listed types, such as BackButton
        // or NoThanks, are plain closes; any unlisted type reports nothing.
        switch (dismissType)
        {
            case Purchase:
                shouldMakePurchase(data);
                ClosedPHAd(place);
                break;
            case Reward:
                unlockedReward(data);
                ClosedPHAd(place);
                break;
            case SelfClose:
                FailedPHAd(place);
                break;
            case Launch:
            case OptIn:
            case BackButton:
            case Emergency:
            case NoThanks:
                ClosedPHAd(place);
                break;
            default:
                break;
        }
    }
    
    private void shouldMakePurchase(Bundle data)
    {
        if (data != null && data.containsKey("data.purchase"))
        {
            for (Parcelable parcel : data.getParcelableArrayList("data.purchase"))
            {
                // Each purchase overwrites the field, so with purchases A and B in the list both
                // SKUs go to MakePurchase, but a later purchaseResult call logs only B.
                purchase = (Purchase)parcel;
                MakePurchase(purchase.getSKU());
            }
        }
    }

    private void unlockedReward(Bundle data)
    {
        if (data != null && data.containsKey("data.reward"))
        {
            for (Parcelable parcel : data.getParcelableArrayList("data.reward"))
            {
                Reward reward = (Reward)parcel;
                UnlockReward(reward.getTag(), reward.getQuantity().intValue());
            }
        }
    }
    
    public static void purchaseResultCanceled()
    {
        if (purchase != null) { logPurchase(Purchase.Result.Cancelled); }
    }

    public static void purchaseResultCompleted()
    {
        if (purchase != null) { logPurchase(Purchase.Result.Bought); }
    }

    public static void purchaseResultFailed()
    {
        if (purchase != null) { logPurchase(Purchase.Result.Error); }
    }

    /**
     * Stamps the stored purchase with the result and sends a tracking request; the field is not
     * cleared, so a second result call reports the same purchase again.
     */
    private static void logPurchase(Purchase.Result res)
    {
        purchase.setResult(res);
        new PurchaseTrackingRequest(purchase).send(ClawActivityCommon.mActivity);
    }
    
    private static native void DisplayedPHAd(String what);
    private static native void ClosedPHAd(String what);
    private static native void FailedPHAd(String what);
    
    private static native void MakePurchase(String sku);
    private static native void UnlockReward(String what, int value);
}
