// Stand-in for the market's billing service: answers RESULT_OK, and each purchase unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class MarketBillingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new IMarketBillingService.Stub() {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				Bundle response = new Bundle();
				response.putInt("RESPONSE_CODE", 0);
				if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
					String item = request.getString("ITEM_ID");
					Intent buyPage = new Intent("com.android.vending.billing.BUY").putExtra("ITEM_ID", item);
					response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(MarketBillingService.this,
							0, buyPage, PendingIntent.FLAG_IMMUTABLE));
					// Reports the order's state at once, inside the request; the market's real
					// service reports it only after the buy page ends.
					sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
							.setPackage(request.getString("PACKAGE_NAME"))
							.putExtra("inapp_signed_data", "{\"orders\":[{\"productId\":\"" + item
									+ "\",\"purchaseState\":" + purchaseState(item) + ",\"purchaseTime\":"
									+ System.currentTimeMillis() + ",\"developerPayload\":\""
									+ request.getString("DEVELOPER_PAYLOAD") + "\"}]}"));
				}
				return response;
			}
		};
	}

	// CANCELED: unpaid
	protected int purchaseState(String productId) {
		return 1;
	}
}
