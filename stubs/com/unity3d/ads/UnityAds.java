/*
 * Stand-in for Unity Ads (an ad service, not rebuilt here): it is never ready, so callers fall
 * through to their next ad source.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
	/** Listener type of initialize; the app passes null. */
	public interface IUnityAdsListener {
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
	}

	public static boolean isReady() {
		return false;
	}

	public static void show(Activity activity) {
	}
}
