// Stand-in for the Supersonic SDK's config: keeps the client-side callbacks setting.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig
{
    private static final SupersonicConfig config = new SupersonicConfig();

    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj()
    {
        return config;
    }

    public void setClientSideCallbacks(boolean value)
    {
        clientSideCallbacks = value;
    }

    public boolean getClientSideCallbacks()
    {
        return clientSideCallbacks;
    }
}
