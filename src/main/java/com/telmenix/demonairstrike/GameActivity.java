/*
 * Activity that loads the native game library and forwards its create, start, stop and destroy
 * callbacks to the shared PayHelper, so payment setup and teardown follow the activity's life.
 */
package com.telmenix.demonairstrike;

import android.app.Activity;
import android.os.Bundle;

import com.norderia.jni.JNIUtilities;
import com.norderia.util.PayHelper;

public class GameActivity extends Activity {
	static {
		// Runs once, when the class loads, before any activity method.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JNIUtilities.setActivity(this);
		PayHelper.sharedPayHelper().init(this, getPackageName(), IVGPayConfig.iabItemIds, BuildConfig.DEBUG);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PayHelper.sharedPayHelper().onStart();
	}

	@Override
	protected void onStop() {
		PayHelper.sharedPayHelper().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		PayHelper.sharedPayHelper().onDestroy();
		super.onDestroy();
	}
}
