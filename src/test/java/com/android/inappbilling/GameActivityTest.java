/*
 * Robolectric tests that start GameActivity against a fake market binder and check purchase
 * dialogs, the one-time restore and lifecycle cleanup. start makes every bindService return the
 * given binder, then sets up the activity. pay calls JNIUtilities.goToPay, idles the main looper
 * and returns the latest alert dialog's message.
 */
package com.android.inappbilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import com.android.vending.billing.*;
import com.norderia.jni.JNIUtilities;
import com.telmenix.demonairstrike.GameActivity;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	final List<String> sent = new ArrayList<>();
	final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	public static class PaidMarket extends MarketBillingService {
		@Override
		protected int purchaseState(String productId) {
			// The state is the product's index: android.test.purchased gives 0 (PURCHASED), and
			// android.test.refunded gives 2 (FAILED).
			return Arrays.asList(Consts.iabItemIds).indexOf(productId);
		}
	}

	IBinder market(int code) {
		return new IMarketBillingService.Stub() {
			public Bundle sendBillingRequest(Bundle request) {
				sent.add(request.getString("BILLING_REQUEST"));
				Bundle response = new Bundle();
				response.putInt("RESPONSE_CODE", code);
				return response;
			}
		};
	}

	ActivityController<GameActivity> start(IBinder market) {
		// A null component name means any bind receives this binder.
		app.setComponentNameAndServiceForBindService(null, market);
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	String pay(String product) {
		ShadowAlertDialog.reset();
		JNIUtilities.goToPay(product, 7);
		// Runs the posted purchase-state change before the dialog is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startsAndBuys() {
		var game = start(Robolectric.setupService(MarketBillingService.class).onBind(null)).get();
		// Id 2 picks the second test product, whose ITEM_ID the stub's buy page intent carries.
		assertEquals("Purchase Failed", pay("{\"id\":\"2\"}"));
		assertEquals(Consts.iabItemIds[1], shadowOf(game).getNextStartedActivity().getStringExtra("ITEM_ID"));
	}

	@Test
	public void purchaseEnds() {
		start(Robolectric.setupService(PaidMarket.class).onBind(null));
		assertEquals("Purchase Succeed", pay("{id:1}"));
		assertEquals("Purchase Failed", pay("{id:3}"));
	}

	@Test
	public void wrongProduct() {
		start(market(0));
		// 5 is past the four products, x is not a number, and {} has no id; each fails before any
		// purchase request is sent.
		for (String product : new String[] {"{id:5}", "{id:x}", "{}"}) {
			assertEquals("Purchase Failed", pay(product));
		}
		assertFalse(sent.contains("REQUEST_PURCHASE"));
	}

	@Test
	public void billingUnsupported() {
		// Code 3 is RESULT_BILLING_UNAVAILABLE.
		start(market(3));
		assertEquals("billing unsupported", pay("{id:1}"));
	}

	@Test
	public void restoresOnce() {
		// A first run restores and marks db_initialized, so a second run sends only the support
		// check.
		assertTrue(start(market(0)).destroy().get().getPreferences(0).getBoolean("db_initialized", false));
		sent.clear();
		start(market(0));
		assertEquals(List.of("CHECK_BILLING_SUPPORTED"), sent);
	}

	@Test
	public void lifecycle() {
		// stop unregisters the observer and start registers it again; destroy then releases the
		// receiver and the single binding.
		var game = start(market(0)).stop();
		assertNull(ResponseHandler.getObserver());
		game.start();
		assertNotNull(ResponseHandler.getObserver());
		game.stop().destroy();
		assertTrue(app.getRegisteredReceivers().isEmpty());
		assertEquals(1, app.getUnboundServiceConnections().size());
	}
}
