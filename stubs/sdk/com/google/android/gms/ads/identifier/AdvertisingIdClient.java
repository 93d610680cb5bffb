// Stand-in for the Google Play services advertising id client: this install's id, a random UUID made once and kept in SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Unlike Play services, this never throws, even on the main thread, and the id belongs to this
	 * install, not the device.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		Log.i("AdvertisingIdClient", "getAdvertisingIdInfo() " + id);
		return new Info(id);
	}
}
