package com.Nornetia.Android;

// An add-on that hears the activity's lifecycle (ClawActivityCommon.AddCycleListener).
public interface ClawActivityCycleListener
{
    void onActivityCreate();

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityRestart();

    void onActivityDestroy();
}
