/*
 * Handles each queued intent on the IntentService worker thread. It opens an HTTP connection to
 * the configured URL and writes a multipart/form-data body by hand: one field per extra, then the
 * minidump file. It logs the server's status code and then deletes the minidump, both after a
 * successful upload and after an IOException.
 */
package com.soltenia.er;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.midara.freespins.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Service that posts a crash report (every extra as a form field, plus the minidump file) to the
 * server named by R.string.er_upload_url, then deletes the minidump.
 */
public class Uploader extends IntentService
{
  private static final String TAG = "ER::Uploader";
  /**
   * Each part starts with "--" plus this value, and the body ends with it followed by "--", as
   * multipart/form-data requires.
   */
  private static final String BOUNDARY = "er-report-boundary";

  public Uploader()
  {
    super("Uploader");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    Bundle extras = intent.getExtras();
    String minidump = intent.getStringExtra("minidump_path");
    try
    {
      HttpURLConnection conn = (HttpURLConnection)new URL(getString(R.string.er_upload_url)).openConnection();
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
      DataOutputStream out = new DataOutputStream(conn.getOutputStream());
      for (String key : extras.keySet())
      {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
        // A value of any type is sent as its String.valueOf text in UTF-8; the minidump_path extra
        // itself is also sent here as a plain field.
        out.write(String.valueOf(extras.get(key)).getBytes("UTF-8"));
        out.writeBytes("\r\n");
      }
      if (minidump != null)
      {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"minidump\"; filename=\""
            + new File(minidump).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        FileInputStream in = new FileInputStream(minidump);
        byte[] buf = new byte[4096];
        // Copies the file in 4096-byte chunks until read returns -1 at end of file.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        out.writeBytes("\r\n");
      }
      out.writeBytes("--" + BOUNDARY + "--\r\n");
      out.close();
      // getResponseCode completes the request and reads the answer. The code is only logged, so an
      // error status from the server still leads to deletion below.
      Log.d(TAG, "Report uploaded, server answered " + conn.getResponseCode());
      conn.disconnect();
    }
    catch (IOException e)
    {
      Log.e(TAG, "Report upload failed", e);
    }
    // Deleted as ReportRequest.cleanup() does on cancel.
    if (minidump != null) new File(minidump).delete();
  }
}
