package com.ralrinix.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plan bought through the billing service. Only IabHelper makes one, and only from purchase
 * data whose signature has verified against the app's public key.
 */
public class Purchase {

    private final String mSku;

    /**
     * @param signedData the purchase data (JSON) exactly as signed by the billing service
     */
    Purchase(String signedData) throws JSONException {
        mSku = new JSONObject(signedData).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
