// Stand-in for the Supersonic SDK's error.
package com.supersonic.mediationsdk.logger;

public class SupersonicError
{
    private final int code;

    public SupersonicError(int code)
    {
        this.code = code;
    }

    public int getErrorCode()
    {
        return code;
    }
}
