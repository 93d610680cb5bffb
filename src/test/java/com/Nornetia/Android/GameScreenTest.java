/*
 * Checks how ClawActivity passes lifecycle, key, storage, sensor and gamepad events on to the
 * engine and to registered cycle listeners. Each test launches the game with the expansion file
 * present, then reads the engine calls logged under ClawEngine's tag. It usually clears that log
 * after startup so launch calls don't count. Sensor, input and key state live in static fields of
 * ClawActivityCommon and ClawActivity, so the Robolectric shadows are reached through those fields
 * and reset() clears the two key flags some tests set. The helpers wrap the shadow sensor and
 * input managers so tests can add devices and inspect registered listeners.
 */
package com.Nornetia.Android;

import static android.view.KeyEvent.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.input.InputManager.InputDeviceListener;
import android.hardware.input.InputManagerGlobal;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * These static flags outlive the activity, so a test that fails midway could otherwise leave
	 * them set for the next test.
	 */
	@After
	public void reset() {
		ClawActivityCommon.mIsOXKeysSwapped = false;
		ClawActivityCommon.mKbOpen = false;
	}

	/**
	 * Counts the logged engine calls equal to the given text exactly, e.g. how many
	 * "nativeResume()" entries there are.
	 */
	static int count(String call) { return Collections.frequency(Host.engineCalls(), call); }

	/**
	 * Once the game is up, the GL view is the layout's first child, and the sensor listener checks
	 * below are made against it.
	 */
	static ClawGLSurfaceView view() { return (ClawGLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0); }

	static ShadowSensorManager sensors() { return shadowOf(ClawActivityCommon.mSensorManager); }

	/**
	 * The sensor is registered with the shadow sensor manager so the activity's manager reports it
	 * when sensors are enabled.
	 */
	static Sensor sensor(int type) {
		Sensor s = ShadowSensor.newInstance(type);
		sensors().addSensor(s);
		return s;
	}

	/**
	 * Ids below 5 become keyboards and ids of 5 or more become joysticks, so tests can mix devices
	 * that are skipped as gamepads with ones that qualify; names are "d" plus the id.
	 */
	static ShadowInputManager pads(int... ids) {
		ShadowInputManager im = shadowOf(ClawActivityCommon.mInputManager);
		for (int id : ids)
			im.addInputDevice(new InputDevice.Builder().setId(id).setName("d" + id)
					.setSources(id < 5 ? InputDevice.SOURCE_KEYBOARD : InputDevice.SOURCE_JOYSTICK).build());
		return im;
	}

	/**
	 * Reads the private static listener that the activity registered with the input manager, so
	 * tests can deliver device added and removed events by hand.
	 */
	static InputDeviceListener deviceListener() { return ReflectionHelpers.getStaticField(ClawActivity.class, "mGamepadListener"); }

	/**
	 * The meta state goes in the last constructor argument, and the result says whether dispatch
	 * consumed the key.
	 */
	static boolean key(ClawActivity a, int action, int code, int meta) { return a.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, meta)); }

	@Test
	public void lifecyclePausesAndResumesOnceAndTellsAddOnsAndEngine() throws Exception {
		List<String> heard = new ArrayList<String>();
		// A dynamic proxy records each called method name, so the test sees the full order of
		// cycle callbacks without implementing the interface.
		ClawActivityCycleListener l = (ClawActivityCycleListener) Proxy.newProxyInstance(ClawActivityCycleListener.class.getClassLoader(),
				new Class<?>[] { ClawActivityCycleListener.class }, (p, m, x) -> heard.add(m.getName()));
		ClawActivityCommon.AddCycleListener(l);
		// With dimming prevention on, the wake lock is expected to be held only while the screen
		// is resumed and has focus.
		ClawActivityCommon.mPreventDimming = true;
		ActivityController<ClawActivity> c = Host.launchGame();
		Host.clearEngineCalls();
		c.pause();
		c.windowFocusChanged(false);
		assertFalse(ClawActivityCommon.mWakeLock.isHeld());
		c.windowFocusChanged(true);
		// Regaining focus while paused doesn't resume the engine; resume() does, after first
		// regaining audio focus, as the next list shows.
		assertEquals(0, count("nativeResume()"));
		c.resume();
		assertEquals(asList("nativePause()", "nativeAudioFocusChange(true)", "nativeResume()"), Host.engineCalls());
		assertTrue(ClawActivityCommon.mWakeLock.isHeld());
		AudioManager am = (AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE);
		// An audio focus loss delivered to the listener of the last focus request must reach the
		// engine exactly once as false.
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(1, count("nativeAudioFocusChange(false)"));
		c.pause().stop().restart();
		// The activity is finished before the final stop and destroy, and only one nativeFinish is
		// expected across the whole teardown.
		c.get().finish();
		c.stop().destroy();
		assertEquals(1, count("nativeFinish()"));
		ClawActivityCommon.RemoveCycleListener(l);
		// After onActivityRestart comes onActivityStart and then onActivityStop with no resume,
		// because the controller never resumes the activity again.
		assertEquals(asList("onActivityCreate", "onActivityStart", "onActivityResume", "onActivityPause", "onActivityResume",
				"onActivityPause", "onActivityStop", "onActivityRestart", "onActivityStart", "onActivityStop", "onActivityDestroy"), heard);
	}

	@Test
	public void pauseRemembersSensorsAndGamepadAndResumeRestoresThemOnce() throws Exception {
		ActivityController<ClawActivity> c = Host.launchGame();
		Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), rot = sensor(Sensor.TYPE_ROTATION_VECTOR);
		pads(5);
		ClawActivity.EnableAccelerometer();
		ClawActivity.EnableSensorFusion();
		ClawActivity.EnableGamepad();
		// After focus loss and pause, the listeners and gamepad are released, yet the enabled
		// flags stay set so the activity can restore them.
		c.windowFocusChanged(false);
		c.pause();
		assertFalse(sensors().hasListener(view()));
		assertNull(ClawActivityCommon.mGamepad);
		assertTrue(ClawActivityCommon.mAccelerometerEnabled && ClawActivityCommon.mSensorFusionEnabled && ClawActivity.IsGamepadEnabled());
		c.resume();
		// Resume alone restores nothing; sensors and gamepad return only when focus comes back,
		// and the engine still sees one pause and one resume.
		assertFalse(sensors().hasListener(view()));
		c.windowFocusChanged(true);
		assertTrue(sensors().hasListener(view(), acc) && sensors().hasListener(view(), rot));
		assertEquals(5, ClawActivityCommon.mGamepad.mDeviceId);
		assertEquals(1, count("nativePause()"));
		assertEquals(1, count("nativeResume()"));
	}

	@Test
	public void keysReachTheEngine() throws Exception {
		ClawActivity a = Host.launchGame().get();
		Host.clearEngineCalls();
		// Keys reach the engine as nativeKeyEvent(1 for down or 0 for up, key code), so KEYCODE_A
		// (29) gives (1, 29) then (0, 29).
		assertTrue(key(a, ACTION_DOWN, KEYCODE_A, 0));
		assertTrue(key(a, ACTION_UP, KEYCODE_A, 0));
		assertEquals(asList("nativeKeyEvent(1, 29)", "nativeKeyEvent(0, 29)"), Host.engineCalls());
	}

	@Test
	public void volumeKeysGoToTheSystemKeysWaitForTheKeyboardAndOXSwaps() throws Exception {
		ClawActivity a = Host.launchGame().get();
		Host.clearEngineCalls();
		// Volume keys are not consumed, so they stay with the system.
		assertFalse(key(a, ACTION_DOWN, KEYCODE_VOLUME_UP, 0));
		assertFalse(key(a, ACTION_UP, KEYCODE_VOLUME_DOWN, 0));
		// While mKbOpen is set, even ordinary keys are not consumed and nothing reaches the
		// engine.
		ClawActivityCommon.mKbOpen = true;
		assertFalse(key(a, ACTION_DOWN, KEYCODE_A, 0));
		assertFalse(key(a, ACTION_UP, KEYCODE_A, 0));
		ClawActivityCommon.mKbOpen = false;
		// With the swap on, DPAD_CENTER down is sent as BACK (4), ALT+BACK up as DPAD_CENTER (23),
		// and a plain BACK down stays 4. With the swap off, DPAD_CENTER up is sent as 23.
		ClawActivityCommon.mIsOXKeysSwapped = true;
		key(a, ACTION_DOWN, KEYCODE_DPAD_CENTER, 0);
		key(a, ACTION_UP, KEYCODE_BACK, META_ALT_ON);
		key(a, ACTION_DOWN, KEYCODE_BACK, 0);
		ClawActivityCommon.mIsOXKeysSwapped = false;
		key(a, ACTION_UP, KEYCODE_DPAD_CENTER, 0);
		assertEquals(asList("nativeKeyEvent(1, 4)", "nativeKeyEvent(0, 23)", "nativeKeyEvent(1, 4)", "nativeKeyEvent(0, 23)"), Host.engineCalls());
	}

	@Test
	public void storageBroadcastsTellTheEngine() throws Exception {
		ClawActivity a = Host.launchGame().get();
		Host.clearEngineCalls();
		// The directory is cleared first so the final check proves the mount broadcast set it
		// again.
		ClawActivityCommon.mExternalDir = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A removal broadcast reports false to the engine and leaves the directory null.
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ClawActivityCommon.mExternalDir);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("nativeExternalStorageChange(false)", "nativeExternalStorageChange(true)"), Host.engineCalls());
		// After mounting, the directory is rebuilt as the app's files folder under external
		// storage, with a trailing slash.
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/com.midara.freespins/files/", ClawActivityCommon.mExternalDir);
	}

	@Test
	public void sensorReadingsReachTheEngine() throws Exception {
		Host.launchGame();
		Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), rot = sensor(Sensor.TYPE_ROTATION_VECTOR);
		ClawActivity.EnableAccelerometer();
		ClawActivity.EnableSensorFusion();
		Host.clearEngineCalls();
		// Accelerometer values pass through unchanged. For the rotation vector only x = 0.5 is
		// given, so the scalar part is derived as sqrt(1 - 0.25) ≈ 0.8660254 and sent first, then
		// x, y and z.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 1, 2, 3 }).build());
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(rot, new float[] { .5f, 0, 0 }).build());
		assertEquals(asList("nativeAccelerometer(1.0, 2.0, 3.0)", "nativeSensorFusion(0.8660254, 0.5, 0.0, 0.0)"), Host.engineCalls());
		// Each disable removes only its own sensor; the listener disappears once both are off.
		ClawActivity.DisableAccelerometer();
		assertFalse(sensors().hasListener(view(), acc));
		assertTrue(sensors().hasListener(view(), rot));
		ClawActivity.DisableSensorFusion();
		assertFalse(sensors().hasListener(view()));
	}

	@Test
	public void gamepadIsTheFirstJoystickAndFollowsDevices() throws Exception {
		Host.launchGame();
		// Device 3 is only a keyboard, so enabling the gamepad fails.
		ShadowInputManager im = pads(3);
		assertFalse(ClawActivity.EnableGamepad());
		pads(6, 5);
		// The device event for 5 makes joystick 5 the gamepad, although joystick 6 was added
		// before it.
		deviceListener().onInputDeviceAdded(5);
		assertEquals(5, ClawActivityCommon.mGamepad.mDeviceId);
		assertFalse(ClawActivity.EnableGamepad());
		ClawActivity.DisableGamepad();
		assertFalse(ClawActivity.IsGamepadEnabled());
		assertTrue(ClawActivity.EnableGamepad());
		im.removeInputDevice(5);
		// Removing the gamepad's device disables and clears it, and afterwards no input device
		// listener stays registered in InputManagerGlobal.
		deviceListener().onInputDeviceRemoved(5);
		assertFalse(ClawActivity.IsGamepadEnabled());
		assertNull(ClawActivityCommon.mGamepad);
		assertEquals(0, ((List<?>) ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners")).size());
	}
}
