// Stand-in for the Chartboost SDK errors: the stand-in never fails, so the error type has no values.
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError {}
}
