// Stand-in for the APK-expansion downloader's service: keeps a state and answers its client over Messengers; its licence step always refuses.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends Service implements IDownloaderService
{
    private static final String TAG = "DownloaderService";

    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;
    private IDownloaderClient mClient;
    private final Messenger mMessenger = DownloaderServiceMarshaller.CreateStub(this);

    // What the app supplies: the store's licence public key and a salt
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    // The first start runs the licence step; a start carrying a client's Messenger connects that client.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(mState == IDownloaderClient.STATE_IDLE)
        {
            checkLicence();
        }
        Messenger client = intent == null ? null : (Messenger)intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_MESSENGER);
        if(client != null)
        {
            DownloaderClientMarshaller.CreateProxy(client).onServiceConnected(mMessenger);
        }
        return START_NOT_STICKY;
    }

    // The file URLs and sizes come from the licence server, which can't be had: always refused.
    private void checkLicence()
    {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        Log.i(TAG, "licence check (key " + (getPublicKey().isEmpty() ? "empty" : "set") + ", salt of "
                + getSALT().length + " bytes): refused");
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int state)
    {
        mState = state;
        Log.i(TAG, "state " + state);
        if(mClient != null)
        {
            mClient.onDownloadStateChanged(state);
        }
    }

    public void requestPauseDownload()
    {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    public void requestContinueDownload()
    {
        checkLicence();
    }

    public void setDownloadFlags(int flags)
    {
        mFlags = flags;
        Log.i(TAG, "setDownloadFlags(" + flags + ")");
    }

    // No progress to report: there are no file sizes without a licence.
    public void onClientUpdated(Messenger clientMessenger)
    {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        mClient.onDownloadStateChanged(mState);
    }
}
