// Stand-in for Google Play services' ad request: it carries nothing, since no ad is ever loaded.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
