// Stand-in for the APK-expansion downloader library: the progress text helpers.
package com.google.android.vending.expansion.downloader;

public class Helpers
{
    // Speed in KB/s with two decimals, e.g. "1.50".
    public static String getSpeedString(float kbPerSecond)
    {
        return String.format("%.2f", kbPerSecond);
    }

    // "m:ss", or "h:mm:ss" from an hour on, e.g. 65000 ms gives "1:05".
    public static String getTimeRemaining(long durationInMilliseconds)
    {
        long s = durationInMilliseconds / 1000;
        if(s >= 3600)
        {
            return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format("%d:%02d", s / 60, s % 60);
    }

    // e.g. "12.34MB / 100.00MB"
    public static String getDownloadProgressString(long overallProgress, long overallTotal)
    {
        return String.format("%.2fMB / %.2fMB", overallProgress / 1048576.0, overallTotal / 1048576.0);
    }
}
