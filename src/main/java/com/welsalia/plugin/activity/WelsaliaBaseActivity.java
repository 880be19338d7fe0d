/*
 * Base Activity for the plugin screens, supplying connectivity checks, dp/px conversion, prompt
 * dialogs, a reused Toast, string helpers and error-code lookup. back wraps a trade status in a
 * small XML reply, starts the named merchant Activity with it under the "xml" extra, and then
 * closes the plugin through ExitApplication and finish. showDialog finishes the calling screen on
 * OK or cancel, while showDialogNoExit only dismisses.
 */
package com.welsalia.plugin.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.CommUtils;
import com.welsalia.plugin.widget.WelsaliaFrameDialog;

/**
 * 该类主要是其他Activity的基类
 * 
 */
public class WelsaliaBaseActivity extends Activity {
	private static final String TAG = "WelsaliaBaseActivity";
	private Toast mToast = null;




	protected boolean isNetWorkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Holds the last dialog shown by either showDialog method; a new call replaces the reference,
	 * and the OK handlers dismiss whatever it points to at click time.
	 */
	WelsaliaFrameDialog promptDialog;

	private String getXmlResponse(String result) {
		StringBuffer xmlStr = new StringBuffer();
		// result is inserted as-is between the trade_status tags, giving
		// <welsalia><response><trade_status>result</trade_status></response></welsalia> after the
		// declaration.
		xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><welsalia>");
		xmlStr.append("<response><trade_status>").append(result)
				.append("</trade_status>");
		xmlStr.append("</response></welsalia>");
		return xmlStr.toString();
	}

	protected void back(String result, String BActivity) {

		// The result goes to the merchant screen only when WelsaliaChannelActivity.ActivityName is
		// set. Otherwise, or if starting BActivity fails, the plugin just finishes.
		if (WelsaliaChannelActivity.ActivityName != null) {
			try {
				Intent intent = new Intent();
				intent.putExtra("xml", getXmlResponse(result));
				// BActivity must be a fully qualified class name resolvable within this app's own
				// package; if it does not resolve, startActivity throws and the catch just
				// finishes this screen.
				ComponentName com = new ComponentName(getPackageName(), BActivity);
				intent.setComponent(com);
				startActivity(intent);
				ExitApplication.getInstance().exit(this);
				exitPlugin();
			} catch (Exception e) {
				exitPlugin();
			}
		} else {
			exitPlugin();
		}
	}

	protected void exitPlugin() {
		this.finish();
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 15 dp at density
		// 1.5 gives 22.5 + 0.5 = 23.0, cast to 23.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	protected void showDialog(String info) {

		// 温馨提示框
		promptDialog = new WelsaliaFrameDialog(this,
				CommUtils.dpToPx(this, 280), LayoutParams.WRAP_CONTENT);
		promptDialog.show();
		promptDialog.setTitle("温馨提示");
		promptDialog.setContent(info + "");
		promptDialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				promptDialog.dismiss();
				exitPlugin();

			}
		});
		promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				exitPlugin();

			}
		});
	}

	protected void showDialogNoExit(String info){
		
		promptDialog = new WelsaliaFrameDialog(this,
				CommUtils.dpToPx(this, 280), LayoutParams.WRAP_CONTENT);
		promptDialog.show();
		promptDialog.setTitle("温馨提示");
		promptDialog.setContent(info + "");
		promptDialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				promptDialog.dismiss();

			}
		});
		promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

			}
		});
	}

	public static boolean isNull(String str) {
		// Only the trimmed length is checked for blanks; the "null" comparison uses the untrimmed
		// string, so "NULL" counts as blank but " null " does not.
		return null == str || str.trim().length() <= 0
				|| "null".equalsIgnoreCase(str);
	}

	protected String clearBlank(String str) {
		return str.replaceAll(" ", "");
	}

	/**
	 * 根据ID获取字符串
	 * 
	 * @param resId
	 * @return
	 */
	protected String getResText(int resId) {
		return getResources().getString(resId);
	}

	protected void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		} else {
			mToast.setText(text + "");
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	/**
	 * 根据错误码获得错误信息
	 * 
	 * @return 错误信息
	 */
	protected String getErrorDesc(String errorCode) {

		// Codes missing from AppConfig.errorMessages fall back to a generic retry message instead
		// of returning null.
		String desc = AppConfig.errorMessages.get(errorCode);
		if (desc == null) {
			desc = "系统错误,稍后再试";
		}
		return desc;
	}
}
