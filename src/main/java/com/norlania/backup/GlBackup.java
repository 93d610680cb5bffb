/*
 * Keeps one backup blob and one restore blob as files in the app's cache directory and links
 * native code with the Android backup service. RequestBackup writes bytes to the backup file and
 * tells BackupManager the data changed; the system later runs the backup agent, which reads that
 * file through getBackupData. RequestRestore asks the system for a restore; the agent stores the
 * restored bytes through setRestoreData, then the observer reads that file and hands the bytes, or
 * null, to native code. Initialize must run first, because both requests use the BackupManager it
 * creates. All file access, from any thread, is serialized on one static lock.
 */
package com.norlania.backup;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GlBackup {

    private boolean mInitialized = false;
    /**
     * Null until Initialize runs; RequestBackup and RequestRestore dereference it, so calling
     * either before Initialize throws NullPointerException.
     */
    private BackupManager mBackupManager = null;

    private static GlBackup mInstance = null;
    /**
     * One static lock guards both cache files, so reads, writes and Clear from the game and from
     * the backup agent never interleave.
     */
    private static Object sFileLock = new Object();
    private static String BACKUP_FILE = "bkp";
    private static String RESTORE_FILE = "rst";

    private static boolean mLog = true;
    private static String mLogTag = "GLBackup";
    private static void Log(String log)
    {
        if(mLog)
            Log.d(mLogTag, log);
    }

    // Just to tell Android that we need it
    public static void Initialize()
    {
        GlBackup.getInstance().mInitialized = true;
        // Binds the manager to the shared activity, so ClawActivityCommon.mActivity must already
        // be set.
        GlBackup.getInstance().mBackupManager = new BackupManager(ClawActivityCommon.mActivity);
        Log("Initialize");
    }

    public static void Release()
    {
        GlBackup.getInstance().mInitialized = false;
        Log("Release");
    }

    // calls into Java to backup the data
    public static void RequestBackup(final byte[] data)
    {
        // get data to backup from C++
        GlBackup.getInstance().setBackupData(ClawActivityCommon.mActivity, data);

        // call through to Android to let backup service handle it
        GlBackup.getInstance().mBackupManager.dataChanged();
    }

    // called into C++ with the restored data
    private static native void nativeOnRestore(final byte[] data);

    /**
     * Returns only whether the request was accepted; the restored bytes arrive later,
     * asynchronously, through restoreFinished.
     */
    public static boolean RequestRestore()
    {
        int status = getInstance().mBackupManager.requestRestore(new RestoreObserver()
        {
            @Override
            public void restoreFinished(int errorCode)
            {
                Log("restoreFinished " + errorCode);
                byte [] data = null;
                // On any error code data stays null; on success it is also null when the restore
                // file is missing or empty.
                if(errorCode == BackupManager.SUCCESS)
                {
                    data = GlBackup.getInstance().getRestoreData(ClawActivityCommon.mActivity);
                    if(data != null)
                        Log("restore has data ");
                    else
                        Log("restore has no data ");
                }
                // Native code is called once per finished restore, whether or not it succeeded, so
                // it must handle null.
                GlBackup.nativeOnRestore(data);
            }

            @Override
            public void onUpdate(int nowBeingRestored, String currentPackage)
            {
                Log("restoreUpdate: " + currentPackage);
            }

            @Override
            public void restoreStarting(int numPackages)
            {
                Log("restoreStarting: " + numPackages);
            }
        });

        return (status == BackupManager.SUCCESS);
    }

    public static void Clear()
    {
        synchronized (sFileLock)
        {
            // Both deletes run under the file lock; their results are not checked, so a missing
            // file is simply skipped.
            File rst = new File(prepFileName(RESTORE_FILE, ClawActivityCommon.mActivity));
            File bkp = new File(prepFileName(BACKUP_FILE, ClawActivityCommon.mActivity));
            rst.delete();
            bkp.delete();
        }
    }

	public static GlBackup getInstance()
	{
		// Created lazily on first use, with no locking.
		if(mInstance == null)
			mInstance = new GlBackup();
		
		return mInstance;
	}

    private static String prepFileName(String filename, Context ctx)
    {
        File cacheDir = ctx.getCacheDir();
        // For a cache directory C and BACKUP_FILE this yields the path C/bkp.
        return cacheDir.getAbsolutePath() + "/" + filename;
    }

    private static byte [] getFileData(String filename, Context ctx)
    {
        Log("getFileData");
        synchronized(sFileLock)
        {
            String name = prepFileName(filename, ctx);
            byte [] data = null;
            File file = new File(name);
            try (FileInputStream is = new FileInputStream(file))
            {
                // The size comes from the file itself; a zero length returns null, so callers
                // cannot tell an empty file from a missing one.
                int length = (int) file.length();
                if(length > 0)
                {
                    data = new byte[length];
                    is.read(data, 0, length);
                }
                else
                {
                    data = null;
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file is logged and yields null rather than an exception.
                Log("file not found "+e.toString());
            }
            catch (IOException e)
            {
                Log("ioexception "+e.toString());
            }

            return data;
        }
    }

    private static void setFileData(String filename, Context ctx, byte [] data)
    {
        Log("setFileData");
        synchronized(sFileLock)
        {
            String name = prepFileName(filename, ctx);
            // Opening the stream truncates any existing file, so each write replaces the previous
            // blob.
            try (FileOutputStream os = new FileOutputStream(name))
            {
                os.write(data, 0, data.length);
            }
            catch (FileNotFoundException e)
            {
                Log("file not found "+e.toString());
            }
            catch (IOException e)
            {
                Log("ioexception "+e.toString());
            }
        }
    }

    /**
     * Read by the backup agent during onBackup.
     */
    public byte[] getBackupData(Context ctx)
    {
        Log("getBackupData");
        return getFileData(BACKUP_FILE, ctx);
    }

    public void setBackupData(Context ctx, byte [] data)
    {
        Log("setBackupData");
        setFileData(BACKUP_FILE, ctx, data);
    }

    public byte[] getRestoreData(Context ctx)
    {
        Log("getRestoreData");
        return getFileData(RESTORE_FILE, ctx);
    }

    /**
     * Written by the backup agent during onRestore, before restoreFinished reads the same file.
     */
    public void setRestoreData(Context ctx, byte [] data)
    {
        Log("setRestoreData");
        setFileData(RESTORE_FILE, ctx, data);
    }
}
