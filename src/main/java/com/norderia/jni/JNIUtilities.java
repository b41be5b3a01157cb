/*
 * Static bridge between Java and native game code: goToPay passes a product JSON string and
 * numeric uid to PayHelper, and the native handlePurchaseResponse receives 0 for success or 1 for
 * failure.
 */
package com.norderia.jni;

import android.app.Activity;

import com.norderia.util.PayHelper;

public class JNIUtilities {
	private static Activity activity;
	public static String savePath = "";

	public static void setActivity(Activity instance) {
		if (instance != null) {
			activity = instance;
		}
	}

	public static Activity getActivity() {

		return activity;
	}

	public static native void handlePurchaseResponse(int result);

	public static void goToPay(String product, int uid) {
		System.out.println("product = " + product + "  uid = " + uid);
		PayHelper.sharedPayHelper().goToBuyWithJSON(product, uid + "");
	}

}
