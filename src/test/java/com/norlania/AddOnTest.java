/*
 * Launches the game through Host and drives the add-on bridges: the support request form,
 * conversion pings, AppsFlyer, AppLovin and the game backup. Each test checks what reached the
 * fake libraries, through their static lists, or what came back to the engine through
 * Host.engineCalls. Host.clearEngineCalls is called before acting, so the expected lists hold only
 * the calls the test caused.
 */
package com.norlania;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.Nornetia.Android.ClawActivity;
import com.Nornetia.Android.Host;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.norlania.adwords.AdWords;
import com.norlania.applovin.AppLovin;
import com.norlania.appsflyer.AppsFlyer;
import com.norlania.backup.GlBackup;
import com.norlania.backup.GlBackupAgent;
import com.sun.net.httpserver.HttpServer;
import com.zendesk.ZendeskDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddOnTest {
	/**
	 * Runs the tasks queued on the main looper, so posted UI work, such as showing the dialog, is
	 * done before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void zendeskPostsTheRequestAndClosing() throws Exception {
		LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
		// The assertion below shows that got receives each request to /requests as its method
		// followed by its form body.
		HttpServer s = Host.server(0, "/requests", 201, got);
		try {
			Host.launchGame();
			Host.clearEngineCalls();
			// Tags are sent joined into one value, each with a leading space: a and b become " a
			// b", which is form-encoded as "+a+b".
			Zendesk.addTag("a");
			Zendesk.addTag("b");
			Zendesk.addPackChecksum("c1");
			Zendesk.addAppVersion("2.0");
			Zendesk.addUserId("u9");
			Zendesk.addLocalizationData("Help", "Mail", "Subj", "Desc", "No", "Send", "Fill", "Fail", "Ok");
			Zendesk.show("http://127.0.0.1:" + s.getAddress().getPort());
			idle();
			AlertDialog d = ZendeskDialog.dialog;
			assertTrue(d.isShowing());
			ZendeskDialog.email.setText("a@b.c");
			ZendeskDialog.subject.setText("S");
			ZendeskDialog.description.setText("D");
			// The positive button posts the form; the "@" in the email is encoded as %40.
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("POST email=a%40b.c&subject=S&description=D&tags=+a+b&pack_checksum=c1&app_version=2.0&user_id=u9",
					got.poll(10, TimeUnit.SECONDS));
			// Waits at most 500 × 10 ms, about 5 s, for the dialog to close after the reply,
			// idling the looper each round so main-thread work can run.
			for (int i = 0; i < 500 && d.isShowing(); i++) {
				Thread.sleep(10);
				idle();
			}
			assertEquals(List.of("notifyZendeskClosed()"), Host.engineCalls());
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void trackingPingsAndEvents() throws Exception {
		ClawActivity a = Host.launchGame().get();
		// The fake records each ping as id/label/value/flag; pings is never cleared here, so only
		// the last entry is checked.
		AdWords.recordConversionPing("id", "lbl", "1.5", true);
		assertEquals("id/lbl/1.5/true", GoogleConversionPing.pings.get(GoogleConversionPing.pings.size() - 1));

		// events is static and outlives a test, so it is emptied before the calls it must match.
		AppsFlyerLib.events.clear();
		AppsFlyer.initialize("k", "EUR");
		AppsFlyer.initialize("k2", "");
		AppsFlyer.reportLaunch(a, "k");
		AppsFlyer.reportConversionEvent("reg", "1");
		AppsFlyer.reportPurchaseEvent("gems", 2.5f);
		AppsFlyer.reportPurchaseCancelled();
		AppsFlyer.reportRetencyEvent("day2");
		AppsFlyer.reportEvent("lvl", null);
		// Events without a value, reportEvent with null among them, show as "name="; a purchase
		// becomes af_purchase with its revenue and content id.
		assertEquals(List.of("launch", "launch", "reg=1", "af_purchase {af_revenue=2.5, af_content_id=gems}",
				"purchase_canceled=", "day2=", "lvl="), AppsFlyerLib.events);
		// The second initialize changed neither the key (still k, not k2) nor the currency (still
		// EUR, not "").
		assertEquals("EUR", AppsFlyerLib.currencyCode);
		assertEquals("k", AppsFlyerLib.appsFlyerKey);
	}

	/**
	 * Fakes a finished purchase screen: starts an activity for the request code and feeds back the
	 * result code, which ClawActivity receives in onActivityResult.
	 */
	void result(ClawActivity a, int request, int code) {
		Intent i = new Intent("buy" + request + code);
		a.startActivityForResult(i, request);
		shadowOf(a).receiveResult(i, code, new Intent());
	}

	@Test
	public void appLovinAdsVideosAndEvents() throws Exception {
		ClawActivity a = Host.launchGame().get();
		Host.clearEngineCalls();
		AppLovin.initialize(true, true);
		AppLovin.showAd();
		AppLovin.showVideo();
		// After each hide a fresh receive follows, so a shown ad or video is loaded again; the
		// reward arrives as amount 1 and currency coins.
		assertEquals(List.of("notifyAdReceived()", "notifyVideoReceived()", "notifyAdDisplayed()", "notifyAdHidden()",
				"notifyAdReceived()", "notifyVideoDisplayed()", "notifyVideoReward(1, coins)", "notifyVideoHidden()",
				"notifyVideoReceived()"), Host.engineCalls());
		AppLovinSdk.calls.clear();
		AppLovin.closeAd();
		AppLovin.closeVideo();
		AppLovin.trackBeganCheckoutEvent("sku", 4.5f, "USD");
		AppLovin.trackCompletedLevelEvent(12);
		// Only the 0.99 purchase, tracked after request 10001 returned RESULT_OK, appears below;
		// the 1.0 purchase after the cancelled result does not. Amounts are printed with two
		// decimals, so 4.5 becomes 4.50.
		result(a, 10002, RESULT_OK);
		result(a, 10001, RESULT_CANCELED);
		AppLovin.trackInAppPurchaseEvent(1f, "USD");
		result(a, 10001, RESULT_OK);
		AppLovin.trackInAppPurchaseEvent(0.99f, "USD");
		assertEquals(List.of("interstitial dismiss", "video dismiss", "trackEvent checkout_start {amount=4.50, currency=USD, sku=sku}",
				"trackEvent level {level_id=12}", "trackInAppPurchase {amount=0.99, currency=USD}"), AppLovinSdk.calls);
	}

	/**
	 * Opens the file read-write, creating it if absent, as the backup agent's old or new state.
	 */
	static ParcelFileDescriptor fd(File f) throws Exception {
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Test
	public void backupAndRestore() throws Exception {
		ClawActivity a = Host.launchGame().get();
		Host.clearEngineCalls();
		GlBackup.Initialize();
		GlBackup.RequestBackup(new byte[] {1, 2, 3});
		// RequestBackup saves the bytes to the cache file bkp and tells BackupManager the data
		// changed.
		assertTrue(shadowOf(new BackupManager(a)).isDataChanged());
		File bkp = new File(a.getCacheDir(), "bkp"), rst = new File(a.getCacheDir(), "rst"), st = new File(a.getCacheDir(), "st");
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(bkp.toPath()));
		BackupAgentController.of(new GlBackupAgent()).create().get().onRestore(BackupDataInputBuilder.newBuilder()
				.addEntity(BackupDataEntity.create("GameBackup", new byte[] {4, 5})).build(), 1, fd(st));
		assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(st.toPath()));
		// Since Android P the platform refuses app-requested restores and never calls the observer,
		// so its callbacks are made here as the backup service made them before.
		assertFalse(GlBackup.RequestRestore());
		// GlBackup$1 is the first anonymous class in GlBackup, expected here to be its
		// RestoreObserver; it is built reflectively because no restore reaches it.
		Constructor<?> c = Class.forName("com.norlania.backup.GlBackup$1").getDeclaredConstructor();
		c.setAccessible(true);
		RestoreObserver o = (RestoreObserver) c.newInstance();
		// Success hands the restored bytes [4, 5] to the engine; a transport failure hands it
		// null.
		o.restoreFinished(BackupManager.SUCCESS);
		o.restoreFinished(BackupManager.ERROR_TRANSPORT_ABORTED);
		assertEquals(List.of("nativeOnRestore([4, 5])", "nativeOnRestore(null)"), Host.engineCalls());
		GlBackup.Clear();
		assertFalse(bkp.exists() || rst.exists());
	}

	/**
	 * Runs the agent's onBackup with old and new state files and returns the entities it wrote.
	 */
	List<BackupDataEntity> backup(File old, File now) throws Exception {
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		BackupAgentController.of(new GlBackupAgent()).create().get().onBackup(fd(old), out, fd(now));
		return ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
	}

	@Test
	public void agentWritesOnlyChangedData() throws Exception {
		ClawActivity a = Host.launchGame().get();
		File[] s = new File[5];
		for (int i = 0; i < 5; i++) {
			s[i] = new File(a.getCacheDir(), "s" + i);
		}
		GlBackup.Initialize();
		GlBackup.RequestBackup(new byte[] {1});
		// With an empty old state the saved byte {1} is written; the new state s1 then records it.
		assertEquals(List.of(BackupDataEntity.create("GameBackup", new byte[] {1})), backup(s[0], s[1]));
		// Same data and s1 as old state: nothing is written.
		assertEquals(List.of(), backup(s[1], s[2]));
		GlBackup.RequestBackup(new byte[] {2});
		assertEquals(List.of(BackupDataEntity.create("GameBackup", new byte[] {2})), backup(s[2], s[3]));
		GlBackup.Clear();
		// After Clear nothing is written, yet the new state still holds {2}, the last data sent.
		assertEquals(List.of(), backup(s[3], s[4]));
		assertArrayEquals(new byte[] {2}, Files.readAllBytes(s[4].toPath()));
	}
}
