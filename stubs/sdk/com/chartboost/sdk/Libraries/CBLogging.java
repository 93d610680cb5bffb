// Stand-in for the Chartboost SDK logging levels.
package com.chartboost.sdk.Libraries;

public class CBLogging
{
    public enum Level { ALL }
}
