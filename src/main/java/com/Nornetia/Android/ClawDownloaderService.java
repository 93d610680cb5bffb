package com.Nornetia.Android;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.midara.freespins.R;

// The expansion-file download service: supplies the licence public key and salt from res/values/download.xml.
public class ClawDownloaderService extends DownloaderService
{
    @Override
    public String getPublicKey()
    {
        return getString(R.string.dl_public_key);
    }

    @Override
    public byte[] getSALT()
    {
        int[] salt = getResources().getIntArray(R.array.dl_salt);
        byte[] bytes = new byte[salt.length];
        for(int i = 0; i < salt.length; i++)
        {
            bytes[i] = (byte)salt[i];
        }
        return bytes;
    }
}
