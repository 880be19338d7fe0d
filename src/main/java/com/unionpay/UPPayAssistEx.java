/*
 * Holds one payment attempt's state in static fields and starts it. startPayByJAR records the
 * caller and trade, loads configs saved for the same mode, and downloads fresh ones on a worker
 * thread that reports through a main-thread handler. launchEntry then starts an entry from the
 * list, or the caller's pay activity when there is none. A second call overwrites all state of the
 * first.
 */
package com.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.unionpay.utils.UPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pay control's launcher. startPayByJAR downloads the launch configs of the mode on a worker
 * thread; PayMessageCallback checks their sign, saves them and launches entry [configIndex]. The
 * launched screen gives the caller's onActivityResult the extra "pay_result" (success, fail or
 * cancel).
 */
public final class UPPayAssistEx {
	static Context appContext;
	static JSONArray configList;
	static int configIndex;
	static String mode;
	/** A fresh value for each download, which the config server signs with the configs. */
	static String orValue;
	/**
	 * False until launchEntry has actually started an activity; reset on every new start.
	 */
	static boolean launched;

	private static Class<?> payActivity;
	private static String spId;
	private static String sysProvider;
	private static String tn;

	/** Starts the payment of the tn; the caller gets the result in onActivityResult. Returns 0. */
	public static int startPayByJAR(Activity activity, Class<?> payActivityCls, String spId,
			String sysProvider, String tn, String mode) {
		// The activity itself is kept, and loadSavedConfigs reads preferences through it.
		appContext = activity;
		payActivity = payActivityCls;
		UPPayAssistEx.spId = spId;
		UPPayAssistEx.sysProvider = sysProvider;
		UPPayAssistEx.tn = tn;
		UPPayAssistEx.mode = mode;
		// The current time in milliseconds gives each download its own or value.
		orValue = Long.toString(System.currentTimeMillis());
		configIndex = 0;
		launched = false;
		// Loaded synchronously on the caller's thread, before the worker starts, so configList
		// already holds the saved list when any reply arrives.
		loadSavedConfigs();
		// The handler runs PayMessageCallback on the main thread, whatever thread posted the
		// message.
		final Handler handler = new Handler(Looper.getMainLooper(), new PayMessageCallback());
		final String form = "mode=" + mode + "&or=" + orValue;
		new Thread() {
			@Override
			public void run() {
				try {
					// what=1002 carries the reply body as obj; an IOException sends what=1001 with
					// no body.
					handler.obtainMessage(1002, UPUtils.post("/unionpay/config", form)).sendToTarget();
				} catch (IOException e) {
					handler.sendEmptyMessage(1001);
				}
			}
		}.start();
		// Always 0; the outcome arrives only later, through onActivityResult.
		return 0;
	}

	/** The entries ordered by their int field key, lowest first. */
	static JSONArray sortConfigs(JSONArray configs, final String key) throws JSONException {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (int i = 0; i < configs.length(); i++) {
			entries.add(configs.getJSONObject(i));
		}
		Collections.sort(entries, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// A missing or non-numeric key counts as 0, so such entries sort first. Example:
				// sort values 2, none, 1 give the order none, 1, 2, and equal keys keep their
				// order because Collections.sort is stable.
				return a.optInt(key) - b.optInt(key);
			}
		});
		// A new array is returned; configs itself is not reordered.
		return new JSONArray(entries);
	}

	/**
	 * Launches the activity that entry [index] names ("class", and "package" when it is another
	 * app's); past the last entry, or with none, the caller's pay activity. A launch that finds
	 * no activity offers retry, refresh and close instead.
	 */
	static void launchEntry(Context context, JSONArray list, int index) {
		// optJSONObject gives null for an out-of-range index, so an index past the end falls back
		// to payActivity.
		JSONObject entry = list == null ? null : list.optJSONObject(index);
		Intent intent = new Intent(context, payActivity);
		if (entry != null) {
			// setClassName replaces the payActivity component; "package" defaults to this app's
			// package.
			intent.setClassName(entry.optString("package", context.getPackageName()), entry.optString("class"));
			intent.putExtra("url", entry.optString("url"));
		}
		// These four extras are added on every path, so the fallback activity gets them too.
		intent.putExtra("tn", tn).putExtra("mode", mode).putExtra("spId", spId).putExtra("sysProvider", sysProvider);
		// Checked first because startActivityForResult throws for an intent that nothing resolves.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			new AlertDialog.Builder(context).setMessage("支付控件启动失败")
					.setPositiveButton("重试", new RetryClickListener(context))
					.setNeutralButton("刷新", new RefreshClickListener(context))
					.setNegativeButton("关闭", new CloseClickListener(context)).show();
			return;
		}
		// Set only for a resolvable intent, since the dialog path returns before this; the result
		// comes back to the caller's onActivityResult with request code 10.
		launched = true;
		((Activity) context).startActivityForResult(intent, 10);
	}

	/** Reads the configs that the last checked download saved for this mode; none if there are none. */
	static void loadSavedConfigs() {
		// Reset first, so a mode mismatch or unreadable prefs leave an empty list rather than the
		// previous attempt's.
		configList = new JSONArray();
		SharedPreferences prefs = appContext.getSharedPreferences(UPUtils.PREFS, Context.MODE_PRIVATE);
		try {
			// Saved configs belong to one mode; after a mode switch they are ignored.
			if (prefs.getString("mode", "").equals(mode)) {
				// The saved "configs" string is a JSON object whose "configs" field is Base64 of a
				// JSON array, and the decoded array is ordered by "sort". A missing save makes new
				// JSONObject("") throw JSONException, which is caught below.
				configList = sortConfigs(new JSONArray(new String(Base64.decode(
						new JSONObject(prefs.getString("configs", "")).getString("configs"), Base64.NO_WRAP))), "sort");
			}
		} catch (JSONException e) {
			// nothing readable is saved: none
		}
	}

	/** Gives up the payment: closes the caller's screen, as its back key does. */
	static void closeCaller(Context context) {
		((Activity) context).finish();
	}
}
