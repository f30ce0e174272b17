// Stands in for the in-app billing helper's Inventory: the purchases the user owns.
package com.norreren.android.billing.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
	private final Set<String> ownedSkus;

	Inventory(final Set<String> ownedSkus) {
		this.ownedSkus = new HashSet<String>(ownedSkus);
	}

	/** The purchase of the sku, or null when it is not owned. */
	public Purchase getPurchase(final String sku) {
		return this.ownedSkus.contains(sku) ? new Purchase(sku) : null;
	}
}
