// Stand-in for the AppLovin SDK ad: a handle with no content.
package com.applovin.sdk;

public class AppLovinAd {
}
