/*
 * Static bridge between native code and the Tapjoy SDK. initialize connects with a lazily created
 * singleton as listener, and once the connection succeeds that same instance receives
 * earned-currency and view events, which it forwards to native methods along with currency balance
 * replies requested by checkPoints. Push payloads that launch the activity are stored in a private
 * SharedPreferences string set by checkForPush, which native code reads with listPushes and prunes
 * with removePayload. Lifecycle calls are forwarded on the UI thread of
 * ClawActivityCommon.mActivity, and trackRevenue reports in-app purchases as JSON.
 */
package com.norlania.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.Nornetia.Android.ClawActivityCommon;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class TapjoyBridge implements TJConnectListener, TJViewListener, TJEarnedCurrencyListener, TJGetCurrencyBalanceListener
{
    public static final String TAG = "TapjoyBridge";
    
    /**
     * Passed to the connect, balance and listener registration calls, so every callback lands on
     * one object.
     */
    private static TapjoyBridge s_instance = null;
    
    /**
     * Set by initialize and read by enablePushNotifications, so push enabling must follow
     * initialize to use the sender ID passed in.
     */
    private static String GCMSenderID = "";
    
    /**
     * The preferences file and key under which push payloads are kept as one string set.
     */
    private static final String PREFS_FILE = "tapjoy_prefs";
    private static final String TOKENS_KEY = "push_tokens";
    
    public static TapjoyBridge getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new TapjoyBridge();
        }
        return s_instance;
    }
    
    public static void checkForPush(Activity activity)
    {
        // Only a launch intent carrying the push payload extra changes storage; otherwise nothing
        // is written.
        String payload = activity.getIntent().getStringExtra("com.tapjoy.PUSH_PAYLOAD");
        if (payload != null)
        {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            Set<String> tokens = prefs.getStringSet(TOKENS_KEY, null);
            // The stored set is copied into a new one before adding, since the set returned by
            // getStringSet must not be modified in place; a repeated payload is stored only once
            // because the collection is a set.
            TreeSet<String> newTokens = new TreeSet<String>();
            if (tokens != null) { newTokens.addAll(tokens); }
            newTokens.add(payload);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(TOKENS_KEY, newTokens);
            // commit writes synchronously, so the payload is stored before the method returns.
            editor.commit();
        }
    }
    
    public static void initialize(String appId, String gcmSenderID)
    {
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
        
        GCMSenderID = gcmSenderID;

        // The connection result arrives at onConnectSuccess or onConnectFailure on the singleton.
        Tapjoy.connect(ClawActivityCommon.mActivity, appId, connectFlags, TapjoyBridge.getInstance());
    }

    public static void showFullScreenAd()
    {
        // No-op
    }
    
    public static void appPause()
    {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Tapjoy.onActivityStop(ClawActivityCommon.mActivity);
            }
        });
    }
    
    public static void appResume()
    {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Tapjoy.onActivityStart(ClawActivityCommon.mActivity);
            }
        });
    }
    
    public static void reportActionComplete(String actionId)
    {
        Tapjoy.actionComplete(actionId);
    }
    
    public static void showOffers()
    {
        Tapjoy.showOffers();
    }
    
    public static void checkPoints()
    {
        // The balance arrives later at onGetCurrencyBalanceResponse; a failed request is dropped
        // silently.
        Tapjoy.getCurrencyBalance(TapjoyBridge.getInstance());
    }

    public static void onSessionStart()
    {
        // Session start and stop map onto the activity start and stop calls above.
        appResume();
    }

    public static void onSessionStop()
    {
        appPause();
    }

    public static void disablePushNotifications()
    {
        // No-op
    }

    public static void enablePushNotifications()
    {
        Tapjoy.setPushNotificationDisabled(false);
        Tapjoy.setGcmSender(GCMSenderID);
    }

    public static void removePayload(String payload)
    {
        SharedPreferences prefs = ClawActivityCommon.mActivity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        Set<String> tokensSet = prefs.getStringSet(TOKENS_KEY, null);
        // Nothing is written when no set is stored or the payload is not in it.
        if (tokensSet != null && tokensSet.contains(payload))
        {
            // Edits a copy for the same reason as checkForPush.
            TreeSet<String> modified = new TreeSet<String>(tokensSet);
            modified.remove(payload);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(TOKENS_KEY, modified);
            editor.commit();
        }
    }

    public static String[] listPushes()
    {
        SharedPreferences prefs = ClawActivityCommon.mActivity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        Set<String> tokensSet = prefs.getStringSet(TOKENS_KEY, null);
        // Returns an empty array rather than null when no payloads have been stored.
        String[] ret = new String[0];
        if (tokensSet != null)
        {
            ret = tokensSet.toArray(new String[tokensSet.size()]);
        }
        return ret;
    }
    
    /**
     * Reports the price in US dollars. For example, 199 cents gives price "$1.99" and
     * price_amount_micros 1990000, while 100 cents gives "$1.0".
     */
    public static void trackRevenue(int cents, String productName)
    {
        try
        {
            JSONObject json = new JSONObject();
            
            json.put("productId", productName);
            json.put("type", "inapp");
            json.put("price", "$" + ((double)cents)/100);
            // The long cast keeps the micros value from overflowing int once cents exceed 214748.
            json.put("price_amount_micros", ((long)cents) * 10000);
            json.put("price_currency_code","USD");
            json.put("title",productName);
            json.put("description",productName);

            // A JSONException from any put skips this call, so the event is dropped without being
            // reported.
            Tapjoy.trackPurchase(json.toString(), null);
        }
        catch (JSONException e)
        {
        }
    }

    // TJConnectListener Implementations
    
    @Override
    public void onConnectSuccess()
    {
        // The currency and view listeners are registered only here, so onEarnedCurrency and the
        // view callbacks are wired up only after a successful connect.
        Tapjoy.setEarnedCurrencyListener(TapjoyBridge.getInstance());
        Tapjoy.setTapjoyViewListener(TapjoyBridge.getInstance());
    }
    
    @Override
    public void onConnectFailure()
    {
    }
    
    // TJEarnedCurrencyListener Implementations
    
    public void onEarnedCurrency(String currencyName, int amount)
    {
        // Only the amount is forwarded; the currency name is dropped.
        nativeOnPointsEarned(amount);
    }
    
    // TJGetCurrencyBalanceListener Implementations
    
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int pointsTotal)
    {
        nativeOnPointsUpdate(currencyName, pointsTotal);
    }
    
    @Override
    public void onGetCurrencyBalanceResponseFailure(String error)
    {
    }

    // TJViewListener Implementations
    
    @Override
    public void onViewDidClose(int viewType)
    {
        // Only the did-open and did-close events are forwarded, passing the view type unchanged;
        // the will-open and will-close events are ignored.
        nativeOnViewDidClose(viewType);
    }

    @Override
    public void onViewDidOpen(int viewType)
    {
        nativeOnViewDidOpen(viewType);
    }

    @Override
    public void onViewWillClose(int viewType)
    {
    }

    @Override
    public void onViewWillOpen(int viewType)
    {
    }

    private static native void nativeOnFullScreenAdResponse();
    private static native void nativeOnFullScreenAdResponseFailed(int errorCode);

    private static native void nativeOnPointsUpdate(String currencyName, int pointsTotal);
    private static native void nativeOnPointsEarned(int points);

    private static native void nativeOnViewDidOpen(int viewType);
    private static native void nativeOnViewDidClose(int viewType);
}
