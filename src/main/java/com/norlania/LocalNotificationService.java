/*
 * Shows one notification per start. The start handler keeps the CPU awake, skips the round when
 * background data is off, and passes the fields as a string array to an AsyncTask. The task builds
 * and posts the notification, applying a custom layout when one exists. For repeating series it
 * either re-sends the request to LocalNotificationScheduleReciever at once or attaches it as the
 * delete action. The service stops itself when the task finishes, and onDestroy releases the wake
 * lock.
 */
package com.norlania;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Local notification service class. Receives the intent from the local notification reciever and extracts the needed info from it, before actually creating the local notification.
 */
public class LocalNotificationService extends Service implements LocalNotificationIntentExtras
{
	private PowerManager.WakeLock mWakeLock;
    /**
     * Set to the application context on every start and read by PollTask on its worker thread;
     * nothing clears it when the service stops.
     */
    public static Context mContext;

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }
    
    private void handleIntent(Intent intent)
    {
    	Bundle bundle = intent.getExtras();

    	mContext = this.getApplicationContext(); 
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
        // Keeps the CPU awake while PollTask builds the notification. One lock serves every start
        // and is released in onDestroy.
        if (mWakeLock == null)
        {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocalNotification");
            // Because the lock is not reference-counted, any number of acquire calls from repeated
            // starts are undone by the single release in onDestroy.
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire();
        
        // Check if background data is enabled
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // When background data is disabled, no notification is shown for this round. The series is
        // re-armed only inside PollTask, so a repeating notification ends here.
        if(!manager.getBackgroundDataSetting())
        {
        	stopSelf();
        }
        else
        {
        	// The array order is the contract with doInBackground: 0 title, 1 message, 2 sound, 3
        	// tag, 4 repeat, 5 min hour, 6 max hour, 7 dismissal flag, 8 background. The ints and
        	// the boolean travel as strings.
        	new PollTask().execute(new String[]
            	{
            		bundle.getString(TITLE),
            		bundle.getString(MESSAGE),
            		bundle.getString(SOUND),
            		Integer.toString(bundle.getInt(TAG)), 
            		Integer.toString(bundle.getInt(REPEAT)),
            		Integer.toString(bundle.getInt(MIN_HOUR)),
            		Integer.toString(bundle.getInt(MAX_HOUR)),
            		Boolean.toString(bundle.getBoolean(SCHEDULE_ON_DISMISSAL)),
            		bundle.getString(NOTIFICATION_BG)
            	});
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	handleIntent(intent);
    	// The system is not asked to recreate the service after it is killed; each notification
    	// arrives as a fresh start with its own intent.
    	return START_NOT_STICKY;
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mWakeLock.release();
    }
   
   private class PollTask extends AsyncTask<String, Void, Void> 
   {    
         @Override
         protected Void doInBackground(String... params) 
         {
             // Extract useful information
             String title = params[0];	
     	     String message = params[1];
     	     int repeat = Integer.parseInt(params[4]);
     	     boolean scheduleOnDismissal = Boolean.parseBoolean(params[7]);
     	     String bg = params[8];

			// Activity intent for the future
			PackageManager packageManager = mContext.getPackageManager();
			// Tapping the notification opens the app's launcher activity. Request code 0 with
			// FLAG_UPDATE_CURRENT means all notifications share one PendingIntent.
			Intent contentIntent = packageManager
					.getLaunchIntentForPackage(mContext.getPackageName());
     	     
     	     // Create notification
     	     Notification notification;
     	     // Sound plays only when the sound name is non-null and non-empty, and even then it is
     	     // the default sound, not the named one. Lights and vibration are always requested.
     	     NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
     	     	.setWhen(Calendar.getInstance().getTimeInMillis())
     	     	.setContentTitle(title)
     	     	.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
     	     	.setContentText(message)
     	     	.setContentIntent(PendingIntent.getActivity(mContext, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT))
     	     	.setAutoCancel(true)
     	     	.setTicker(title)
     	     	.setDefaults(((params[2] != null && !params[2].isEmpty()) ? Notification.DEFAULT_SOUND : 0) | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
     	     
     	    if (repeat > 0){
     	    	// This intent carries no DELAY, so the schedule receiver places the next round
     	    	// repeat seconds from now and then applies the hour window.
     	    	Intent alarmIntent = new Intent(mContext, LocalNotificationScheduleReciever.class);
     	    	alarmIntent.putExtra(TITLE, title);
     	    	alarmIntent.putExtra(MESSAGE, message);
     	    	alarmIntent.putExtra(SOUND, params[2]);
     	    	alarmIntent.putExtra(TAG, Integer.parseInt(params[3]));
     	    	alarmIntent.putExtra(REPEAT, repeat);
     	    	alarmIntent.putExtra(MIN_HOUR, Integer.parseInt(params[5]));
     	    	alarmIntent.putExtra(MAX_HOUR, Integer.parseInt(params[6]));
     	    	alarmIntent.putExtra(SCHEDULE_ON_DISMISSAL, scheduleOnDismissal);
     	    	alarmIntent.putExtra(NOTIFICATION_BG, bg);
     	    	
     	    	// The next round is armed only when the user dismisses this notification. The tag is
     	    	// the request code, so each series keeps its own delete intent.
     	    	if (scheduleOnDismissal){
     	    		notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(mContext, Integer.parseInt(params[3]), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
     	    	} else {
     	    		mContext.sendBroadcast(alarmIntent);
     	    	}
     	    }
         
    		Resources res = mContext.getResources();
    		int icon = res.getIdentifier("icon", "drawable", mContext.getPackageName());
			notificationBuilder.setSmallIcon(icon); // needed for notification to show
			notification = notificationBuilder.build();
			
			// Custom view
			int layoutId = res.getIdentifier("local_notification", "layout", mContext.getPackageName());
			// The custom layout applies only when the app has a layout named local_notification
			// with ids local_notification_icon, _title, _message and _bg. The collapsed and
			// expanded views are built from the same layout.
			if (layoutId != 0)
			{
				int iconId    = res.getIdentifier("local_notification_icon", "id", mContext.getPackageName());
				int titleId   = res.getIdentifier("local_notification_title", "id", mContext.getPackageName());
				int msgId     = res.getIdentifier("local_notification_message", "id", mContext.getPackageName());
				
				RemoteViews view = new RemoteViews(getPackageName(), layoutId);
				view.setImageViewResource(iconId, icon);
				view.setTextViewText(titleId, title);
				view.setTextViewText(msgId, message);

				// The background drawable is the name passed to schedule, or local_notification_bg
				// when none was given. A name with no matching drawable gives 0, and the
				// background is then left unset.
				int bgId = res.getIdentifier(bg != null ? bg : "local_notification_bg", "drawable", mContext.getPackageName());
				if ( bgId != 0 )
				{	
					int bgImageId = res.getIdentifier("local_notification_bg", "id", mContext.getPackageName());
					view.setImageViewResource(bgImageId, bgId);
				}
				
				notification.contentView = view;	
				
				RemoteViews viewBig = new RemoteViews(getPackageName(), layoutId);
				viewBig.setImageViewResource(iconId, icon);
				viewBig .setTextViewText(titleId, title);
				viewBig.setTextViewText(msgId, message);
				if ( bgId != 0 )
				{
					int bgImageId = res.getIdentifier("local_notification_bg", "id", mContext.getPackageName());
					viewBig.setImageViewResource(bgImageId, bgId);
				}
				
				notification.bigContentView = viewBig;
			}
			
			NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is the current time in milliseconds cut to an int, so each shown notification
			// gets its own id and they stack instead of replacing each other. The tag plays no
			// part here.
			manager.notify((int)Calendar.getInstance().getTimeInMillis(), notification);
                                          
             return null;
         }

         @Override
         protected void onPostExecute(Void voids) 
         {
             // This runs on the main thread after doInBackground returns. Stopping here leads to
             // onDestroy, which releases the wake lock.
             stopSelf();
         }
   }

}
