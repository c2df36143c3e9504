/*
 * Talks to in-app billing through static InAppBillingService calls and wraps each answer in an
 * IabResult. startSetup answers at once on the caller's thread. queryInventoryAsync and
 * consumeAsync make their call on a new thread and post the listener back through mHandler. A
 * purchase takes two steps that share mRequestCode and mPurchaseListener: launchPurchaseFlow
 * stores them and posts handleActivityResult, which notifies the listener once and then clears it.
 */
package com.Prisalin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's helper to the store's in-app billing (version 3): setup, the owned items, consuming one,
 * and the purchase flow, whose result comes back through the activity's onActivityResult.
 */
public class IabHelper {

	// the store's own codes are 0 (OK) to 8; the helper's are its own
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Application context of the constructor's ctx, used only for the package name sent with each
	 * billing call.
	 */
	Context mContext;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Bound to the main looper, so every async listener runs on the UI thread, whichever thread
	 * finished the work.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** base64PublicKey: the app's key at the store, which the server hands out. */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		int response = InAppBillingService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
		listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				Bundle owned = InAppBillingService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				// The response code decides the result. The success message is replaced below on
				// either failure path.
				int response = owned.getInt("RESPONSE_CODE");
				IabResult result = new IabResult(response, "Inventory refresh successful.");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					try {
						ArrayList<String> datos = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						// If any entry fails to parse, the result drops to IABHELPER_BAD_RESPONSE.
						// The purchases already added stay in inv, which is still passed to the
						// listener.
						for (String dato : datos)
							inv.addPurchase(new Purchase(dato));
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
					}
				} else {
					result = new IabResult(response, "Error refreshing inventory (querying owned items).");
				}
				// Copied into finals so that the posted Runnable can capture them.
				final IabResult r = result;
				final Inventory i = inv;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(r, i);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response = InAppBillingService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the store's purchase screen for sku; extraData comes back as the purchase's developer
	 * payload. The screen's answer reaches handleActivityResult with requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		// Set before the post below, because handleActivityResult matches its request code against
		// these and needs the listener to be non-null.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Intent data = InAppBillingService.buy(mContext.getPackageName(), sku, extraData);
		// RESPONSE_CODE 0 maps to RESULT_OK and any other code to RESULT_CANCELED. A missing extra
		// reads as 0.
		final int resultCode = data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK
				: Activity.RESULT_CANCELED;
		// Posted rather than called, so the listener runs on the main looper after
		// launchPurchaseFlow has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, resultCode, data);
			}
		});
	}

	/** The purchase screen's result; false when requestCode is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a result that arrives after the listener was cleared, is left
		// to the caller by returning false.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before calling out, so a repeated result for the same code returns false instead
		// of notifying twice.
		mPurchaseListener = null;
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		// Cancel wins over every code: RESULT_CANCELED or store code 1 both report
		// IABHELPER_USER_CANCELLED. From launchPurchaseFlow, every nonzero code arrives with
		// RESULT_CANCELED and so lands here. The next branch is reached only by a caller passing
		// RESULT_OK with a nonzero code.
		if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			try {
				String json = data.getStringExtra("INAPP_PURCHASE_DATA");
				// A missing purchase-data extra becomes an empty string. JSONObject rejects that,
				// so the listener gets "Failed to parse purchase data."
				Purchase purchase = new Purchase(json == null ? "" : json);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/** "code:description" of a store or helper response code. */
	public static String getResponseDesc(int code) {
		// The array index equals the store code: splitting on '/' gives entries 0 to 8, so
		// getResponseDesc(7) is "7:Item Already Owned". Negative codes fall through to the
		// helper's own two texts or the unknown one; for example, -1002 gives "-1002:Bad response
		// received".
		String[] store = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned"
				.split("/");
		if (code >= 0 && code < store.length)
			return store[code];
		if (code == IABHELPER_BAD_RESPONSE)
			return code + ":Bad response received";
		if (code == IABHELPER_USER_CANCELLED)
			return code + ":User cancelled";
		return code + ":Unknown IAB Helper Error";
	}
}
