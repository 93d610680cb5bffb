package com.norlania;

import android.app.Activity;
import android.app.AlertDialog;

import com.Nornetia.Android.ClawActivityCommon;
import com.zendesk.ZendeskDialog;

/**
 * Class that shows the Zendesk screen.
 */
public class Zendesk 
{
	/**
	 * Holds the dialog most recently created by show.
	 */
	private static AlertDialog dialog;
	
	/**
	 * Static state filled by the add* calls and pushed to ZendeskDialog on each show. Only tags is
	 * reset afterwards; the other values carry over to later calls.
	 */
	private static String tags         = "";
	private static String packChecksum = "";
	private static String appVersion   = "";
	private static String userId       = "";
	
	private static String titleLabel   = "";
	private static String emailLabel   = "";
	private static String subjectLabel = "";
	private static String descLabel    = "";
	private static String cancelLabel  = "";
	private static String sendLabel    = "";
	private static String fillLabel    = "";
	private static String failLabel    = "";
	private static String successLabel = "";
	
	/**
	 * Shows the Zendesk screen.
	 * @param credentials: the credentials.
	 */
	public static void show(String credentials)
	{
		final Activity activity = ClawActivityCommon.mActivity;
		
		// All settings are pushed before the dialog is built on the UI thread.
		ZendeskDialog.setTags(tags);
		ZendeskDialog.setPackChecksum(packChecksum);
		ZendeskDialog.setAppVersion(appVersion);
		ZendeskDialog.setUserId(userId);
		ZendeskDialog.setLocalizationData(titleLabel, emailLabel, subjectLabel, descLabel, cancelLabel, sendLabel, fillLabel, failLabel, successLabel);
		ZendeskDialog.setCredentials(credentials);
		
		// Start
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				dialog = ZendeskDialog.Builder(activity).create();
				dialog.setOnDismissListener(d -> notifyZendeskClosed());
				dialog.show();				
			}
		};
		// Only the dialog creation is posted to the UI thread; show itself returns without
		// waiting.
		activity.runOnUiThread(runnable);
		
		// Safe to reset here because the tags were already passed to ZendeskDialog above. The next
		// show then starts with an empty list.
		tags = ""; // Reset the tags.
	}
	
	/**
	 * Adds a tag passed to the Zendesk dialog.
	 * @param tag: The tag.
	 */
	public static void addTag(String tag)
	{
		// Each tag is prefixed by a space: adding "a" then "b" gives " a b".
		tags += ' ' + tag;
	}
	
	/**
	 * Sets the pack checksum passed to the Zendesk dialog.
	 * @param checksum: The checksum.
	 */
	public static void addPackChecksum(String checksum)
	{	
		packChecksum = checksum;
	}
	
	/**
	 * Sets the app version passed to the Zendesk dialog.
	 * @param version: The app version.
	 */
	public static void addAppVersion(String version)
	{	
		appVersion = version;
	}
	
	/**
	 * Sets the user id passed to the Zendesk dialog.
	 * @param id: The user id.
	 */
	public static void addUserId(String id)
	{
		userId = id;
	}
	
	/**
	 * Adds localization data to be showed in the dialog.
	 * @param title: The dialog title.
	 * @param email: The email hint.
	 * @param subject: The subject hint.
	 * @param desc: The description hint.
	 * @param cancel: The cancel button text.
	 * @param send: The send button text.
	 * @param fill: The feedback to fill the email
	 * @param fail: The feedback if there was an error in the send.
	 * @param success: The feedback if the send was successful.
	 */
	public static void addLocalizationData(String title, String email, String subject, String desc, String cancel, String send,
										   String fill, String fail, String success)
	{
		titleLabel   = title;
		emailLabel   = email; 
		subjectLabel = subject;
		descLabel    = desc;
		cancelLabel  = cancel;
		sendLabel    = send;
		fillLabel    = fill;
		failLabel    = fail;
		successLabel = success;
		
		// Labels are pushed here immediately and again on every show.
		ZendeskDialog.setLocalizationData(titleLabel, emailLabel, subjectLabel, descLabel, cancelLabel, sendLabel, fillLabel, failLabel, successLabel);
	}

	/**
	 * Native function returning the hardware key.
	 * @return The hardware key.
	 */
	public static native String getHardwareKey();
	
	/**
	 * Native callback function.
	 */
	public static native void notifyZendeskClosed();
}
