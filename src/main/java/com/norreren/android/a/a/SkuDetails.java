/*
 * Parses a product-details JSON string once in the constructor and keeps the raw text plus five
 * optString fields for the getters; the one-argument form passes "inapp" as the billing type.
 */
package com.norreren.android.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String type;

    String price, title, description, json;

    String productId;

    String billingType;

    public SkuDetails(String json) throws JSONException {
        this("inapp", json);
    }

    public SkuDetails(String billingType, String json) throws JSONException {
        this.billingType = billingType;
        this.json = json;
        // Text that is not a JSON object throws JSONException out of the constructor, but absent
        // keys do not throw because optString returns a default.
        JSONObject o = new JSONObject(this.json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
