/*
 * Parses one purchase's JSON once, in the constructor, and keeps the raw text for toString. The
 * getters only return the parsed fields.
 */
package com.Prisalin.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase of an in-app item, as the store describes it (its purchase data, JSON). */
public class Purchase {

	String mOrderId;
	String mSku;
	String mToken;
	String mDeveloperPayload;
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		// productId and purchaseToken are required: getString throws JSONException when either is
		// missing. orderId and developerPayload fall back to an empty string through optString.
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
