// Stand-in for the Zendesk help-desk dialog: a request form POSTed form-encoded to <credentials>/requests, the help desk's base URL.
package com.zendesk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ZendeskDialog
{
	private static final String TAG = "Zendesk";

	private static String tags, packChecksum, appVersion, userId, credentials;
	private static String titleLabel, emailLabel, subjectLabel, descLabel, cancelLabel, sendLabel, fillLabel, failLabel, successLabel;

	/** The dialog last created and its fields, reachable by a run. */
	public static AlertDialog dialog;
	public static EditText email, subject, description;

	private final Activity activity;

	private ZendeskDialog(Activity activity)
	{
		this.activity = activity;
	}

	public static ZendeskDialog Builder(Activity activity)
	{
		return new ZendeskDialog(activity);
	}

	public static void setTags(String value)
	{
		Log.i(TAG, "setTags(" + value + ")");
		tags = value;
	}

	public static void setPackChecksum(String value)
	{
		Log.i(TAG, "setPackChecksum(" + value + ")");
		packChecksum = value;
	}

	public static void setAppVersion(String value)
	{
		Log.i(TAG, "setAppVersion(" + value + ")");
		appVersion = value;
	}

	public static void setUserId(String value)
	{
		Log.i(TAG, "setUserId(" + value + ")");
		userId = value;
	}

	public static void setCredentials(String value)
	{
		Log.i(TAG, "setCredentials(" + value + ")");
		credentials = value;
	}

	public static void setLocalizationData(String title, String email, String subject, String desc, String cancel, String send,
										   String fill, String fail, String success)
	{
		Log.i(TAG, "setLocalizationData(" + title + ", ...)");
		titleLabel   = title;
		emailLabel   = email;
		subjectLabel = subject;
		descLabel    = desc;
		cancelLabel  = cancel;
		sendLabel    = send;
		fillLabel    = fill;
		failLabel    = fail;
		successLabel = success;
	}

	private EditText field(LinearLayout form, String hint)
	{
		EditText text = new EditText(activity);
		text.setHint(hint);
		form.addView(text);
		return text;
	}

	public AlertDialog create()
	{
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		email = field(form, emailLabel);
		subject = field(form, subjectLabel);
		description = field(form, descLabel);
		final AlertDialog d = new AlertDialog.Builder(activity).setTitle(titleLabel).setView(form)
				.setNegativeButton(cancelLabel, null).setPositiveButton(sendLabel, null).create();
		// Send is rebound once shown so that it does not close the form by itself.
		d.setOnShowListener(new DialogInterface.OnShowListener()
		{
			public void onShow(DialogInterface di)
			{
				d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						send(d);
					}
				});
			}
		});
		dialog = d;
		return d;
	}

	private static String enc(String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private void send(final AlertDialog d)
	{
		String mail = email.getText().toString();
		if (mail.length() == 0)
		{
			Toast.makeText(activity, fillLabel, Toast.LENGTH_LONG).show();
			return;
		}
		final String body = "email=" + enc(mail) + "&subject=" + enc(subject.getText().toString())
				+ "&description=" + enc(description.getText().toString()) + "&tags=" + enc(tags)
				+ "&pack_checksum=" + enc(packChecksum) + "&app_version=" + enc(appVersion) + "&user_id=" + enc(userId);
		new Thread(new Runnable()
		{
			public void run()
			{
				final boolean ok = post(body);
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(activity, ok ? successLabel : failLabel, Toast.LENGTH_LONG).show();
						if (ok)
							d.dismiss();
					}
				});
			}
		}).start();
	}

	private static boolean post(String body)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(credentials + "/requests").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			Log.i(TAG, "POST " + credentials + "/requests: " + code);
			return code / 100 == 2;
		}
		catch (Exception e)
		{
			Log.e(TAG, "POST " + credentials + "/requests failed: " + e);
			return false;
		}
	}
}
