/*
 * Holds one store purchase: the item type and raw JSON it was built from, plus the product id
 * parsed from that JSON once at construction. The getters only return these stored values.
 */
package com.norreren.android.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String itemType;

    String json;

    String sku;

    /**
     * Only malformed JSON throws here. The sku is the JSON "productId" field, read with optString.
     */
    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(this.json);
        sku = o.optString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }
}
