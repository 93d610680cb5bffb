// Stand-in for the Tapjoy SDK: keeps what the app hands it and an in-memory currency balance, logs each call, answers listeners as on success.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy
{
    /** Every call the app made, with its arguments, in order. */
    public static final List<String> calls = new ArrayList<String>();
    /** What one offer-wall visit earns. The app configures none; a test may set these. */
    public static String currencyName = "coins";
    public static int offerReward = 1;
    public static int balance = 0;
    public static String appId, gcmSender;
    public static Hashtable<String, Object> connectFlags;
    public static boolean pushNotificationDisabled;
    public static TJEarnedCurrencyListener earnedCurrencyListener;
    public static TJViewListener viewListener;

    private static void log(String call)
    {
        calls.add(call);
        Log.i("Tapjoy", call);
    }

    public static void connect(Context context, String id, Hashtable<String, Object> flags, TJConnectListener listener)
    {
        log("connect " + id + " " + flags);
        appId = id;
        connectFlags = flags;
        listener.onConnectSuccess();
    }

    public static void onActivityStart(Activity activity) { log("onActivityStart"); }

    public static void onActivityStop(Activity activity) { log("onActivityStop"); }

    public static void actionComplete(String actionId) { log("actionComplete " + actionId); }

    /** Opens the offer wall, credits offerReward, closes it. */
    public static void showOffers()
    {
        log("showOffers");
        final int view = 0; // the stand-in's one view type
        if (viewListener != null) { viewListener.onViewWillOpen(view); viewListener.onViewDidOpen(view); }
        balance += offerReward;
        if (earnedCurrencyListener != null) { earnedCurrencyListener.onEarnedCurrency(currencyName, offerReward); }
        if (viewListener != null) { viewListener.onViewWillClose(view); viewListener.onViewDidClose(view); }
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener)
    {
        log("getCurrencyBalance: " + balance);
        listener.onGetCurrencyBalanceResponse(currencyName, balance);
    }

    public static void setPushNotificationDisabled(boolean disabled)
    {
        log("setPushNotificationDisabled " + disabled);
        pushNotificationDisabled = disabled;
    }

    public static void setGcmSender(String sender)
    {
        log("setGcmSender " + sender);
        gcmSender = sender;
    }

    public static void trackPurchase(String skuDetails, String signature)
    {
        log("trackPurchase " + skuDetails + " " + signature);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener)
    {
        log("setEarnedCurrencyListener");
        earnedCurrencyListener = listener;
    }

    public static void setTapjoyViewListener(TJViewListener listener)
    {
        log("setTapjoyViewListener");
        viewListener = listener;
    }
}
