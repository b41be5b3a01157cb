/*
 * Singleton that drives in-app purchases. init wires up a BillingService, a GamePurchaseObserver
 * registered with ResponseHandler and a main-looper handler, then checks billing support and
 * restores transactions once. A purchase request passes from goToBuyWithJSON through goToBuyWithId
 * to goToBuyWithIABItemId, which resolve a product id to a store item id. The request is then
 * posted to payHandler, which asks BillingService for the purchase only if the observer has marked
 * billing as supported. init must run before any purchase call, since payHandler is created there.
 */
package com.norderia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.inappbilling.BillingService;
import com.android.inappbilling.Consts;
import com.android.inappbilling.GamePurchaseObserver;
import com.android.inappbilling.ResponseHandler;
import com.norderia.network.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

	private final String TAG = "PayHelper";
	private final int GO_TO_BUY = 0;

	private BillingService mBillingService = null;
	private GamePurchaseObserver mGamePurchaseObserver = null;
	private Handler handler = null;
	private Handler payHandler = null;
	private Activity activity = null;

	private String uid = "";
	private String gid = "";

	/**
	 * Stays false until the observer's onBillingSupported reports otherwise, so purchases tried
	 * before that answer show the unsupported dialog.
	 */
	private boolean isBillingSupported = false;

	private static PayHelper payHelper = null;

	public static PayHelper sharedPayHelper() {
		if (payHelper == null) {
			payHelper = new PayHelper();
		}
		return payHelper;
	}

	public void init(Activity activity, String gid, String[] iabItemIds,
                     boolean debug) {
		this.activity = activity;
		this.gid = gid;
        Consts.DEBUG = debug;
        // In debug mode the item IDs already held in Consts are kept and the passed array is
        // ignored.
        if(!debug)
            Consts.iabItemIds = iabItemIds;

        Config.add = "http://billing.example:20080/billing_v4/inappbilling_buy_v4.php";
        Config.v = "http://billing.example:20080/billing_v4/inappbilling_buy_v4.php";

		mBillingService = new BillingService();
		mBillingService.setContext(activity);

		this.handler = new Handler(activity.getMainLooper());
		this.payHandler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.arg1) {
				case GO_TO_BUY:
					if (!isBillingSupported) {
						showDialog("billing unsupported");
						return;
					}
					String productId = (String) msg.obj;
					// An empty id comes from a failed lookup in goToBuyWithId and is rejected here
					// without contacting the billing service.
					if (!"".equals(productId)) {
						mBillingService.requestPurchase(productId,
								"inapp", "");
					} else {
						System.out.println("payHandler GO_TO_BUY itemId is null");
                        showDialog("Purchase Failed");
					}
					break;
				}
			}
		};

		mGamePurchaseObserver = new GamePurchaseObserver(activity,
				mBillingService, handler);

		ResponseHandler.register(mGamePurchaseObserver);

		mBillingService.checkBillingSupported("inapp");
		// Restores only until a successful restore has stored DB_INITIALIZED in this activity's
		// private preferences.
		if (!activity.getPreferences(Activity.MODE_PRIVATE).getBoolean(GamePurchaseObserver.DB_INITIALIZED, false))
			mBillingService.restoreTransactions();

	}

	public void goToBuyWithId(String pid, String id) {
		if (Consts.DEBUG) {
			Log.d(TAG, "buying: " + pid);
		}

		this.uid = id;
		String iabitemid = "";
		int n;
		try {
			// Product ids are 1-based: "3" gives n = 2 and selects Consts.iabItemIds[2]. A
			// non-number, "0" or a value past the array leaves iabitemid empty, and payHandler
			// answers that with a Purchase Failed dialog.
			n = Integer.valueOf(pid) - 1;
		} catch (NumberFormatException e) {
			n = -1;
		}
		if (n >= 0 && n < Consts.iabItemIds.length)
			iabitemid = Consts.iabItemIds[n];
		else
			System.out.println("goToBuyWithJSON publish failed! n < 0 || n >= Consts.iabItemIds.length");
		goToBuyWithIABItemId(iabitemid, id);
	}

	public void goToBuyWithJSON(String product, String id) {
		if (Consts.DEBUG) {
			Log.d(TAG, "buying: " + product);
		}

		this.uid = id;
		String itemid = "";
		try {
			// If the JSON is malformed or lacks "id", itemid stays empty; Integer.valueOf then
			// throws, and the request ends in the empty-item failure path.
			itemid = new JSONObject(product).getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		goToBuyWithId(itemid, id);
	}

	public void goToBuyWithIABItemId(String iabitemid, String id) {
		if (Consts.DEBUG) {
			Log.d(TAG, "buying: " + iabitemid);
		}

		this.uid = id;

		Message msg = new Message();
		msg.arg1 = GO_TO_BUY;
		msg.obj = iabitemid;
		payHandler.sendMessage(msg);
	}

	public void onStart() {
		// Repeats the registration because onStop removes the observer; init registers it the
		// first time.
		ResponseHandler.register(mGamePurchaseObserver);
	}

	public void onStop() {
		ResponseHandler.unregister(mGamePurchaseObserver);
	}

	public void onDestroy() {
		mBillingService.unbind();
	}

	public String getUid() {
		return uid;
	}

	public String getGid() {
		return gid;
	}

	public void setBillingSupported(boolean isBillingSupported) {
		this.isBillingSupported = isBillingSupported;
	}

	public void showDialog(String text) {
		// Uses the activity stored by init, so init must have run first; the handlers in this code
		// call it on the main thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (text == null) {
			text = "Undefined error";
		}
		builder.setMessage(text);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
