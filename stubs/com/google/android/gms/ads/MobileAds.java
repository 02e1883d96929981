// Stand-in for the ad service's entry point (not the real SDK): there is no service to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	public static void initialize(Context context, String applicationId) {
	}
}
