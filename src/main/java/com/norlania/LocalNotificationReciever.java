package com.norlania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Local notification reciever. 
 * The notification is activated by the Alarm Manager, which starts this reciever. 
 * This reciever then starts the notification service which shows the notification to the user.
 */
public class LocalNotificationReciever extends BroadcastReceiver implements LocalNotificationIntentExtras
{

    /**
     * Fired by the alarm. It forwards the stored extras to LocalNotificationService; DELAY is not
     * forwarded.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try 
        {
        	// Any exception, including null extras, is caught and ignored, so that alarm then
        	// shows nothing.
        	Bundle bundle = intent.getExtras();
	        
	        // Invoke service
	        Intent serviceIntent = new Intent(context, LocalNotificationService.class);
	        serviceIntent.putExtra(TITLE, bundle.getString(TITLE));
	        serviceIntent.putExtra(MESSAGE, bundle.getString(MESSAGE));
	        serviceIntent.putExtra(SOUND, bundle.getString(SOUND));
	        // A missing int extra reads as 0 and a missing boolean as false.
	        serviceIntent.putExtra(TAG, bundle.getInt(TAG));
	        serviceIntent.putExtra(REPEAT, bundle.getInt(REPEAT));
	        serviceIntent.putExtra(MIN_HOUR, bundle.getInt(MIN_HOUR));
	        serviceIntent.putExtra(MAX_HOUR, bundle.getInt(MAX_HOUR));
	        serviceIntent.putExtra(SCHEDULE_ON_DISMISSAL, bundle.getBoolean(SCHEDULE_ON_DISMISSAL));
	        serviceIntent.putExtra(NOTIFICATION_BG, bundle.getString(NOTIFICATION_BG));
	        context.startService(serviceIntent);
        } catch (Exception e) {}
    }    
}
