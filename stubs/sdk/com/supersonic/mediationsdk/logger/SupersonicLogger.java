// Stand-in for the Supersonic SDK's logger: only the tag the stand-in hands its log listener.
package com.supersonic.mediationsdk.logger;

public class SupersonicLogger
{
    public enum SupersonicTag
    {
        API
    }
}
