/*
 * Asks the user whether to send a crash report. Cancel and the back key delete a pending minidump
 * and close the screen. Send forwards the incoming extras, plus an optional description, to the
 * Uploader service and then closes.
 */
package com.soltenia.er;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.midara.freespins.R;

import java.io.File;

public class ReportRequest extends Activity 
{
  private static final String TAG = "ER::ReportRequest";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.error_report);    
    
    findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        Log.d(TAG, "User canceled report send");
        cleanup();
        finish();
      }      
    });
    
    findViewById(R.id.send).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        Log.d(TAG, "Sending report");
        EditText edit = (EditText)findViewById(R.id.feedback);
        String desc = null;
        if (edit.getText() != null) desc = edit.getText().toString();
        
        Intent service = new Intent(ReportRequest.this, Uploader.class);
        service.putExtras(getIntent().getExtras());      
        // An empty feedback box adds no description extra.
        if (desc != null && desc.length() > 0) service.putExtra("problem_description", desc);
        // crash_type 0 carries a minidump file path and 1 a stack trace string. Any other value,
        // including the missing-value default of -1, throws before the service starts.
        switch(getIntent().getIntExtra("crash_type", -1))
        {        
          case 0: service.putExtra("minidump_path", getIntent().getStringExtra("minidump_path")); break;
          case 1: service.putExtra("stack_trace", getIntent().getStringExtra("stack_trace")); break;
          default: throw new RuntimeException("Invalid crash code");
        }      
        
        Log.d(TAG, "Starting upload service");
        ComponentName cn = startService(service);
        // startService returns null when the service component cannot be found; the report is then
        // not sent, and an exception is raised.
        if (cn == null) throw new RuntimeException("Unable to start serice");
        Log.d(TAG, "Uploader started " + cn);
        finish();
      }      
    });
  }
  
  public void onBackPressed()
  {
    Log.d(TAG, "User canceled report send (back key)");
    cleanup();
    finish();
  }
  
  private void cleanup()
  {
    // Only a minidump (type 0) has a file to remove; a stack trace lives in the intent and needs
    // no cleanup.
    if (getIntent().getIntExtra("crash_type", -1) == 0) new File(getIntent().getStringExtra("minidump_path")).delete();    
  }
}
