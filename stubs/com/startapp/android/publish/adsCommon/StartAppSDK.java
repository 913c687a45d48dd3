/*
 * Stand-in for the StartApp SDK's start-up call (an ad service, not rebuilt here).
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
