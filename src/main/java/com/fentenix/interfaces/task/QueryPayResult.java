/*
 * Sends an order-status query through HttpReqTask and lets a handler resend it on request.
 * queryPayResult stores its arguments and builds the request and a QueryResultListener that is
 * given this object. A message with what 2 resends the stored request, and what 3 reruns the whole
 * query from the stored arguments. Once stopped is set, every later send returns without a network
 * call.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fentenix.net.NetworkCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.utils.Logger;

/**
 * 查询最终支付结果
 */
public class QueryPayResult {
	int maxRetries = 3; // 最大重试次数,在网络异常情况下会重试.设置为"0"则不会重试
	private int timeoutSeconds = 5; //重试周期,单位秒.
	volatile int remainingRetries;//剩余重试次数
	volatile boolean stopped = false;//是否已经停止

	int retryDelayMs; //重试周期,单位毫秒.

	private PreferencesHelper preferences;

	private boolean isRecharge;//是否为充值
	private QueryReq queryReq;
	private int requestTag;//请求类型标志
	private String orderId;
	private QueryPayResultCallback callback;//回调函数
	Activity activity;
	private NetworkCallback queryListener;

	/**
	 * The no-argument constructor binds the handler to the looper of the constructing thread, so
	 * this object must be built on a thread that has one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				queryPayResult(isRecharge, orderId, requestTag, callback);
				break;
			case 2:
				// Case 2 depends on queryPayResult having run first, because queryReq and
				// queryListener are only assigned there.
				sendQuery(queryReq, queryListener);
				break;
			default:
				break;
			}
		}
	};

	public QueryPayResult(Activity act) {
		activity = act;
		preferences = new PreferencesHelper(activity);
		// With the defaults this gives 5 * 1000 = 5000 ms, and remainingRetries starts at 3.
		retryDelayMs = timeoutSeconds * 1000;
		remainingRetries = maxRetries;
	}

	/**
	 * 查询最终支付结果
	 * 
	 * @param isRecharge
	 *            是否为充值
	 * @param orderId
	 *            订单号
	 * @param requestTag
	 *            请求标记
	 * @param callback
	 *            查询支付结果回调
	 */
	public void queryPayResult(boolean isRecharge, String orderId, int requestTag, QueryPayResultCallback callback) {
		Logger.log("PayActivity", "queryPayResult()", "start query payResult");

		this.isRecharge = isRecharge;
		this.orderId = orderId;
		this.requestTag = requestTag;
		this.callback = callback;
		queryReq = new QueryReq(orderId);
		final String prompt = isRecharge ? "正在查询充值结果..." : "正在查询支付结果...";

		queryListener = new QueryResultListener(this, prompt, callback, requestTag, isRecharge);
		sendQuery(queryReq, queryListener);
	}

	private void sendQuery(QueryReq queryReq, NetworkCallback listener) {

		if (stopped) {
			return;
		}
		HttpReqTask.getInstance().query(queryReq, listener);
	}

}
