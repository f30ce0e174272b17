// Stands in for AdMob's AdSize: f is the 320x50 banner.
package com.google.ads;

public class g {
	public static final g f = new g(320, 50);

	final int widthDp;
	final int heightDp;

	private g(final int widthDp, final int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
