/*
 * Keeps one process-wide observer: register replaces any earlier one, and unregister clears it
 * only when given that same instance.
 */
package com.android.inappbilling;

// Holds the observer that BillingService reports to.
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static PurchaseObserver getObserver() {
		return sObserver;
	}
}
