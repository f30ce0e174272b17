// Stands in for AdMob's AdRequest.
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
	final List<String> testDevices = new ArrayList<String>();

	/** addTestDevice(id) */
	public d_2 c(final String testDevice) {
		this.testDevices.add(testDevice);
		return this;
	}
}
