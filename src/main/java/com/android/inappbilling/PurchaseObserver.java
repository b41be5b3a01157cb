/*
 * Base class that the game extends to receive billing results. BillingService calls the abstract
 * answer callbacks directly from runPending. Purchase-state broadcasts instead go through
 * postPurchaseStateChange onto the given handler's thread. The activity is used only to start the
 * market's buy page.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

// Takes what the market reports, on the game's activity and handler.
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent pendingIntent) {
		try {
			// Starts the PendingIntent's sender with no fill-in extras and no flags. If the intent
			// is cancelled, this is logged, and the purchase answer is still reported afterwards.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "could not start the buy page", e);
		}
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		// Posted rather than called, so onPurchaseStateChange runs on the handler's thread after
		// the broadcast receiver has returned.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
