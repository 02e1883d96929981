// Stand-in for the ad service's AdRequest (not the real SDK): a request with nothing in it.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
