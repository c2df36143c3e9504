package com.Prisalin.util;

import java.util.HashMap;
import java.util.Map;

/** The in-app items that the store says the user owns, by SKU. */
public class Inventory {

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The purchase of that SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
