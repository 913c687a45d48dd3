/*
 * Stand-in for the Appnext interstitial ad (an ad service, not rebuilt here): with no ad server,
 * no interstitial ever loads, so callers fall through to their next ad source.
 */
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {
	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
	}
}
