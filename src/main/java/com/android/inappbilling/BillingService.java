/*
 * Sends in-app billing requests to the market's billing service and passes the answers to the
 * observer that ResponseHandler holds. setContext must run first: it attaches the context that
 * requests and binding need, and registers the purchase-state receiver. send queues each request
 * and either drains the queue at once or binds to the market, and onServiceConnected drains
 * whatever waited. unbind undoes the registration and the binding.
 */
package com.android.inappbilling;

import android.app.PendingIntent;
import android.app.Service;
import android.content.*;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.LinkedList;

// Speaks the market's in-app billing API 2 for the registered observer.
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";
	/**
	 * Requests in the order sent; they wait here until a service is connected.
	 */
	private final LinkedList<Request> mPending = new LinkedList<>();
	private IMarketBillingService mService;
	/**
	 * Set from bindService's result, so a second send does not bind again while the first binding
	 * is still pending.
	 */
	private boolean mBound;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives with no observer registered is dropped, not kept for later.
			PurchaseObserver observer = ResponseHandler.getObserver();
			if (observer == null) {
				return;
			}
			try {
				JSONArray orders = new JSONObject(intent.getStringExtra("inapp_signed_data"))
						.getJSONArray("orders");
				for (int i = 0; i < orders.length(); i++) {
					JSONObject order = orders.getJSONObject(i);
					// purchaseState is an ordinal, so 2 gives FAILED; quantity is always 1, and a
					// missing developerPayload becomes an empty string.
					observer.postPurchaseStateChange(
							Consts.PurchaseState.values()[order.getInt("purchaseState")],
							order.getString("productId"), 1, order.getLong("purchaseTime"),
							order.optString("developerPayload"));
				}
			} catch (JSONException e) {
				// A bad order ends the loop, but the orders before it have already been posted.
				Log.e(TAG, "bad purchase state", e);
			}
		}
	};

	abstract class Request {
		final Bundle mRequest = new Bundle();

		Request(String method, String type) {
			mRequest.putString("BILLING_REQUEST", method);
			mRequest.putInt("API_VERSION", 2);
			// getPackageName needs the base context that setContext attaches, so requests can only
			// be built after that call.
			mRequest.putString("PACKAGE_NAME", getPackageName());
			mRequest.putString("ITEM_TYPE", type);
		}

		abstract void respond(PurchaseObserver observer, Bundle response, Consts.ResponseCode code);
	}

	public class RequestPurchase extends Request {
		public final String mProductId;

		RequestPurchase(String productId, String type, String developerPayload) {
			super("REQUEST_PURCHASE", type);
			mProductId = productId;
			mRequest.putString("ITEM_ID", productId);
			mRequest.putString("DEVELOPER_PAYLOAD", developerPayload);
		}

		@Override
		void respond(PurchaseObserver observer, Bundle response, Consts.ResponseCode code) {
			PendingIntent buyPage = response.getParcelable("PURCHASE_INTENT");
			if (buyPage != null) {
				observer.startBuyPageActivity(buyPage);
			}
			observer.onRequestPurchaseResponse(this, code);
		}
	}

	public class RestoreTransactions extends Request {
		RestoreTransactions() {
			super("RESTORE_TRANSACTIONS", null);
			mRequest.putLong("NONCE", new SecureRandom().nextLong());
		}

		@Override
		void respond(PurchaseObserver observer, Bundle response, Consts.ResponseCode code) {
			observer.onRestoreTransactionsResponse(this, code);
		}
	}

	public void setContext(Context context) {
		attachBaseContext(context);
		registerReceiver(mReceiver, new IntentFilter("com.android.vending.billing.PURCHASE_STATE_CHANGED"),
				RECEIVER_EXPORTED);
	}

	public void checkBillingSupported(final String type) {
		send(new Request("CHECK_BILLING_SUPPORTED", type) {
			@Override
			void respond(PurchaseObserver observer, Bundle response, Consts.ResponseCode code) {
				// Only RESULT_OK counts as supported; any other code, such as 3
				// (RESULT_BILLING_UNAVAILABLE), reports false for the same type.
				observer.onBillingSupported(code == Consts.ResponseCode.RESULT_OK, type);
			}
		});
	}

	public void requestPurchase(String productId, String type, String developerPayload) {
		send(new RequestPurchase(productId, type, developerPayload));
	}

	public void restoreTransactions() {
		send(new RestoreTransactions());
	}

	public void unbind() {
		unregisterReceiver(mReceiver);
		if (mBound) {
			unbindService(this);
		}
	}

	/**
	 * Example: the first send with no service queues and binds; a second send before the
	 * connection only queues; once connected, each send runs at once. If bindService fails, the
	 * request stays queued and the next send binds again.
	 */
	private void send(Request request) {
		mPending.add(request);
		if (mService != null) {
			runPending();
		} else if (!mBound) {
			mBound = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND")
					.setPackage("com.android.vending"), this, BIND_AUTO_CREATE);
		}
	}

	private void runPending() {
		Request request;
		// A RemoteException loses only that request; the loop goes on with the next one.
		while ((request = mPending.poll()) != null) {
			try {
				Bundle response = mService.sendBillingRequest(request.mRequest);
				PurchaseObserver observer = ResponseHandler.getObserver();
				if (observer != null) {
					// The code is an ordinal into ResponseCode, and a bundle without RESPONSE_CODE
					// reads as 0, which is RESULT_OK.
					request.respond(observer, response,
							Consts.ResponseCode.values()[response.getInt("RESPONSE_CODE")]);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "billing request failed", e);
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		runPending();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so later sends only queue until the service connects again.
		mService = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
