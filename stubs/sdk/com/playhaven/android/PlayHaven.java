// Stand-in for the PlayHaven SDK: keeps the credentials and the requests sent, logs each call, sends nothing.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlayHaven
{
    public static final String TAG = "PlayHaven";
    /** Requests sent (open, purchase tracking), readable by a run. */
    public static final List<String> events = new ArrayList<String>();
    public static String token;
    public static String secret;

    public static void configure(Context context, String token, String secret, String placementId) throws PlayHavenException
    {
        Log.i(TAG, "configure(" + token + ", " + secret + ", " + placementId + ")");
        PlayHaven.token = token;
        PlayHaven.secret = secret;
    }
}
