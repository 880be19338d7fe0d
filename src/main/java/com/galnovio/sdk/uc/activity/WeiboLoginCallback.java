/*
 * Called from page JavaScript, which runs it off the main thread. The account JSON becomes a User,
 * which is saved through PrefUtil and put in the result intent.
 */
package com.galnovio.sdk.uc.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.galnovio.sdk.uc.User;
import com.galnovio.sdk.uc.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Weibo sign-in page's bridge (JavaScript object weibologinCallback). The page hands over
 * the user-centre account (JSON) that the sign-in gave; it becomes the session and the screen's
 * result (extra "user"), and the screen closes.
 */
final class WeiboLoginCallback {
	private WeiboLoignActivity activity;

	WeiboLoginCallback(WeiboLoignActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void onLogin(String account) {
		try {
			User user = new User(new JSONObject(account));
			PrefUtil.saveUser(activity, user);
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("user", user));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.finish();
	}
}
