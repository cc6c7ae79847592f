/*
 * Stand-in for Google Play services' InterstitialAd (not served here): nothing is fetched or
 * displayed. loadAd makes the ad loaded at once and calls onAdLoaded; show() on a loaded ad clears
 * it, counts it and calls onAdClosed. The host's view: InterstitialAd.shown, the ads shown so far.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public static int shown;

	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	/**
	 * The ad unit id is ignored here, unlike the real class.
	 */
	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		loaded = true;
		if (listener != null)
			listener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
			return;
		loaded = false;
		shown++;
		if (listener != null)
			listener.onAdClosed();
	}
}
