/*
 * Requests the order as soon as it is built, then rebuilds itself from each reply on the main
 * thread. Message 1 carries the order reply. A null or error reply only shows a message; otherwise
 * the page adds the details, a card selector and a pay button. Message 2 carries the payment reply
 * and ends the screen.
 */
package com.unionpay.mobile.android.nocard.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unionpay.mobile.android.global.TextConstants;
import com.unionpay.mobile.android.plugin.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page 1 of the pay screen: the tn's order from the backend, a selector row of the cards to pay
 * with, and the pay button. The backend's answer to the payment ends the screen with success or
 * fail.
 */
public final class OrderPage extends PayScreenPage implements Handler.Callback, SelectionListener, View.OnClickListener {
	private final BaseActivity activity;
	/**
	 * Bound to the main looper, so engine replies that arrive from worker threads are handled
	 * where views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private final TextView orderText;
	/**
	 * Each card is a map with the key "text", which is the key ListDataSource reads for its rows.
	 */
	private final List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
	/**
	 * Starts at 0, so the first card is paid if the user never picks one.
	 */
	private int selected;

	public OrderPage(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		orderText = new TextView(activity);
		orderText.setTextSize(TextConstants.contentTextSize);
		orderText.setText("正在获取订单…");
		addView(orderText);
		activity.payEngine.send("/unionpay/order", "", handler, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		JSONObject reply = (JSONObject) msg.obj;
		if (msg.what == 2) {
			// Only an explicit "paid": true gives success; a null reply from a failed post counts
			// as fail.
			activity.finishWithResult(reply != null && reply.optBoolean("paid") ? "success" : "fail");
		} else if (reply == null || reply.has("error")) {
			orderText.setText(reply == null ? "网络连接失败" : reply.optString("error"));
		} else {
			orderText.setText("商户：" + reply.optString("merchant") + "\n订单号：" + activity.tn
					+ "\n金额：" + reply.optString("amount") + " 元");
			JSONArray list = reply.optJSONArray("cards");
			for (int i = 0; list != null && i < list.length(); i++) {
				Map<String, Object> card = new HashMap<String, Object>();
				card.put("text", list.optString(i));
				cards.add(card);
			}
			addView(new SelectorView(this, context, this, cards, "选择付款卡", "请选择"));
			Button pay = new Button(context);
			pay.setText("支付");
			pay.setOnClickListener(this);
			addView(pay);
		}
		return true;
	}

	@Override
	public void onSelected(int index) {
		selected = index;
	}

	/** The pay button: pays the tn with the chosen card. */
	@Override
	public void onClick(View view) {
		// Disabled first so that a second tap cannot send a second pay request.
		view.setEnabled(false);
		activity.payEngine.send("/unionpay/pay", "&card="
				+ URLEncoder.encode(String.valueOf(cards.get(selected).get("text")), StandardCharsets.UTF_8), handler, 2);
	}
}
