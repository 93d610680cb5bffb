package com.norlania;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.Nornetia.Android.ClawActivityCommon;

/**
 * LocalNotification class. It provides static methods to schedule, cancel and cancel all.
 */
public class LocalNotification implements LocalNotificationIntentExtras {

	/**
	 * Schedules a local notification.
	 * 
	 * @param title The title of the notification which is shown in the status bar.
	 * @param message The message of the notification which shown when the notification bar is dragged down.
	 * @param sound Sound name; when non-empty the default notification sound is played.
	 * @param delay In seconds. Delay till execute the notification. Overrides repeat for first time notification.
	 * @param tag The tag attached to the alert. The tag is also used as the ID of the scheduled notification.
	 * @param repeat In seconds. Specifies the interval the notification is shown.
	 * @param scheduleNextOnDismissal Specifies if the next notification is scheduled only after the current one is dissmissed.
	 * @param minHour Specifies the minimum hour when the notification can be shown. Set it to -1 if you don't care when it is shown.
	 * @param maxHour Specifies the maximum hour when the notification can be shown. Set it to -1 if you don't care when it is shown.
	 */
	public static void schedule(String title, String message, String sound, int delay, int tag, int repeat, boolean scheduleNextOnDismissal, int minHour, int maxHour)
	{
		// Passes a null background, so the service falls back to the "local_notification_bg"
		// drawable.
		LocalNotification.schedule(title, message, sound, delay, tag, repeat, scheduleNextOnDismissal, minHour, maxHour, null);
	}
	
	/**
	 * Schedules a local notification.
	 * 
	 * @param title The title of the notification which is shown in the status bar.
	 * @param message The message of the notification which shown when the notification bar is dragged down.
	 * @param sound Sound name; when non-empty the default notification sound is played.
	 * @param delay In seconds. Delay till execute the notification. Overrides repeat for first time notification.
	 * @param tag The tag attached to the alert. The tag is also used as the ID of the scheduled notification.
	 * @param repeat In seconds. Specifies the interval the notification is shown.
	 * @param scheduleNextOnDismissal Specifies if the next notification is scheduled only after the current one is dissmissed.
	 * @param minHour Specifies the minimum hour when the notification can be shown. Set it to -1 if you don't care when it is shown.
	 * @param maxHour Specifies the maximum hour when the notification can be shown. Set it to -1 if you don't care when it is shown.
	 * @param background Name of resource from drawables to use as a background for the notification.
	 */
	public static void schedule(String title, String message, String sound, int delay, int tag, int repeat, boolean scheduleNextOnDismissal, int minHour, int maxHour, String background)
	{
		// Hand the request to the scheduling receiver
		Intent alarmIntent = new Intent(ClawActivityCommon.mActivity, LocalNotificationScheduleReciever.class);
		// Every value travels as an extra under the shared keys in LocalNotificationIntentExtras.
		// The receivers and the service read them back by the same keys.
		alarmIntent.putExtra(TITLE, title);
		alarmIntent.putExtra(MESSAGE, message);
		alarmIntent.putExtra(SOUND, sound);
		// DELAY is only put here, so only the first alarm uses it. Later rounds are sent from the
		// service without DELAY and fall back to repeat.
		alarmIntent.putExtra(DELAY, delay);
		alarmIntent.putExtra(TAG, tag);
		alarmIntent.putExtra(REPEAT, repeat);
		alarmIntent.putExtra(SCHEDULE_ON_DISMISSAL, scheduleNextOnDismissal);
		alarmIntent.putExtra(MIN_HOUR, minHour);
		alarmIntent.putExtra(MAX_HOUR, maxHour);
		alarmIntent.putExtra(NOTIFICATION_BG, background);

		// This broadcast does not show anything. LocalNotificationScheduleReciever works out the
		// fire time and arms the alarm under request code tag.
		ClawActivityCommon.mActivity.sendBroadcast(alarmIntent);
	}
	
	/**
	 * Cancels the currently scheduled notification with the specified tag.
	 * 
	 * @param tag Used as scheduled notification ID.
	 */
	public static void cancel(int tag)
	{
		Intent intent = new Intent(ClawActivityCommon.mActivity, LocalNotificationReciever.class);
		// Must match the PendingIntent armed by LocalNotificationScheduleReciever: same receiver
		// class and request code tag. Extras take no part in PendingIntent matching, so an intent
		// without extras is enough.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ClawActivityCommon.mActivity, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)ClawActivityCommon.mActivity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Cancels all the currently shown notifications.
	 */
	public static void cancelAll()
	{
		NotificationManager manager = (NotificationManager) ClawActivityCommon.mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only removes notifications already shown. Pending alarms stay armed, so use cancel(tag)
		// for those.
		manager.cancelAll();
	}
	
	private static native void setEnabled(boolean bEnabled);
}
