// Stand-in for the PlayHaven SDK's purchase tracking request: recorded in PlayHaven.events, sent nowhere.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.data.Purchase;

public class PurchaseTrackingRequest
{
    private final Purchase purchase;

    public PurchaseTrackingRequest(Purchase purchase)
    {
        this.purchase = purchase;
    }

    public void send(Context context)
    {
        String event = "purchase " + purchase.getSKU() + " " + purchase.getResult();
        Log.i(PlayHaven.TAG, "PurchaseTrackingRequest.send(): " + event);
        PlayHaven.events.add(event);
    }
}
