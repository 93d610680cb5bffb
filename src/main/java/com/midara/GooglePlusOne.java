package com.midara;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.google.android.gms.plus.PlusOneButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Singleton bridge between the native layer and a Google +1 dialog. It tracks at most one dialog
 * at a time and reports the outcome through onGooglePlusOneResult.
 */
public class GooglePlusOne implements ClawActivityListener, PlusOneButton.OnPlusOneClickListener,
                                      View.OnClickListener, DialogInterface.OnCancelListener
{
	private static final boolean DEBUG = false;
	private static final String  TAG   = "GooglePlusOne";

	/**
	 * Result codes passed to onGooglePlusOneResult: 0 failure, 1 success, 2 cancel, as the native
	 * method's javadoc states.
	 */
	private static final int POR_FAILURE = 0;
	private static final int POR_SUCCESS = 1;
	private static final int POR_CANCEL  = 2;

	/**
	 * Lets onActivityResult pick out the +1 activity's result; results with other request codes
	 * are ignored.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 52533;

	private static GooglePlusOne s_instance = null;

	private Dialog        m_googlePlusOneDialog = null;
	private PlusOneButton m_plusOneButton       = null;
	private Button        m_cancelButton        = null;
	private String        m_plusOneURL          = null;

	private boolean m_closeOnUpdate = false;

	/**
	 * Creates the singleton and registers it for activity callbacks only once; repeated calls do
	 * nothing.
	 */
	public static void initialize()
	{
		if (s_instance==null)
		{
			s_instance = new GooglePlusOne();
			ClawActivityCommon.AddListener(s_instance);
		}
	}

	/**
	 * Unregisters and drops the singleton. A later showPlusOneDialog creates a new one.
	 */
	public static void release()
	{
		if (s_instance!=null)
		{
			ClawActivityCommon.RemoveListener(s_instance);
			s_instance = null;
		}
	}

	/**
	 * Shows the Google Plus One dialog.
	 * @param plusOneURL The Google Plus One URL.
	 * @param title The title of the dialog.
	 * @param infoMsg The information message shown in the dialog.
	 * @param btnCancelLabel The label of the cancel button.
	 * @param closeOnUpdate If true then the dialog will automatically close when a Google Plus One click has been detected.
	 * @return False if the dialog is already active, else true.
	 */
	public static boolean showPlusOneDialog(final String plusOneURL, final String title, final String infoMsg, final String btnCancelLabel, final boolean closeOnUpdate)
	{
		// Create R. values
		final String packageName = ClawActivityCommon.mActivity.getPackageName();
		// Resources are looked up by name at run time, so the layout and ids must exist in the app
		// package. A missing name yields 0.
		final int r_layout_google_plus_one  = ClawActivityCommon.mActivity.getResources().getIdentifier("com_midara_google_plus_one_layout","layout",packageName);
		final int r_id_plus_one_title       = ClawActivityCommon.mActivity.getResources().getIdentifier("plus_one_title","id",packageName);
		final int r_id_plus_one_info        = ClawActivityCommon.mActivity.getResources().getIdentifier("plus_one_info","id",packageName);
		final int r_id_plus_one_button      = ClawActivityCommon.mActivity.getResources().getIdentifier("plus_one_button","id",packageName);
		final int r_id_plus_one_cancel_button = ClawActivityCommon.mActivity.getResources().getIdentifier("plus_one_cancel_button","id",packageName);

		initialize();

		boolean action_taken = true;

		// The fields isActive checks are set only when the UI-thread runnable reaches
		// onShowStarted, so until then no dialog counts as active.
		if (s_instance.isActive())
		{
			action_taken = false;
		}
		else
		{
			// Run the setup on the UI thread
			final Runnable exec = new Runnable() {
				public void run()
				{
					// Inflate the layout
					final View layout = ClawActivityCommon.mActivity.getLayoutInflater().inflate(r_layout_google_plus_one, null);

					// Create the dialog
					final Dialog dialog = new Dialog(ClawActivityCommon.mActivity);
					// A window feature must be requested before setContentView.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.setContentView(layout);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					// A back key or an outside touch is routed to onCancel and reported as
					// POR_CANCEL.
					dialog.setOnCancelListener(s_instance);

					// Setup the title
					TextView titleView = (TextView)layout.findViewById(r_id_plus_one_title);
					if (titleView!=null) titleView.setText(title);

					// Setup the info
					TextView infoView = (TextView)layout.findViewById(r_id_plus_one_info);
					if (infoView!=null)
					{
						// Convert newline to <br>
						BufferedReader rdr = new BufferedReader(new StringReader(infoMsg));	
						// msg starts empty, so an empty infoMsg gives empty text. Lines are joined
						// with <br> because Html.fromHtml would fold newlines into spaces; "a\nb"
						// becomes "a<br>b".
						String        line = "";
						String        msg  = "";
						boolean       first = true;
						try
						{
							line = rdr.readLine();
							while (line != null)
							{
								if (!first) { msg += "<br>"; }
								msg += line;
								first = false;
								line = rdr.readLine();
							}
							rdr.close();
						}
						catch (IOException e) {}

						infoView.setText(Html.fromHtml(msg));
					}

					// Setup the Google Plus One buttons
					PlusOneButton plusOneButton = (PlusOneButton)layout.findViewById(r_id_plus_one_button);
					// Unlike the title, info and cancel views, the +1 button has no null check, so
					// the layout must contain it.
					plusOneButton.initialize(plusOneURL,s_instance);

					// Setup the cancel button
					Button cancelButton = (Button)layout.findViewById(r_id_plus_one_cancel_button);
					if (cancelButton!=null)
					{
						cancelButton.setText(btnCancelLabel);
						cancelButton.setOnClickListener(s_instance);
					}

					// Show the dialog
					dialog.show();

					// Runs after show(), so isActive turns true only from here.
					s_instance.onShowStarted(dialog,plusOneButton,plusOneURL,closeOnUpdate,cancelButton);
				} // End of run() //
			};

			ClawActivityCommon.mActivity.runOnUiThread(exec);
		}

		return (action_taken);
	} // End of showPlusOneDialog() //

	// OnPlusOneClickListener //

	@Override
	public void onPlusOneClick(Intent intent)
	{
		// A null intent starts nothing.
		if (intent!=null)
		{
			try
			{
				// The result comes back through onActivityResult with this request code. If no
				// activity handles the intent, a failure is reported.
				ClawActivityCommon.mActivity.startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
			}
			catch (ActivityNotFoundException e)
			{
				onShowFinished(POR_FAILURE);
			}
		}
	} // End of onPlusOneClick() //

	// DialogInterface.OnCancelListener //

	@Override
    public void onCancel(DialogInterface dialog)
	{
		// Only the tracked dialog counts; a cancel from any other dialog is ignored.
		if (dialog==m_googlePlusOneDialog)
		{
			onShowFinished(POR_CANCEL);
		}
	} // End of onCancel() //

	// OnClickListener(s) //

	@Override
	public void onClick(View v)
	{
		if (v==m_cancelButton)
		{
			// Cancel always closes the dialog, whatever closeOnUpdate says.
			m_googlePlusOneDialog.dismiss();
			onShowFinished(POR_CANCEL);
		}
	} // End of onClick() //

	// ClawActivityListener //

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode==PLUS_ONE_REQUEST_CODE)
		{
            // Any code other than RESULT_OK, including RESULT_CANCELED, is reported as failure.
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    // Successful Google Plus One
                    onShowFinished(POR_SUCCESS);
                    break;
                default:
                    // Failed Google Plus One
                    onShowFinished(POR_FAILURE);
            }
		}
	} // End of onActivityResult() //

    // Implementation //

	protected void onShowStarted(final Dialog googlePlusOneDialog, final PlusOneButton plusOneButton, final String plusOneURL, final boolean closeOnUpdate, final Button cancelButton)
	{
		m_googlePlusOneDialog = googlePlusOneDialog;
		m_plusOneButton       = plusOneButton;
		m_plusOneURL          = plusOneURL;
		m_closeOnUpdate       = closeOnUpdate;
		m_cancelButton        = cancelButton;
	} // End of onShowStarted() //

	/**
	 * Order: refresh the button, dismiss if requested, notify native, then clear state so isActive
	 * turns false and a new dialog may be shown. Without closeOnUpdate a +1 result leaves the
	 * dialog visible but no longer tracked.
	 */
	protected void onShowFinished(int result)
	{
		// Refresh the button
		refreshButton();

		// Close the dialog
		if (m_closeOnUpdate)
		{
			m_googlePlusOneDialog.dismiss();
		}

		// Call the native listener
		onGooglePlusOneResult(result);

		m_googlePlusOneDialog = null;
		m_plusOneButton       = null;
		m_plusOneURL          = null;
		m_closeOnUpdate       = false;
		m_cancelButton        = null;
	} // End of onShowFinished() //

	protected void refreshButton()
	{
		if (m_plusOneButton!=null)
		{
			m_plusOneButton.initialize(m_plusOneURL, this);
		}
	} // End of refreshButton() //

	protected boolean isActive()
	{
		// All three are set together in onShowStarted and cleared together in onShowFinished.
		return (m_googlePlusOneDialog!=null&&m_plusOneButton!=null&&m_plusOneURL!=null);
	} // End of isActive() //

	// JNI //

	/**
	 * Called when the Google Plus One dialog failed or succeeded.
	 * @param result 0 if the Google Plus One dialog failed, 1 for success or 2 for cancel.
	 */
	private static native void onGooglePlusOneResult(int result);
} // End of GooglePlusOne() //
