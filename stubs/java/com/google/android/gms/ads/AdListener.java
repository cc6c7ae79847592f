/* Stand-in for Google Play services' AdListener (not served here): the callbacks an InterstitialAd gives, empty by default. */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded()
	{
	}

	public void onAdClosed()
	{
	}
}
