/*
 * Robolectric tests of the static services that ClawActivityCommon offers the engine: on-screen
 * keyboard, clipboard, vibration, wake lock, system bars, orientation, browser, asset descriptors,
 * movies, device queries and add-on listeners. Most tests launch through go(), which clears the
 * startup engine calls, then call the static API. They check the result through Android shadows or
 * the recorded engine calls. down() resets the static user-orientation setting after each test.
 * Listener tests use dynamic proxies that log each callback name, behind a tag, into one static
 * list and keep the latest call's arguments.
 */
package com.Nornetia.Android;

import static android.content.pm.ActivityInfo.*;
import static com.Nornetia.Android.ClawActivityCommon.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClawServicesTest {
	ActivityController<ClawActivity> ac;
	ClawActivity a;
	static List<String> heard = new ArrayList<>();
	/**
	 * Static so the proxy lambdas can write them; tests clear heard right before the calls they
	 * check.
	 */
	static Object[] last;

	/**
	 * Keeps the controller too, so tests can pause and resume the activity later.
	 */
	ClawActivity go() throws Exception {
		ac = Host.launchGame();
		Host.clearEngineCalls();
		return a = ac.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans mLayout's children for the keyboard's EditText; null means no keyboard is open.
	 */
	static EditText kb() {
		for (int i = 0; i < mLayout.getChildCount(); i++)
			if (mLayout.getChildAt(i) instanceof EditText) return (EditText) mLayout.getChildAt(i);
		return null;
	}

	/**
	 * Every method records tag plus method name and returns null, which suits the void-only
	 * listener interfaces tested here.
	 */
	static <T> T rec(Class<T> c, String tag) {
		return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, args) -> {
			heard.add(tag + m.getName());
			last = args;
			return null;
		}));
	}

	/**
	 * The action embeds the code so receiveResult matches this exact intent; the activity's
	 * onActivityResult then runs with that request code and RESULT_OK.
	 */
	void result(int code, Intent data) {
		Intent q = new Intent("q" + code);
		a.startActivityForResult(q, code);
		shadowOf(a).receiveResult(q, Activity.RESULT_OK, data);
	}

	@After
	public void down() {
		// The orientation setting is static and outlives the activity, so leaving it set would
		// change the launches in later tests.
		SetSimulateUserOrientation(Orientation.DEFAULT);
	}

	@Test
	public void keyboard() throws Exception {
		go();
		// Passes "hé" as 3 UTF-8 bytes. The asserts show the text decoded, the hint shown and a
		// third argument of 2 giving TYPE_CLASS_PHONE; keyboardRules shows the second argument
		// limits the length.
		OpenKb("h\u00e9".getBytes("UTF-8"), 8, 2, "Name");
		EditText e = kb();
		assertEquals("h\u00e9", e.getText().toString());
		assertEquals("Name", e.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_PHONE, e.getInputType());
		SetKbText("abc".getBytes("UTF-8"));
		// SetKbText puts the cursor at the end, 3 for abc.
		assertEquals(3, e.getSelectionEnd());
		SetKbEditLayout(5, 6, 200, 40, Color.RED, 20, Color.BLUE, "serif");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) e.getLayoutParams();
		// The first two values become margins, 200 the minimum width and 20 the text size; the
		// height, colours and font are not checked.
		assertEquals(Arrays.asList(5, 6, 200, 20f), Arrays.asList(lp.leftMargin, lp.topMargin, e.getMinWidth(), e.getTextSize()));
		// The phone input type's key filter does not accept the letter d, so only abc4 reaches the
		// engine.
		e.append("d4");
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		// Back before the IME closes the keyboard, and the engine then gets an empty keyboard
		// rectangle; subList skips the first three calls, which this test does not pin down.
		e.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(kb());
		assertEquals(Arrays.asList("nativeOnText(abc4)", "nativeOnTextNewLine()", "nativeSetVkbRect(0, 470, 320, 0)", "nativeSetVkbRect(0, 0, 0, 0)"),
				Host.engineCalls().subList(3, 7));
	}

	@Test
	public void keyboardRules() throws Exception {
		go();
		// With a limit of 4, the six-letter text is cut to abcd, and later appends or SetKbText
		// input stay cut.
		OpenKb("abcdef", 4, 1, null);
		EditText e = kb();
		assertEquals("abcd", e.getText().toString());
		assertEquals(4, e.getSelectionEnd());
		assertEquals(524480, e.getInputType());
		e.append("x");
		assertEquals("abcd", e.getText().toString());
		SetKbText("abcdefgh");
		assertEquals("abcd", e.getText().toString());
		assertEquals(4, e.getSelectionEnd());
		Host.clearEngineCalls();
		// The engine gets one text report of ab and two newline reports for these four steps, so
		// the line breaks never reach it as text.
		e.setText("a\rb");
		e.setText("ab\n");
		e.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		e.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
		assertEquals(Arrays.asList("nativeOnText(ab)", "nativeOnTextNewLine()", "nativeOnTextNewLine()"), Host.engineCalls());
		// Reopening detaches the old EditText and adds a new one; a limit of 0 keeps all six
		// letters.
		OpenKb("abcdef", 0, 1, null);
		assertEquals("abcdef", kb().getText().toString());
		assertNull(e.getParent());
		CloseKb();
		assertNull(kb());
	}

	@Test
	public void clipboard() throws Exception {
		go();
		// Null before anything has been set.
		assertNull(GetClipboard());
		SetClipboard("x1");
		assertEquals("x1", GetClipboard());
		assertEquals("x1", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void vibra() throws Exception {
		go();
		StartVibra(250);
		ShadowVibrator v = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(v.isVibrating());
		assertEquals(250, v.getMilliseconds());
		StopVibra();
		assertFalse(v.isVibrating());
	}

	@Test
	public void dimming() throws Exception {
		// Set before launch, so the wake lock is already held after creation.
		mPreventDimming = true;
		go();
		assertTrue(mWakeLock.isHeld());
		// The lock is held only while both PreventDimming and EnableWakeLock are true. Each call
		// re-checks: enabling with dimming allowed stays released, a disabled lock stays released
		// when dimming is blocked again, and re-enabling acquires it.
		PreventDimming(false);
		assertFalse(mWakeLock.isHeld());
		EnableWakeLock(true);
		assertFalse(mWakeLock.isHeld());
		PreventDimming(true);
		assertTrue(mWakeLock.isHeld());
		EnableWakeLock(false);
		assertFalse(mWakeLock.isHeld());
		PreventDimming(true);
		assertFalse(mWakeLock.isHeld());
		EnableWakeLock(true);
		assertTrue(mWakeLock.isHeld());
	}

	@Test
	public void statusBar() throws Exception {
		go();
		View d = a.getWindow().getDecorView();
		int hide = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		SetStatusBarVisible(false);
		assertEquals(hide, d.getSystemUiVisibility());
		// After the flags are cleared by hand, UpdateStatusBarVisibility reapplies the last
		// request, hidden.
		d.setSystemUiVisibility(0);
		UpdateStatusBarVisibility();
		assertEquals(hide, d.getSystemUiVisibility());
		SetStatusBarVisible(true);
		assertEquals(0, d.getSystemUiVisibility());
		// With this model string set, hiding leaves the flags at 0.
		ShadowBuild.setModel("KFJWI");
		SetStatusBarVisible(false);
		assertEquals(0, d.getSystemUiVisibility());
	}

	@Test
	public void orientation() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Auto-rotate on plus user portrait gives sensor portrait. Turning auto-rotate off is
		// noticed once the looper runs and locks plain portrait.
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
		SetSimulateUserOrientation(Orientation.USER_PORTRAIT);
		go();
		assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
		idle();
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// Codes 2 and 1 map to landscape and portrait.
		SetOrientation(2);
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		SetOrientation(1);
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	public void orientationRules() throws Exception {
		go();
		// Trace: rows 0 to 3 are user portrait at rotations 0 to 3 with auto-rotate off, giving
		// portrait for 0 and 1 and reverse portrait for 2 and 3. Rows 4 to 7 do the same in
		// landscape. Row 8 turns auto-rotate on for sensor landscape. Row 9 is the default setting
		// after SetOrientation(1).
		int[] exp = {SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT,
				SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				SCREEN_ORIENTATION_SENSOR_LANDSCAPE, SCREEN_ORIENTATION_PORTRAIT};
		for (int i = 0; i < 10; i++) {
			SetSimulateUserOrientation(i < 4 ? Orientation.USER_PORTRAIT : i < 9 ? Orientation.USER_LANDSCAPE : Orientation.DEFAULT);
			shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(i % 4);
			if (i == 9) SetOrientation(1);
			Settings.System.putInt(a.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, i / 8);
			// notifyChange wakes the settings observer, and idle runs it before the check.
			a.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
			idle();
			assertEquals("" + i, exp[i], a.getRequestedOrientation());
		}
		// Code 3 leaves the request at portrait.
		SetOrientation(3);
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	public void browser() throws Exception {
		go();
		String url = "http://127.0.0.1/x";
		// With activity checking on, starting an unresolvable intent throws, so OpenWebBrowser
		// returns false while no browser exists.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(OpenWebBrowser(url));
		Intent v = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "b";
		ri.activityInfo.name = "b.B";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(v, ri);
		assertTrue(OpenWebBrowser(url));
		assertTrue(v.filterEquals(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void fd() throws Exception {
		go();
		// The engine call splits into name, a boolean, offset and length; that byte range of the
		// packaged resource file must read "probe".
		assertTrue(FillAndroidFD("/x/probe.ogg"));
		String[] f = Host.engineCalls().get(0).split("[(,) ]+");
		byte[] b = new byte[Integer.parseInt(f[3])];
		try (RandomAccessFile r = new RandomAccessFile("target/freespins.ap_", "r")) {
			r.seek(Integer.parseInt(f[2]));
			r.readFully(b);
		}
		assertEquals("true probe", f[1] + " " + new String(b));
		// An asset that is not in the package returns false.
		assertFalse(FillAndroidFD("/x/none.ogg"));
	}

	@Test
	public void movie() throws Exception {
		// External storage must be mounted for the third type's location.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		go();
		ShadowActivity s = shadowOf(a);
		// Types 0, 1 and 2 map to a resource URI, the files directory and the external directory;
		// each plays in ClawVideoView and stops counting as playing once its result arrives.
		String[] uris = {"android.resource://com.midara.freespins/", "file:///" + mFilesDir + "/m", "file:///" + mExternalDir + "/m"};
		for (int t = 0; t < 3; t++) {
			assertTrue(PlayMovie("m", t));
			assertTrue(IsMoviePlaying());
			ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
			assertEquals(ClawVideoView.class.getName(), r.intent.getComponent().getClassName());
			assertNotNull(a.getPackageManager().resolveActivity(r.intent, 0));
			assertTrue(r.intent.getDataString(), r.intent.getDataString().startsWith(uris[t]));
			s.receiveResult(r.intent, Activity.RESULT_OK, null);
			assertFalse(IsMoviePlaying());
		}
	}

	@Test
	public void oneMovieAtATime() throws Exception {
		go();
		ShadowActivity s = shadowOf(a);
		// A second request while a movie plays is refused and starts nothing.
		assertTrue(PlayMovie("a", 1));
		Intent i = s.getNextStartedActivity();
		assertFalse(PlayMovie("b", 1));
		assertNull(s.getNextStartedActivity());
		// A result with another request code leaves the movie playing; only the movie's own result
		// ends it, even a cancelled one.
		result(5, null);
		assertTrue(IsMoviePlaying());
		s.receiveResult(i, Activity.RESULT_CANCELED, null);
		assertTrue(PlayMovie("b", 1));
	}

	@Test
	public void device() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only com.google accounts count, giving 2. Index 1 gives the second one and index 2 is
		// out of range, so it gives null.
		for (String n : new String[] {"a@x", "b@x"}) shadowOf(AccountManager.get(app)).addAccount(new Account(n, "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("c", "other"));
		ShadowBuild.setModel("Pixel XL");
		Locale.setDefault(new Locale("fr", "CA"));
		// Set before launch; the later assert shows the value read back unchanged.
		mIsOXKeysSwapped = false;
		go();
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		// Empty before a subscriber id exists; the later list shows the id once it is set, and the
		// model in lower case.
		assertEquals("", GetIMSI());
		shadowOf(tm).setNetworkCountryIso("de");
		shadowOf(tm).setSubscriberId("310150123456789");
		assertEquals(2, GetUserAccountsCount());
		assertEquals("b@x", GetUserAccount(1));
		assertNull(GetUserAccount(2));
		assertFalse(IsOXKeysSwapped());
		assertEquals(Arrays.asList("fr", "CA", "de", "com.midara.freespins", "310150123456789", "pixel xl"),
				Arrays.asList(GetLanguageCode(), GetCountryCode(), GetNetworkCountryCode(), GetPackageName(), GetIMSI(), GetDeviceName()));
		assertTrue(GetTotalMemory() > 0);
	}

	@Test
	public void addOnsHearCreate() throws Exception {
		// Added before launch, so the first callback it hears is onActivityCreate.
		ClawActivityCycleListener c = rec(ClawActivityCycleListener.class, "");
		heard.clear();
		AddCycleListener(c);
		go();
		RemoveCycleListener(c);
		assertEquals("onActivityCreate", heard.get(0));
	}

	@Test
	public void listeners() throws Exception {
		go();
		ClawActivityListener l = rec(ClawActivityListener.class, "");
		ClawActivityCycleListener c = rec(ClawActivityCycleListener.class, "");
		AddListener(l);
		AddCycleListener(c);
		heard.clear();
		Intent data = new Intent("d");
		result(7, data);
		// The listener receives the request code, result code and data exactly as delivered.
		assertEquals(Arrays.asList(7, Activity.RESULT_OK, data), Arrays.asList(last));
		ac.pause();
		RemoveListener(l);
		RemoveCycleListener(c);
		// After removal, neither this result nor the resume reaches the proxies; only the earlier
		// result and pause were heard.
		result(8, data);
		ac.resume();
		assertEquals(Arrays.asList("onActivityResult", "onActivityPause"), heard);
	}

	@Test
	public void listenerRules() throws Exception {
		go();
		ClawActivityListener l1 = rec(ClawActivityListener.class, "1"), l2 = rec(ClawActivityListener.class, "2");
		ClawActivityCycleListener c = rec(ClawActivityCycleListener.class, "c");
		// Adding the same listener twice makes it hear each event twice, and one Remove call drops
		// every copy.
		AddListener(l1);
		AddListener(l1);
		AddListener(l2);
		AddCycleListener(c);
		AddCycleListener(c);
		heard.clear();
		result(7, null);
		ac.pause();
		RemoveListener(l1);
		RemoveCycleListener(c);
		result(8, null);
		// The video-view request code is not forwarded to listeners, so only later codes show up
		// in heard.
		result(ChildActivity.VIDEO_VIEW.ordinal(), null);
		ac.resume();
		RemoveListener(l2);
		assertEquals(Arrays.asList("1onActivityResult", "1onActivityResult", "2onActivityResult", "conActivityPause", "conActivityPause", "2onActivityResult"), heard);
	}
}
