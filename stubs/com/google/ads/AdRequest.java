// Stands in for AdMob's AdRequest.
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	final List<String> testDevices = new ArrayList<String>();

	public AdRequest addTestDevice(final String testDevice) {
		this.testDevices.add(testDevice);
		return this;
	}
}
