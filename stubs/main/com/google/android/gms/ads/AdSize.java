package com.google.android.gms.ads;

/** Stand-in for the ad service's banner sizes, in density-independent pixels. */
public class AdSize {

	/**
	 * Fixed at 320x50 here; the real smart banner spans the screen width.
	 */
	public static final AdSize SMART_BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
