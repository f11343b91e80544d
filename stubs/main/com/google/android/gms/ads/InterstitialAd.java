package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service's full-screen ad: a request loads it at once, and showing it only
 * logs, under the tag InterstitialAd, that it was requested or shown. A shown ad is spent until
 * the next request.
 */
public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		Log.i(TAG, "requested");
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Logs "shown" even when nothing is loaded, unlike the real ad.
	 */
	public void show() {
		Log.i(TAG, "shown");
		loaded = false;
	}

}
