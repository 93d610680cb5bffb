// Stand-in for the Vungle SDK: keeps what the app hands it, logs each call, answers the listener as on success.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VunglePub
{
	/** Every call the app made, with its arguments, in order. */
	public static final List<String> calls = new ArrayList<String>();
	private static VunglePub instance;
	public String appId;
	public EventListener listener;
	private final AdConfig globalAdConfig = new AdConfig();
	private boolean playable;

	private static void log(String call)
	{
		calls.add(call);
		Log.i("Vungle", call);
	}

	public static VunglePub getInstance()
	{
		if (instance == null) { instance = new VunglePub(); }
		return instance;
	}

	/** An ad becomes playable right after init, reported on the main thread. */
	public void init(Context context, String id)
	{
		log("init " + id);
		appId = id;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				playable = true;
				if (listener != null) { listener.onAdPlayableChanged(true); }
			}
		});
	}

	public void setEventListeners(EventListener l)
	{
		log("setEventListeners");
		listener = l;
	}

	public AdConfig getGlobalAdConfig()
	{
		return globalAdConfig;
	}

	public boolean isAdPlayable()
	{
		return playable;
	}

	/** Plays a video of no length through to the end. */
	public void playAd()
	{
		log("playAd incentivized " + globalAdConfig.incentivized + " user " + globalAdConfig.incentivizedUserId);
		if (listener != null)
		{
			listener.onAdStart();
			listener.onVideoView(true, 0, 0);
			listener.onAdEnd(true, false);
		}
	}

	public void onPause() { log("onPause"); }

	public void onResume() { log("onResume"); }
}
