/*
 * Receives billing callbacks from BillingService and turns them into game feedback. Purchase state
 * changes are posted as a Message to a handler on the activity's main looper. That handler shows a
 * result dialog through PayHelper and reports 0 or 1 to native code via
 * JNIUtilities.handlePurchaseResponse. Billing-support answers set the shared PayHelper flag that
 * gates new purchases. A successful restore stores a preference flag that PayHelper.init reads to
 * skip restoring on later launches.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norderia.jni.JNIUtilities;
import com.norderia.util.PayHelper;

/**
 * A purchase observer that integrates with the
 * {@link BillingService}. It reports purchase results to the game.
 */
public class GamePurchaseObserver extends PurchaseObserver {
    /**
     * Preference key in the activity's private preferences; PayHelper.init calls
     * restoreTransactions only while this is absent or false.
     */
    public static final String DB_INITIALIZED = "db_initialized";
    private final String TAG = "GamePurchaseObserver";
    /**
     * These values travel in Message.arg1 to callbackHandler, which tests only for PAY_SUCCEED, so
     * any other value, including the 2 set for FAILED, is reported as a failure.
     */
    private final int PAY_SUCCEED = 0;
    private final int PAY_FAILED = 1;
    private Activity activity = null;
    private BillingService mBillingService = null;
    private Handler callbackHandler = null;

    public GamePurchaseObserver(Activity activity, BillingService service,
                                Handler handler) {
        super(activity, handler);
        this.activity = activity;
        this.mBillingService = service;
        // Bound to the main looper, so the dialog and the native callback run on the UI thread
        // whichever thread delivers the purchase state change.
        this.callbackHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == PAY_SUCCEED) {
                    PayHelper.sharedPayHelper().showDialog("Purchase Succeed");
                    JNIUtilities.handlePurchaseResponse(0);
                } else {
                    PayHelper.sharedPayHelper().showDialog("Purchase Failed");
                    JNIUtilities.handlePurchaseResponse(1);
                }
            }
        };
    }

    @Override
    public void onBillingSupported(boolean supported, String type) {
        if (Consts.DEBUG) {
            Log.i(TAG, "supported: " + supported);
        }
        // A null type is treated as the in-app type; any other type reports billing as
        // unsupported, which makes PayHelper refuse purchases.
        if (type == null || type.equals("inapp")) {
            if (supported) {
                System.out.println("billing supported");
            } else {
                System.out.println("billing unsupported");
            }
            PayHelper.sharedPayHelper().setBillingSupported(supported);
        } else {
            System.out.println("billing unsupported");
            PayHelper.sharedPayHelper().setBillingSupported(false);
        }
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                                      String itemId, int quantity, long purchaseTime,
                                      String developerPayload) {
        if (Consts.DEBUG) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
                    + purchaseState);
        }

        // States other than the three tested keep this default and are reported as a successful
        // purchase.
        int msgType = PAY_SUCCEED;

        if (purchaseState == Consts.PurchaseState.PURCHASED) {
            msgType = PAY_SUCCEED;
        } else if (purchaseState == Consts.PurchaseState.CANCELED) {
            System.out.println("onPurchaseStateChange PurchaseState.CANCELED");
            msgType = PAY_FAILED;
        } else if (purchaseState == Consts.PurchaseState.FAILED) {
            System.out.println("onPurchaseStateChange PurchaseState.FAILED");
            msgType = 2;
        }

        Message msg = new Message();
        msg.arg1 = msgType;
        callbackHandler.sendMessage(msg);

    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                          Consts.ResponseCode responseCode) {
        if (Consts.DEBUG) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
        }
        // Only logs; the result the player sees arrives later through onPurchaseStateChange, so a
        // rejected request shows no dialog here.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            if (Consts.DEBUG) {
                Log.i(TAG, "purchase was successfully sent to server");
            }
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            if (Consts.DEBUG) {
                Log.i(TAG, "user canceled purchase");
            }
        } else {
            if (Consts.DEBUG) {
                Log.i(TAG, "purchase failed");
            }
        }
    }

    // 恢复购买项目的反馈
    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                                              Consts.ResponseCode responseCode) {
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            if (Consts.DEBUG) {
                Log.d(TAG, "completed RestoreTransactions request");
            }
            // Remember in the shared preferences that transactions were restored.
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(DB_INITIALIZED, true);
            edit.commit();
        } else {
            if (Consts.DEBUG) {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }


}
