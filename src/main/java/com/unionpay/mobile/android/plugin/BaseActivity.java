package com.unionpay.mobile.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.mobile.android.global.LayoutConstants;
import com.unionpay.mobile.android.nocard.utils.UPPayEngine;
import com.unionpay.mobile.android.nocard.views.PayScreenPage;
import com.unionpay.mobile.android.utils.DensityUtils;

/**
 * The pay screen: takes the tn and mode that UPPayAssistEx hands on, makes the engine (createEngine()),
 * shows page createPage(1), and gives the caller "pay_result" (success, fail, or cancel on back).
 */
public abstract class BaseActivity extends Activity {
	public String tn;
	public String mode;
	public UPPayEngine payEngine;

	public abstract PayScreenPage createPage(int i);

	public abstract UPPayEngine createEngine();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tn = getIntent().getStringExtra("tn");
		mode = getIntent().getStringExtra("mode");
		LayoutConstants.rowHeight = DensityUtils.dpToPx(this, 48f);
		payEngine = createEngine();
		setContentView(createPage(1));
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
