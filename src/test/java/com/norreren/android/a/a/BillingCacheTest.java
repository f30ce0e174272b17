/*
 * Checks that BillingCache keys purchases by product id. A second purchase of the same SKU
 * replaces the first, purchases can be listed by their type string, and SKU details are looked up
 * by the same id. Removing a purchase drops it from both the id lookup and the type listing.
 */
package com.norreren.android.a.a;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class BillingCacheTest {
	@Test
	public void keepsOnePurchasePerSkuAndListsThemByType() throws Exception {
		BillingCache cache = new BillingCache();
		cache.putPurchase(new Purchase("inapp", "{\"productId\":\"no_ads\",\"orderId\":\"1\"}"));
		cache.putPurchase(new Purchase("subs", "{\"productId\":\"premium\"}"));
		// Same productId as the first purchase but another orderId, so the later put must win.
		Purchase again = new Purchase("inapp", "{\"productId\":\"no_ads\",\"orderId\":\"2\"}");
		cache.putPurchase(again);
		cache.putSkuDetails(new SkuDetails("{\"productId\":\"no_ads\",\"price\":\"1.99\"}"));

		assertSame(again, cache.getPurchase("no_ads"));
		// Two, not three: the repeated no_ads entry replaced the earlier one.
		assertEquals(2, cache.getAllPurchases().size());
		assertEquals(Collections.singletonList("no_ads"), cache.getPurchaseIdsByType("inapp"));
		assertEquals(Collections.singletonList("premium"), cache.getPurchaseIdsByType("subs"));
		assertEquals("1.99", cache.getSkuDetails("no_ads").getPrice());

		cache.removePurchase("no_ads");
		assertFalse(cache.hasPurchase("no_ads"));
		// The listing comes back empty rather than failing once the only inapp purchase is gone.
		assertEquals(Collections.emptyList(), cache.getPurchaseIdsByType("inapp"));
	}
}
