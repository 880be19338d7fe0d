package com.unionpay.mobile.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.mobile.android.global.LayoutConstants;
import com.unionpay.mobile.android.nocard.utils.UPPayEngine;
import com.unionpay.mobile.android.nocard.views.b;
import com.unionpay.mobile.android.utils.DensityUtils;

/**
 * The pay screen: takes the tn and mode that UPPayAssistEx hands on, makes the engine (c()),
 * shows page b(1), and gives the caller "pay_result" (success, fail, or cancel on back).
 */
public abstract class BaseActivity extends Activity {
	public String tn;
	public String mode;
	public UPPayEngine payEngine;

	public abstract b b(int i);

	public abstract UPPayEngine c();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tn = getIntent().getStringExtra("tn");
		mode = getIntent().getStringExtra("mode");
		LayoutConstants.rowHeight = DensityUtils.dpToPx(this, 48f);
		payEngine = c();
		setContentView(b(1));
	}

	public void finishWithResult(String payResult) {
		setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult("cancel");
	}
}
