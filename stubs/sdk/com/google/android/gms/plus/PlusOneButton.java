// Stand-in for the Google Play services +1 button: keeps the URL and listener; a click hands the listener an Intent to +1 the URL.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play services button is a FrameLayout; this stub is a plain Button labelled +1.
 */
public class PlusOneButton extends Button
{
    public static final List<String> events = new ArrayList<String>();

    private String url;
    private OnPlusOneClickListener listener;

    public interface OnPlusOneClickListener
    {
        void onPlusOneClick(Intent intent);
    }

    public PlusOneButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(String url, OnPlusOneClickListener listener)
    {
        Log.i("PlusOneButton", "initialize(" + url + ")");
        events.add("initialize " + url);
        this.url = url;
        this.listener = listener;
    }

    @Override
    public boolean performClick()
    {
        Log.i("PlusOneButton", "click(" + url + ")");
        events.add("click " + url);
        if (listener != null) listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return super.performClick();
    }
}
