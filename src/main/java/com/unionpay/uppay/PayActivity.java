/*
 * Supplies the plugin base activity with its order page and payment engine, loads the native
 * entryex library once when the class loads, and releases the engine it created when the activity
 * is destroyed.
 */
package com.unionpay.uppay;

import com.unionpay.mobile.android.nocard.utils.UPPayEngine;
import com.unionpay.mobile.android.nocard.views.OrderPage;
import com.unionpay.mobile.android.nocard.views.PayScreenPage;
import com.unionpay.mobile.android.plugin.BaseActivity;

public final class PayActivity extends BaseActivity {
	private UPPayEngine engine;

	static {
		System.loadLibrary("entryex");
	}

	// Only view type 1 is provided by this activity; any other type yields null.
	public final PayScreenPage createPage(int i) {
		OrderPage view;
		switch (i) {
		default:
			view = null;
			break;
		case 1:
			view = new OrderPage(this);
			break;
		}
		return view;
	}

	public final UPPayEngine createEngine() {
		// Kept in a field so onDestroy can release this same engine.
		engine = new UPPayEngine(this);
		return engine;
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Expects createEngine to have run before destruction, since engine is set only there.
		engine.release();
		engine = null;
	}
}
