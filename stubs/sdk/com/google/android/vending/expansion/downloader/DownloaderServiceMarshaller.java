// Stand-in for the APK-expansion downloader library: carries client-to-service requests over Messengers.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderServiceMarshaller
{
    private static final int MSG_PAUSE = 1;
    private static final int MSG_CONTINUE = 2;
    private static final int MSG_SET_FLAGS = 3;
    private static final int MSG_CLIENT_UPDATED = 4;

    // The client's way to talk to the service's Messenger.
    public static IDownloaderService CreateProxy(final Messenger service)
    {
        return new IDownloaderService()
        {
            public void requestPauseDownload()
            {
                DownloaderClientMarshaller.send(service, Message.obtain(null, MSG_PAUSE));
            }

            public void requestContinueDownload()
            {
                DownloaderClientMarshaller.send(service, Message.obtain(null, MSG_CONTINUE));
            }

            public void setDownloadFlags(int flags)
            {
                DownloaderClientMarshaller.send(service, Message.obtain(null, MSG_SET_FLAGS, flags, 0));
            }

            public void onClientUpdated(Messenger clientMessenger)
            {
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                msg.replyTo = clientMessenger;
                DownloaderClientMarshaller.send(service, msg);
            }
        };
    }

    // The service's Messenger: hands each request to the service.
    public static Messenger CreateStub(final IDownloaderService service)
    {
        // The library's CreateStub returns an IStub holding the Messenger; this stub returns the
        // bare Messenger.
        return new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                case MSG_PAUSE:
                    service.requestPauseDownload();
                    break;
                case MSG_CONTINUE:
                    service.requestContinueDownload();
                    break;
                case MSG_SET_FLAGS:
                    service.setDownloadFlags(msg.arg1);
                    break;
                case MSG_CLIENT_UPDATED:
                    service.onClientUpdated(msg.replyTo);
                    break;
                }
            }
        });
    }
}
