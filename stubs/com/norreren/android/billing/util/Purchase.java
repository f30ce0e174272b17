// Stands in for the in-app billing helper's Purchase.
package com.norreren.android.billing.util;

public class Purchase {
	private final String sku;

	Purchase(final String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return this.sku;
	}
}
