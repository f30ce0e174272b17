// Stands in for AdMob's AdSize: BANNER is the 320x50 banner.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(final int widthDp, final int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
