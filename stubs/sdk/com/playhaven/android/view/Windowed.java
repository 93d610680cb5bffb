// Stand-in for the PlayHaven SDK's windowed content: a plain dialog.
package com.playhaven.android.view;

import android.app.Dialog;
import android.content.Context;

public class Windowed extends Dialog
{
    public Windowed(Context context)
    {
        super(context);
    }
}
