/*
 * Stand-in for StartApp ads (an ad service, not rebuilt here): splash and back-press ads do
 * nothing; showAd, the app's last ad fallback, only logs that an ad was asked for.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public final class StartAppAd {
	public static void disableSplash() {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
	}

	public static void onBackPressed(Context context) {
	}

	public static void showAd(Context context) {
		Log.i("StartAppAd", "ad asked for by " + context.getClass().getSimpleName());
	}
}
