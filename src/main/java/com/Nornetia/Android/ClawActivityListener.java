package com.Nornetia.Android;

import android.content.Intent;

// An add-on that hears the activity's results (ClawActivityCommon.AddListener).
public interface ClawActivityListener
{
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
