/*
 * Shows one centered text, and posts FinishRunnable on a main-thread handler to run 2000
 * milliseconds later.
 */
package com.galnovio.sdk.uc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The SDK's splash; it closes itself after a moment.
 */
public class GfanSplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("游戏中心");
		setContentView(text);
		new Handler().postDelayed(new FinishRunnable(this), 2000);
	}
}
