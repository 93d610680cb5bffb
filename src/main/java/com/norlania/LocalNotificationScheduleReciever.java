/*
 * Turns a notification request into an alarm. It picks a trigger time, moves it into the allowed
 * hour window, then has the alarm manager broadcast the same fields to LocalNotificationReciever
 * at that time.
 */
package com.norlania;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

public class LocalNotificationScheduleReciever extends BroadcastReceiver
		implements LocalNotificationIntentExtras {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int repeat = bundle.getInt(REPEAT);

		// Calendar
		Calendar cal = Calendar.getInstance();
		// DELAY is present only on the first request, from LocalNotification.schedule. Later
		// rounds sent by the service omit it, so they fire repeat seconds from now.
		if (intent.hasExtra(DELAY)) {
			cal.add(Calendar.SECOND, bundle.getInt(DELAY));
		} else {
			cal.add(Calendar.SECOND, repeat);
		}
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minHour = bundle.getInt(MIN_HOUR);
		int maxHour = bundle.getInt(MAX_HOUR);
		
		// Example with window 9 to 21: at 7:40 the time becomes 9:40 the same day, and at 22:15 it
		// becomes 9:15 the next day, keeping the minutes. With -1 and -1 the else branch runs and
		// changes nothing.
		if (minHour < maxHour){
			if (hour < minHour){
				cal.set(Calendar.HOUR_OF_DAY, minHour);
			}
			if (hour >= maxHour){
				cal.set(Calendar.HOUR_OF_DAY, minHour);
				cal.add(Calendar.HOUR, 24);
			}
		} else {
			// When minHour is at or above maxHour, the window wraps midnight. For example, with 22
			// to 6, any hour from 6 to 21 is moved to 22 the same day.
			if ((hour < minHour) && (hour >= maxHour)){
				cal.set(Calendar.HOUR_OF_DAY, minHour);
			}
		}

		// Next notification intent
		int tag = bundle.getInt(TAG);
		Intent alarmIntent = new Intent(context, LocalNotificationReciever.class);
		alarmIntent.putExtra(TITLE, bundle.getString(TITLE));
		alarmIntent.putExtra(MESSAGE, bundle.getString(MESSAGE));
		alarmIntent.putExtra(SOUND, bundle.getString(SOUND));
		alarmIntent.putExtra(TAG, tag);
		alarmIntent.putExtra(REPEAT, repeat);
		alarmIntent.putExtra(MIN_HOUR, minHour);
		alarmIntent.putExtra(MAX_HOUR, maxHour);
		alarmIntent.putExtra(SCHEDULE_ON_DISMISSAL, bundle.getBoolean(SCHEDULE_ON_DISMISSAL));
		alarmIntent.putExtra(NOTIFICATION_BG, bundle.getString(NOTIFICATION_BG));
		// The tag is the request code and FLAG_UPDATE_CURRENT is set, so a later schedule with the
		// same tag replaces this alarm. LocalNotification.cancel builds the matching intent to
		// remove it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Schedule next notification
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}

}
