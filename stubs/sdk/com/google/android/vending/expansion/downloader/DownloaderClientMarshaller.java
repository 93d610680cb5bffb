// Stand-in for the APK-expansion downloader library: checks for the expansion file, starts the service, carries service-to-client messages over Messengers.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;

    // Extras of the intents that start the service: the app's pending intent, the client's Messenger
    public static final String EXTRA_PENDING_INTENT = "pendingIntent";
    public static final String EXTRA_MESSENGER = "clientMessenger";

    private static final int MSG_SERVICE_CONNECTED = 1;
    private static final int MSG_STATE_CHANGED = 2;
    private static final int MSG_PROGRESS = 3;

    // No download when <external storage>/Android/obb/<package>/.<package>.obb exists, else the service is started.
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException
    {
        String pkg = context.getPackageName();
        // The stub decides only by whether this one file exists, whatever its size or content; for
        // package a.b the path is Android/obb/a.b/.a.b.obb.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/." + pkg + ".obb");
        if(obb.exists())
        {
            return NO_DOWNLOAD_REQUIRED;
        }
        Log.i("Downloader", "missing " + obb + ", starting " + serviceClass.getName());
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        return DOWNLOAD_REQUIRED;
    }

    // connect() starts the service with the stub's Messenger; the service's messages reach the client while connected.
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
    {
        return new IStub()
        {
            private boolean mConnected;
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if(!mConnected)
                    {
                        return;
                    }
                    switch(msg.what)
                    {
                    case MSG_SERVICE_CONNECTED:
                        client.onServiceConnected(msg.replyTo);
                        break;
                    case MSG_STATE_CHANGED:
                        client.onDownloadStateChanged(msg.arg1);
                        break;
                    case MSG_PROGRESS:
                        Bundle b = msg.getData();
                        client.onDownloadProgress(new DownloadProgressInfo(b.getLong("total"), b.getLong("progress"),
                                b.getLong("timeRemaining"), b.getFloat("speed")));
                        break;
                    }
                }
            });

            // The library's connect binds to the service. This one starts it instead, so
            // disconnect only stops delivery to the client and leaves the service running.
            public void connect(Context c)
            {
                mConnected = true;
                c.startService(new Intent(c, serviceClass).putExtra(EXTRA_MESSENGER, mMessenger));
            }

            public void disconnect(Context c)
            {
                mConnected = false;
            }

            public Messenger getMessenger()
            {
                return mMessenger;
            }
        };
    }

    // The service's (or a test's) way to talk to a client's Messenger.
    public static IDownloaderClient CreateProxy(final Messenger client)
    {
        return new IDownloaderClient()
        {
            public void onServiceConnected(Messenger m)
            {
                Message msg = Message.obtain(null, MSG_SERVICE_CONNECTED);
                msg.replyTo = m;
                send(client, msg);
            }

            public void onDownloadStateChanged(int newState)
            {
                send(client, Message.obtain(null, MSG_STATE_CHANGED, newState, 0));
            }

            public void onDownloadProgress(DownloadProgressInfo p)
            {
                Message msg = Message.obtain(null, MSG_PROGRESS);
                Bundle b = msg.getData();
                b.putLong("total", p.mOverallTotal);
                b.putLong("progress", p.mOverallProgress);
                b.putLong("timeRemaining", p.mTimeRemaining);
                b.putFloat("speed", p.mCurrentSpeed);
                send(client, msg);
            }
        };
    }

    static void send(Messenger m, Message msg)
    {
        try
        {
            m.send(msg);
        }
        catch(RemoteException e)
        {
            Log.w("Downloader", "send failed", e);
        }
    }
}
