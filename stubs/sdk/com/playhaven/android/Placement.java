// Stand-in for the PlayHaven SDK's placement: a preload answers the listener as loaded.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

public class Placement
{
    private final String tag;
    private PlacementListener listener;

    public Placement(String tag)
    {
        this.tag = tag;
    }

    public void setListener(PlacementListener listener)
    {
        this.listener = listener;
    }

    public void preload(Context context)
    {
        Log.i(PlayHaven.TAG, "preload(" + tag + ")");
        if (listener != null) listener.contentLoaded(this);
    }

    public String getPlacementTag()
    {
        return tag;
    }
}
