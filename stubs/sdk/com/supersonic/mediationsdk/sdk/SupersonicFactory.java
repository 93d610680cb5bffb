// Stand-in for the Supersonic SDK's factory: one shared agent.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory
{
    private static Supersonic instance;

    public static synchronized Supersonic getInstance()
    {
        if (instance == null) instance = new Supersonic();
        return instance;
    }
}
