/*
 * Android backup agent that moves the game's blob between the cache files and the backup transport
 * under the single key "GameBackup". onBackup compares the current blob with the bytes saved in
 * the old state, writes the entity only when they differ, then records the blob as the new state
 * for the next comparison. onRestore reads every entity, stores the matching one in the restore
 * file for GlBackup's observer, and records it as the new state.
 */
package com.norlania.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class GlBackupAgent extends BackupAgent
{
    /**
     * Key of the single entity used for both backup and restore.
     */
    static final String BACKUP_TAG = "GameBackup";
	
	private static boolean mLog = false;
	private static String mLogTag = "GLBackupAgent";

	private static void Log(String log)
	{
		if(mLog)
			Log.d(mLogTag, log);
	}

    @Override
    public void onRestore(BackupDataInput in, int appVersionCode, ParcelFileDescriptor newState) throws IOException
    {
        Log("onRestore");
        byte [] restoredData = null;

        // Entities with other keys are skipped; if the key appears twice, the later one overwrites
        // the restore file and restoredData.
        while(in.readNextHeader())
        {
            String key = in.getKey();
            int dataSize = in.getDataSize();

            Log("got header: " + key);
            if(key.equals(BACKUP_TAG))
            {
                Log("got backup");
                restoredData = new byte[dataSize];
                in.readEntityData(restoredData, 0, dataSize);
                GlBackup.getInstance().setRestoreData(this, restoredData);
            }
        }

        // Saving the restored bytes as state means the next onBackup sees no change and skips
        // re-sending the same blob.
        if(restoredData != null)
        {
            // store the restored data as the new state
            FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
            outstream.write(restoredData, 0, restoredData.length);
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput out, ParcelFileDescriptor newState)  throws IOException
    {
        Log("onBackup");

        byte [] oldValue = null;
        byte [] backup = GlBackup.getInstance().getBackupData(this);
        byte [] newValue = null;

        Log("onBackup2");

        if(oldState != null)
        {
            // The old state holds exactly the bytes this agent wrote as newState on its previous
            // run.
            FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
            int stateSize = (int) oldState.getStatSize();
            if(stateSize > 0)
            {
                oldValue = new byte[stateSize];
                instream.read(oldValue, 0, stateSize);
                // If there is no current blob, the old state is carried forward so the baseline
                // for comparison is kept.
                newValue = oldValue;
            }

        }

        if(backup != null)
        {
            newValue = backup;

            // only write the entity when it differs from the last backed up state
            if(!Arrays.equals(oldValue, backup))
            {
                out.writeEntityHeader(BACKUP_TAG, backup.length);
                out.writeEntityData(backup, backup.length);
                Log("write backup " + backup.length + " " + BACKUP_TAG);
            }
        }

        // When neither an old state nor a blob exists, newState stays empty.
        if(newValue != null)
        {
            FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
            outstream.write(newValue, 0, newValue.length);
        }
    }
}
