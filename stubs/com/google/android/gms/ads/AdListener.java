// Stand-in for the ad service's AdListener (not the real SDK): the stand-in never shows an ad, so it never calls back.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
