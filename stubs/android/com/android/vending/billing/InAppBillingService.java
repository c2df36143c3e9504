/*
 * STAND-IN for the store's in-app billing service (Google Play's billing, version 3), which can't be
 * had here. It answers unpaid: billing is supported, nothing is owned, and its purchase screen ends
 * with the buyer leaving without paying. Only code among the tests may put a paying screen in its place.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** The store's purchase screen: what it hands back (RESPONSE_CODE, and INAPP_PURCHASE_DATA when paid). */
	public interface PurchaseScreen {
		Intent buy(String packageName, String sku, String developerPayload);
	}

	/** This stand-in's own screen: the buyer leaves without paying. */
	public static PurchaseScreen screen = new PurchaseScreen() {
		@Override
		public Intent buy(String packageName, String sku, String developerPayload) {
			return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
	};

	// purchase token -> purchase data (JSON) of what is owned and not yet consumed
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();

	private InAppBillingService() {
	}

	public static int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : 3;
	}

	public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		return b;
	}

	/** Shows the purchase screen; what it hands back is the result data of the buyer's activity. */
	public static synchronized Intent buy(String packageName, String sku, String developerPayload) {
		Intent answer = screen.buy(packageName, sku, developerPayload);
		String data = answer.getStringExtra("INAPP_PURCHASE_DATA");
		if (answer.getIntExtra("RESPONSE_CODE", RESULT_OK) == RESULT_OK && data != null) {
			try {
				owned.put(new JSONObject(data).getString("purchaseToken"), data);
			} catch (JSONException e) {
				answer.putExtra("RESPONSE_CODE", 6);
			}
		}
		return answer;
	}

	public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
