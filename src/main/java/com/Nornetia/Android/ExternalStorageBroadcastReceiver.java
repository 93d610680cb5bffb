/*
 * Calls ClawActivity.onExternalStorageChanged(true) for every broadcast it receives, ignoring the
 * intent's action; only its registration filter decides which broadcasts arrive.
 */
package com.Nornetia.Android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Tells the activity about each media mount/removal broadcast.
public class ExternalStorageBroadcastReceiver extends BroadcastReceiver
{
    private final ClawActivity mActivity;

    public ExternalStorageBroadcastReceiver(ClawActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mActivity.onExternalStorageChanged(true);
    }
}
