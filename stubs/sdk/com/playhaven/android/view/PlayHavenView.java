// Stand-in for the PlayHaven SDK's content view: shows the placement's tag as plain text.
package com.playhaven.android.view;

import android.content.Context;
import android.widget.TextView;

public class PlayHavenView extends TextView
{
    public enum DismissType { Purchase, Reward, SelfClose, Launch, OptIn, BackButton, Emergency, NoThanks }

    private final String tag;

    public PlayHavenView(Context context, String tag)
    {
        super(context);
        this.tag = tag;
        setText(tag);
    }

    public String getPlacementTag()
    {
        return tag;
    }
}
