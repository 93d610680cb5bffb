// Stand-in for the AppLovin SDK video playback listener: the app passes none, so it has no methods.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
