/*
 * Enums whose constant order must match the market's numeric codes, because BillingService maps
 * those numbers by ordinal. Also holds a debug flag and the product ids on offer.
 */
package com.android.inappbilling;

// The market's in-app billing codes and the products to buy.
public class Consts {
	public static boolean DEBUG = false;
	// the market's reserved test products
	public static String[] iabItemIds = {"android.test.purchased", "android.test.canceled",
			"android.test.refunded", "android.test.item_unavailable"};

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	// the market's 2, refunded, ends as FAILED
	public enum PurchaseState {
		PURCHASED, CANCELED, FAILED
	}
}
