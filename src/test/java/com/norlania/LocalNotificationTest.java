/*
 * Covers local notifications from scheduling to repeat. LocalNotification.schedule sets an alarm;
 * the alarm's intent, delivered by hand, leads the receiver to start the service that posts the
 * notification, and the notification's delete intent points at the schedule receiver. The second
 * test feeds that schedule receiver directly and checks how the allowed hour window moves the
 * trigger time. The extra key constants come from LocalNotificationIntentExtras.
 */
package com.norlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.Nornetia.Android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest implements LocalNotificationIntentExtras {
	Application app = RuntimeEnvironment.getApplication();
	AlarmManager am = app.getSystemService(AlarmManager.class);

	@Test
	public void alarmShowsTheNotification() throws Exception {
		Host.launchGame();
		// Any AsyncTask work then runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		long now = System.currentTimeMillis();
		// Delay 60 s (checked as now + 60000 ms), id 7 (later cancelled), repeat 3600 s, no hour
		// window (-1, -1).
		LocalNotification.schedule("T", "M", "s", 60, 7, 3600, true, -1, -1, "bg");
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm a = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(now + 60000, a.triggerAtTime, 2000);
		new LocalNotificationReciever().onReceive(app, shadowOf(a.operation).getSavedIntent());
		shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
		Intent si = shadowOf(app).getNextStartedService();
		ServiceController<LocalNotificationService> sc = Robolectric
				.buildService(LocalNotificationService.class, si).create().startCommand(0, 1);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
		// A second command with TAG 8 and start id 2; after idling, the service has stopped
		// itself, and destroying it releases the first wake lock.
		sc.withIntent(new Intent(si).putExtra(TAG, 8)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
		sc.destroy();
		assertFalse(firstLock.isHeld());
		assertFalse(shadowOf(n.deleteIntent).isCanceled());
		assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("M", n.extras.getString(Notification.EXTRA_TEXT));
		Intent next = shadowOf(n.deleteIntent).getSavedIntent();
		assertEquals(LocalNotificationScheduleReciever.class.getName(), next.getComponent().getClassName());
		// The intent for the next round carries the repeat but no DELAY, so the repeat period
		// decides when it fires.
		assertFalse(next.hasExtra(DELAY));
		assertEquals(3600, next.getIntExtra(REPEAT, 0));
		assertEquals("bg", next.getStringExtra(NOTIFICATION_BG));
		LocalNotification.cancel(7);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		LocalNotification.cancelAll();
		assertEquals(0, shadowOf(nm).size());
	}

	/** Fires at tomorrow h:m with window [min, max); expects day offset d at hour eh, same minute. */
	void fire(int h, int m, int min, int max, int d, int eh) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		// Seconds from now to tomorrow at h:m. Example: fire(22, 10, 9, 21, 1, 9) expects a time
		// outside [9, 21) to move to the next day at 9:10; fire(6, 0, 22, 6, 0, 22) expects 6:00,
		// outside the wrapping window [22, 6), to move to 22:00 the same day.
		int delay = (int) ((c.getTimeInMillis() - now) / 1000);
		c.add(Calendar.DATE, d);
		c.set(Calendar.HOUR_OF_DAY, eh);
		assertEquals(h + ":" + m + " in " + min + ".." + max, c.getTimeInMillis(), at(new Intent().putExtra(DELAY, delay), min, max), 2000);
	}

	long at(Intent i, int min, int max) {
		// getNextScheduledAlarm removes the alarm it returns, so each call sees only the alarm
		// just set.
		new LocalNotificationScheduleReciever().onReceive(app, i.putExtra(TAG, 1).putExtra(REPEAT, 7200).putExtra(MIN_HOUR, min).putExtra(MAX_HOUR, max));
		return shadowOf(am).getNextScheduledAlarm().triggerAtTime;
	}

	@Test
	public void hourWindowAndRepeat() {
		fire(7, 40, 9, 21, 0, 9);
		fire(12, 0, 9, 21, 0, 12);
		fire(21, 0, 9, 21, 1, 9);
		fire(22, 10, 9, 21, 1, 9);
		fire(10, 30, 22, 6, 0, 22);
		fire(23, 0, 22, 6, 0, 23);
		fire(5, 59, 22, 6, 0, 5);
		fire(6, 0, 22, 6, 0, 22);
		fire(3, 0, -1, -1, 0, 3);
		// Without DELAY the trigger is now plus REPEAT: 7200 s, that is 7 200 000 ms.
		assertEquals(System.currentTimeMillis() + 7200000, at(new Intent(), -1, -1), 2000);
	}
}
