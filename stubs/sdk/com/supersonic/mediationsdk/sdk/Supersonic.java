// Stand-in for the Supersonic SDK's offerwall agent: keeps what the app hands it, logs each call, answers the listener as on success.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.util.Log;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicLogger;

import java.util.ArrayList;
import java.util.List;

public class Supersonic
{
    public static final List<String> events = new ArrayList<String>();

    public String appKey;
    public String userId;
    private LogListener logListener;
    private OfferwallListener offerwallListener;

    Supersonic()
    {
    }

    public void setLogListener(LogListener listener)
    {
        logListener = listener;
    }

    public void setOfferwallListener(OfferwallListener listener)
    {
        offerwallListener = listener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId)
    {
        log("initOfferwall " + appKey + " " + userId);
        this.appKey = appKey;
        this.userId = userId;
        if (offerwallListener != null) offerwallListener.onOfferwallInitSuccess();
    }

    public void onPause(Activity activity)
    {
        log("onPause");
    }

    public void onResume(Activity activity)
    {
        log("onResume");
    }

    // Opened, then with client-side callbacks the credit (no offer is completed here, so 0), then closed.
    public void showOfferwall(String placement)
    {
        log("showOfferwall " + placement);
        if (offerwallListener == null) return;
        offerwallListener.onOfferwallOpened();
        // The listener's boolean reply is ignored here, whereas the Supersonic SDK reads true as
        // the app having accepted the credit.
        if (SupersonicConfig.getConfigObj().getClientSideCallbacks()) offerwallListener.onOfferwallAdCredited(0, 0, false);
        offerwallListener.onOfferwallClosed();
    }

    private void log(String call)
    {
        Log.i("Supersonic", call);
        events.add(call);
        if (logListener != null) logListener.onLog(SupersonicLogger.SupersonicTag.API, call, 0);
    }
}
