/*
 * Gives the expansion-file download screen every resource id it needs: one layout, the widget ids
 * for progress, status, error and buttons, and the string ids for button labels, speed and time
 * remaining. Each accessor just returns an id from the app's generated R class.
 */
package com.Nornetia.Android;

import com.midara.freespins.R;

// The app's settings: the download screen's resources and whether accounts are queried.
public class ClawConfig
{
    /**
     * A plain mutable static that starts true, so any code can switch it off at run time.
     */
    public static boolean mGetAccounts = true;

    /**
     * Renaming or removing any of these resources breaks only these accessors; each id must exist
     * in the layout or strings.
     */
    public static int dlMainLayout() { return R.layout.claw_download; }
    public static int dlProgressBar() { return R.id.dl_progress_bar; }
    public static int dlStatusText() { return R.id.dl_status_text; }
    public static int dlProgressErrorMsg() { return R.id.dl_error_text; }
    public static int dlProgressAsFraction() { return R.id.dl_progress_fraction; }
    public static int dlProgressAsPercentage() { return R.id.dl_progress_percent; }
    public static int dlProgressAverageSpeed() { return R.id.dl_average_speed; }
    public static int dlProgressTimeRemaining() { return R.id.dl_time_remaining; }
    public static int dlDownloaderDashboard() { return R.id.dl_dashboard; }
    public static int dlApproveCellular() { return R.id.dl_approve_cellular; }
    public static int dlPauseButton() { return R.id.dl_pause_button; }
    public static int dlWifiSettingsButton() { return R.id.dl_wifi_settings_button; }
    public static int dlResumeOverCellular() { return R.id.dl_resume_over_cellular; }
    public static int dlTextButtonPause() { return R.string.dl_button_pause; }
    public static int dlTextButtonResume() { return R.string.dl_button_resume; }
    public static int dlKBps() { return R.string.dl_kbps; }
    public static int dlTimeRemaining() { return R.string.dl_time_remaining; }
}
