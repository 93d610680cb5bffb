// Stand-in for the PlayHaven SDK's open request: recorded in PlayHaven.events, sent nowhere.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.PlayHaven;

public class OpenRequest
{
    public void send(Context context)
    {
        Log.i(PlayHaven.TAG, "OpenRequest.send()");
        PlayHaven.events.add("open");
    }
}
