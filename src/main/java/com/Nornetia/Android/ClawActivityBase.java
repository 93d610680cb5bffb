package com.Nornetia.Android;

import android.app.Activity;

// Base class of the game's activity.
public class ClawActivityBase extends Activity
{
}
