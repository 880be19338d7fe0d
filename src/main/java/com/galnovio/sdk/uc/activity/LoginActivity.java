/*
 * Finds its views by name in the login layout and signs in through Api with itself as the
 * listener. It forwards the result to the static callback that GfanUCenter.login set. A saved
 * session sets autoLogin, and message 999 is posted to the ad handler a second after start.
 * Success passes the user on once and closes the screen; failure reopens the form; back reports a
 * cancel.
 */
package com.galnovio.sdk.uc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;
import com.galnovio.sdk.uc.net.Api;
import com.galnovio.sdk.uc.util.PrefUtil;

/**
 * The user centre's sign-in screen, with the ad banner above the form. A saved session signs in
 * again with its token once the ad is up.
 */
public class LoginActivity extends Activity implements GfanUCCallback {
	/** Hears the sign-in that GfanUCenter.login opened. */
	public static GfanUCCallback callback;

	boolean autoLogin;
	User session;
	LinearLayout adLayout;
	Handler handler = new AdImageHandler(this);
	private EditText account;
	private EditText password;
	private Button loginButton;
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BaseUtils.get_R_Layout(this, "gfan_activity_login"));
		adLayout = (LinearLayout) findViewById(BaseUtils.get_R_id(this, "gfan_ad_layout"));
		account = (EditText) findViewById(BaseUtils.get_R_id(this, "gfan_account"));
		password = (EditText) findViewById(BaseUtils.get_R_id(this, "gfan_password"));
		stateText = (TextView) findViewById(BaseUtils.get_R_id(this, "gfan_login_state"));
		loginButton = (Button) findViewById(BaseUtils.get_R_id(this, "gfan_bt_login"));
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(1);
				// Runs on a worker thread in Api; onSuccess or onError arrives back on the main
				// thread.
				Api.login(getApplicationContext(), LoginActivity.this, account.getText().toString(), password.getText().toString());
			}
		});
		session = PrefUtil.getUser(this);
		autoLogin = session != null;
		ImageView adView = new ImageView(this);
		adView.setOnClickListener(new AdClickListener(this));
		// Posted to the layout, so the ad runnable runs only after the view is attached.
		adLayout.post(new AdViewRunnable(this, adView));
		// the saved session signs in once the ad has had a moment
		handler.sendEmptyMessageDelayed(999, 1000);
	}

	/** 1: signing in, the form waits; 0: the form is open. */
	void changeState(int state) {
		loginButton.setEnabled(state != 1);
		stateText.setText(state == 1 ? "正在登录..." : "");
	}

	@Override
	public void onSuccess(User user, int status) {
		if (callback != null) {
			callback.onSuccess(user, status);
			// Cleared after use, so a later result is not delivered twice and the old listener is
			// released.
			callback = null;
		}
		finish();
	}

	@Override
	public void onError(int errorCode) {
		changeState(0);
		// A network failure shows -1; other codes come from the server's answer.
		stateText.setText("登录失败（" + errorCode + "）");
	}

	@Override
	public void onBackPressed() {
		if (callback != null) {
			// Reports -2 before closing, so the caller's wait for sign-in ends.
			callback.onError(GfanUCenter.ERROR_CANCEL);
			callback = null;
		}
		super.onBackPressed();
	}
}
