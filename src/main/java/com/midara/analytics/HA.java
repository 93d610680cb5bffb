/*
 * Gathers device and app details for analytics and runs blocking HTTP(S) requests on behalf of
 * callers. fillDeviceInfo must run first: it fills the static fields, returns them as a 15-element
 * string array, and creates the downloaders list that doHttpsRequest and terminateAll lock on.
 * doHttpsRequest starts a Downloader thread and waits on a latch for a size-based time. It then
 * returns the status code and body as strings. terminateAll disconnects every request still
 * registered, to cut them short. connectionStatus reports wifi, mobile or none as 1, 2 or 0.
 */
package com.midara.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class HA
{
	public static final String TAG = "MidaraAnalytics";

	/**
	 * Gates all log output from this class. It is off by default.
	 */
	public static boolean DEBUG = false;

	public static String appVersion = "";
	public static String osVersion = "";
	public static String manufacturer = "";
	public static String model = "";
	public static String carrier = "";
	public static String location = "";
	public static String language = "";
	public static String gaid = "";
	public static String androidId = "";
	public static String uuid = "";
	public static int screenWidth;
	public static int screenHeight;
	public static int freeSpace;
	public static String deviceType;
	public static String bundleId;
	public static ArrayList<Downloader> downloaders;

	/**
	 * params and headers are flat key/value arrays. A non-null postPayload makes the request a
	 * POST. The call blocks and returns {code, body}. If the request fails or times out, the code
	 * stays 404 and the body is "".
	 */
	public static String[] doHttpsRequest( String endpoint, String location, String protocol, String[] params, String[] headers, byte[] postPayload )
	{
		log( "doHttps " + endpoint + " " + location );

		CountDownLatch latch = new CountDownLatch( 1 );
		// For example, a 5000-byte payload gives 60 + (5000/1024 = 4) × 10 = 100 seconds. Payloads
		// under 1024 bytes add nothing.
		long time = 60; // min 60 seconds (if post - size payload * 10 seconds (10sec on 1kb) )
		if ( postPayload != null )
		{
			time += ( postPayload.length / 1024 ) * 10;
		}

		Downloader d = new Downloader( latch, endpoint, location, protocol, params, headers, postPayload );

		// Throws NullPointerException if fillDeviceInfo has not yet created the list.
		synchronized ( downloaders )
		{
			log( "doHttps pendings " + downloaders.size() );
			downloaders.add( d );
		}

		d.start();

		try
		{
			latch.await( time, TimeUnit.SECONDS ); // this waits until either finish adn close
			// After a timeout, this disconnects the request that is still running. After a normal
			// finish, it repeats the cleanup that run already did.
			d.terminate(); // so terminate again
		}
		catch ( InterruptedException ex )
		{
		}

		log( "doHttps finished waiting" );

		synchronized ( downloaders )
		{
			downloaders.remove( d );
			log( "doHttps remaining pendings " + downloaders.size() );
		}

		// The atomics hold whatever the Downloader thread stored, even if the wait ended by
		// timeout.
		int code = d.errorCode.get();
		String resp = d.response.get();
		if ( resp == null )
		{
			resp = "";
		}

		log( "doHttps " + code + " " + resp );

		return new String[] { Integer.toString( code ), resp };
	}

	/**
	 * The array order is appVersion, osVersion, manufacturer, model, carrier, location, language,
	 * gaid, androidId, uuid, width, height, deviceType, bundleId, free MB. Numbers are given as
	 * decimal strings.
	 */
	public static String[] fillDeviceInfo()
	{
		log( "fillDeviceInfo" );

		Activity act = ClawActivityCommon.mActivity;

		try
		{
			PackageInfo pInfo = act.getPackageManager().getPackageInfo( act.getPackageName(), 0 );
			appVersion = pInfo.versionName;
			bundleId = pInfo.packageName;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
		}

		osVersion = Build.VERSION.RELEASE;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		TelephonyManager manager = (TelephonyManager) act.getSystemService( Context.TELEPHONY_SERVICE );
		carrier = manager.getNetworkOperatorName();
		location = "";
		language = Locale.getDefault().getLanguage();
		// Skips the advertising-id lookup when the manufacturer is exactly "Amazon". In that case
		// gaid keeps its earlier value, which is "" at first.
		if ( !"Amazon".equals( manufacturer ) )
		{
			gaid = getGaid();
		}
		androidId = Settings.Secure.getString( act.getContentResolver(), Settings.Secure.ANDROID_ID );
		getDisplayMetrics();
		getFreeSpace();
		// A new random value on every call, so it does not stay the same across calls.
		uuid = UUID.randomUUID().toString();

		String[] deviceInfo = { appVersion, osVersion, manufacturer, model, carrier, location, language, gaid, androidId, uuid, screenWidth + "", screenHeight + "", deviceType, bundleId, freeSpace + "" };

		// Replaces the list, so terminateAll can no longer reach any Downloader registered before
		// this call.
		downloaders = new ArrayList<Downloader>();

		log( "fillDeviceInfo done!" );

		return deviceInfo;
	}

	public static void terminateAll()
	{
		log( "terminate all" );
		if ( downloaders != null )
		{
			synchronized ( downloaders )
			{
				for ( Downloader d : downloaders )
				{
					d.terminate();
				}
			}
		}
		log( "terminate all done!" );
	}

	private static AtomicReference<String> gaidHolder;
	/**
	 * Uses reflection, so the code needs no compile-time dependency on Google Play services. If
	 * the class is missing or a call throws, the latch is never counted down: the caller waits the
	 * full second and gets "". The worker thread may still be running after this returns.
	 */
	private static String getGaid()
	{
		final CountDownLatch latch = new CountDownLatch( 1 );
		long time = 1; // 1 seconds

		gaidHolder = new AtomicReference<String>();

		final Thread t = new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					Class<?> advertisingIdClientClass = Class.forName( "com.google.android.gms.ads.identifier.AdvertisingIdClient" );
					Method getAdvertisingInfo = advertisingIdClientClass.getMethod( "getAdvertisingIdInfo", Context.class );
					Object advertisingInfo = getAdvertisingInfo.invoke( null, ClawActivityCommon.mActivity );
					Method getId = advertisingInfo.getClass().getMethod( "getId" );
					final String id = (String) getId.invoke( advertisingInfo );			
					log( "got gaid " + id );
					gaidHolder.set(id);
					latch.countDown();
				}
				catch ( ClassNotFoundException e )
				{
					log( "gaid ClassNotFound " );
				}
				catch ( InvocationTargetException e )
				{
					log( "gaid invokeException" );
				}
				catch ( Exception e )
				{
					log( "exception" );
				}
			}
		} );

		try
		{
			t.start();
			latch.await( time, TimeUnit.SECONDS ); // this waits until either finish adn close
		}
		catch ( InterruptedException ex )
		{
		}		
		final String id = gaidHolder.get();
		gaidHolder = null;
		return id != null ? id : "";	
		
	}

	/**
	 * Classifies the device by physical diagonal. For example, 1080×1920 at 420 dpi gives 2.57 by
	 * 4.57 inches, a diagonal of about 5.25, so "phone". The result must reach 6.5 inches for
	 * "tablet".
	 */
	private static void getDisplayMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		float yInches = metrics.heightPixels / metrics.ydpi;
		float xInches = metrics.widthPixels / metrics.xdpi;
		double diagonalInches = Math.sqrt( xInches * xInches + yInches * yInches );
		if ( diagonalInches >= 6.5 )
		{
			deviceType = "tablet";
		}
		else
		{
			deviceType = "phone";
		}
	}

	/**
	 * Stores the free space in whole MiB. For example, 1,000,000 available blocks of 4096 bytes
	 * give 3906. Below API 18, it uses the int-returning StatFs methods.
	 */
	private static void getFreeSpace()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs( path.getPath() );
		long blockSize = 0;
		long availableBlocks = 0;
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 )
		{
			availableBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		}
		else
		{
			availableBlocks = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
		}
		freeSpace = (int) ( ( availableBlocks * blockSize ) / 1024 / 1024 );
	}

	/**
	 * Wifi is checked first, so when both wifi and mobile are up the result is 1. A missing
	 * ConnectivityManager gives 0.
	 */
	public static int connectionStatus()
	{
		Activity act = ClawActivityCommon.mActivity;
		ConnectivityManager connMgr = (ConnectivityManager) act.getSystemService( Context.CONNECTIVITY_SERVICE );
		if ( connMgr != null )
		{
			NetworkInfo wifi = connMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			NetworkInfo mobile = connMgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			if ( wifi != null && wifi.isConnectedOrConnecting() )
			{
				return 1;
			}
			if ( mobile != null && mobile.isConnectedOrConnecting() )
			{
				return 2;
			}
		}
		return 0;
	}

	private static void log( String msg )
	{
		if ( DEBUG )
		{
			Log.d( TAG, msg );
		}
	}

	/**
	 * Runs one request per thread. Results go into atomics that the waiting thread reads.
	 * errorCode starts at 404 and is replaced only once a response code is read.
	 */
	private static class Downloader extends Thread
	{
		public String endpoint;
		public String location;
		public String protocol;
		public String[] params;
		public String[] headers;
		public byte[] postPayload;

		public CountDownLatch latch;
		public OutputStream os;
		public InputStream in;

		public AtomicInteger errorCode = new AtomicInteger( 404 );
		public AtomicReference<String> response = new AtomicReference<String>();

		public HttpURLConnection con = null;

		public Downloader( CountDownLatch latch, String endpoint, String location, String protocol, String[] params, String[] headers, byte[] postPayload )
		{
			this.latch = latch;
			this.endpoint = endpoint;
			this.location = location;
			this.protocol = protocol;
			this.params = params;
			this.headers = headers;
			this.postPayload = postPayload;
		}

		@Override
		public void run()
		{
			try
			{
				log( "httpsGet " + endpoint + " " + location );

				URL url = makeUrl();

				log( "url is " + url.toString() );

				con = (HttpURLConnection) url.openConnection();
				// The connect timeout is 60 seconds. The 10-second read timeout applies to each
				// read that blocks, not to the whole body.
				con.setConnectTimeout( 60000 );
				con.setReadTimeout( 10000 );

				if ( postPayload != null )
				{
					con.setRequestMethod( "POST" );
					con.setDoOutput( true );
				}
				else
				{
					con.setRequestMethod( "GET" );
				}
				// Headers must be set before the output stream is opened or the connection made.
				fillHeaders( con );// this will write headers

				if ( postPayload != null )
				{
					log( "post payload size is " + postPayload.length );
					os = con.getOutputStream();
					os.write( postPayload );
					os.close();
					os = null;
				}
				else
				{
					log( "no payload" );
				}

				// For a POST, getOutputStream has already connected. This call opens the
				// connection for a GET.
				con.connect();

				int newCode = con.getResponseCode();

				// A 4xx or 5xx status has its body, if any, on the error stream.
				in = newCode >= 400 ? con.getErrorStream() : con.getInputStream();
				response.set( in != null ? read( in ) : "" );
				errorCode.set( newCode );

				log( "err code " + errorCode );
				log( "payload " + response );
				log( "done" );
			}
			catch ( Exception ex )
			{
				log( "ERROR " + ex.getMessage() );
				ex.printStackTrace();
			}
			finally
			{
				terminate();
			}
			// Runs after finally, so on a normal finish the connection is already closed when the
			// waiting thread wakes.
			latch.countDown();
		}

		/**
		 * Can be called from the waiting thread and from this one, one at a time. Closing a stream
		 * twice is tolerated.
		 */
		public synchronized void terminate()
		{
			log( "terminating " );
			if ( con != null ) {
				con.disconnect();
				con = null;
			}
			if ( os != null )
			{
				try
				{
					os.close();
				}
				catch ( Exception ex )
				{
				}
			}
			if ( in != null )
			{
				try
				{
					in.close();
				}
				catch ( Exception ex )
				{
				}
			}
		}

		private URL makeUrl() throws Exception
		{
			Uri.Builder b = new Uri.Builder();
			b.scheme( protocol ).encodedAuthority( endpoint ).appendEncodedPath( location );
			for ( int i = 0; i < params.length; i += 2 )
			{
				b.appendQueryParameter( params[i], params[i + 1] );
			}
			return new URL( b.build().toString() );
		}

		/**
		 * An odd-length headers array throws, which is caught in run and leaves the code at 404.
		 */
		private void fillHeaders( HttpURLConnection con )
		{
			for ( int i = 0; i < headers.length; i += 2 )
			{
				con.setRequestProperty( headers[i], headers[i + 1] );
			}
		}

		private String read( InputStream is ) throws Exception
		{
			// Reads in 128-byte chunks and decodes the whole body once with the platform default
			// charset, so a character split between chunks stays whole.
			byte[] segment = new byte[128];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for ( ;; )
			{
				int count = is.read( segment );
				if ( count < 0 )
				{
					break;
				}
				bytes.write( segment, 0, count );
			}
			return bytes.toString();
		}

	}

}
