package com.welsalia.plugin.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.res.PluginIds;
import com.welsalia.plugin.util.DrawableLoader;

public class PayResultActivity extends WelsaliaBaseActivity
{
	private TextView		statusView;
	private TextView		merchantNameView;
	private TextView		orderNoView;
	private TextView		orderDateView;
	private TextView		orderAmountView;
	private String			payStatus;
	private String			merchantName;
	private String			orderNo;
	private String			orderDate;
	private String			orderAmount;
	private static String	activityName;
	private Context			context;
	private View.OnClickListener clickListener = new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										switch (v.getId())
										{
										case 200001:
											if (!isEmpty(payStatus))
											{
												if (payStatus.equals("T"))
												{
													finishWithResult("SUCCESS");
												}
												else if (payStatus.equals("F"))
												{
													finishWithResult("FAILED");
												}
											}
											break;
										}
									}
								};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/**
		 * 动态创建布局
		 */
		final int liMargin = (int) (30 * getResources().getDisplayMetrics().density + 0.5f);
		final int rlWidth = (int) (240 * getResources().getDisplayMetrics().density + 0.5f);
		final int rlHeight = (int) (120 * getResources().getDisplayMetrics().density + 0.5f);

		int layoutWidth = LayoutParams.MATCH_PARENT;
		int layoutHeight = LayoutParams.MATCH_PARENT;
		LayoutParams ll = new LayoutParams(layoutWidth, layoutHeight);
		ll.gravity = Gravity.CENTER;
		final LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(ll);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundDrawable(DrawableLoader.loadDrawable(getResources(), PayResultActivity.class, PluginIds.DrawableIds.titleBarBackground));
		rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * getResources().getDisplayMetrics().density + 0.5f)));
		RelativeLayout.LayoutParams btn2Param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn2Param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btn2Param.addRule(RelativeLayout.CENTER_VERTICAL);
		btn2Param.leftMargin = 10;
		ImageView btn2 = new ImageView(this);
		btn2.setScaleType(ImageView.ScaleType.CENTER);
		btn2.setAdjustViewBounds(true);
		btn2.setPadding(15, 10, 0, 10);
		btn2.setId(200001);
		btn2.setVisibility(View.GONE);
		btn2.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), PayResultActivity.class, PluginIds.DrawableIds.backIcon));
		btn2.setOnClickListener(clickListener);

		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView tv = new TextView(this);
		tv.setText("订单支付");
		tv.setTextSize(18);
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setId(1000002);
		tv.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnParam.addRule(RelativeLayout.CENTER_VERTICAL);
		btnParam.rightMargin = 10;
		final ImageView btn = new ImageView(this);
		btn.setScaleType(ImageView.ScaleType.CENTER);
		btn.setAdjustViewBounds(true);
		btn.setId(100001);
		btn.setBackgroundDrawable(DrawableLoader.loadDrawable(getResources(), PayResultActivity.class, PluginIds.DrawableIds.titleRightIcon));

		rl.addView(btn2, btn2Param);
		rl.addView(tv, textParam);
		rl.addView(btn, btnParam);
		mainLayout.addView(rl);

		LayoutParams lp = new LayoutParams(rlWidth, rlHeight);
		lp.topMargin = liMargin;
		lp.bottomMargin = liMargin;
		lp.leftMargin = liMargin;
		lp.rightMargin = liMargin;
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout llTitle = new LinearLayout(this);
		llTitle.setBackgroundColor(Color.parseColor("#FFFFFF"));
		llTitle.setOrientation(LinearLayout.HORIZONTAL);
		llTitle.setPadding(0, 20, 0, 20);
		LayoutParams lpPay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPay.gravity = Gravity.LEFT;
		lpPay.setMargins(10, 10, 0, 0);
		statusView = new TextView(this);
		statusView.setGravity(Gravity.LEFT);
		statusView.setTextSize(18);
		statusView.setTextColor(Color.parseColor("#4EC7F3"));

		llTitle.addView(statusView, lpPay);
		mainLayout.addView(llTitle);

		// 线
		LinearLayout llLine = new LinearLayout(this);
		llLine.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams paramsLine = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		ImageView line = new ImageView(this);
		line.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		llLine.addView(line, paramsLine);
		mainLayout.addView(llLine);

		this.merchantNameView = new TextView(this);
		merchantNameView.setGravity(Gravity.LEFT);
		merchantNameView.setTextSize(18);
		merchantNameView.setTextColor(Color.parseColor("#ff50494a"));

		LinearLayout llBody = new LinearLayout(this);
		llBody.setBackgroundColor(Color.parseColor("#FFFFFF"));
		llBody.setOrientation(LinearLayout.HORIZONTAL);
		llBody.setPadding(0, 10, 0, 0);
		LayoutParams paramsBody = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBody.gravity = Gravity.LEFT;
		paramsBody.setMargins(10, 10, 0, 0);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(18);
		textView.setText("商家名称：");
		textView.setTextColor(Color.parseColor("#ff50494a"));

		llBody.addView(textView, paramsBody);
		llBody.addView(merchantNameView, paramsBody);
		mainLayout.addView(llBody);

		this.orderNoView = new TextView(this);
		orderNoView.setGravity(Gravity.LEFT);
		orderNoView.setTextSize(18);
		orderNoView.setTextColor(Color.parseColor("#ff50494a"));

		llBody = new LinearLayout(this);
		llBody.setBackgroundColor(Color.parseColor("#FFFFFF"));
		llBody.setOrientation(LinearLayout.HORIZONTAL);
		llBody.setPadding(0, 10, 0, 0);
		paramsBody = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBody.gravity = Gravity.LEFT;
		paramsBody.setMargins(10, 10, 0, 0);

		textView = new TextView(this);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(18);
		textView.setText("商家单号：");
		textView.setTextColor(Color.parseColor("#ff50494a"));
		llBody.addView(textView, paramsBody);
		llBody.addView(orderNoView, paramsBody);

		mainLayout.addView(llBody);

		this.orderDateView = new TextView(this);
		orderDateView.setGravity(Gravity.LEFT);
		orderDateView.setTextSize(18);
		orderDateView.setTextColor(Color.parseColor("#ff50494a"));

		llBody = new LinearLayout(this);
		llBody.setBackgroundColor(Color.parseColor("#FFFFFF"));
		llBody.setOrientation(LinearLayout.HORIZONTAL);
		llBody.setPadding(0, 10, 0, 0);
		paramsBody = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBody.gravity = Gravity.LEFT;
		paramsBody.setMargins(10, 10, 0, 0);

		textView = new TextView(this);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(18);
		textView.setText("下单时间：");
		textView.setTextColor(Color.parseColor("#ff50494a"));

		llBody.addView(textView, paramsBody);
		llBody.addView(orderDateView, paramsBody);
		mainLayout.addView(llBody);

		TextView tv1 = new TextView(this);
		tv1.setGravity(Gravity.LEFT);
		tv1.setTextSize(18);
		tv1.setTextColor(Color.parseColor("#ff50494a"));
		tv1.setText("订单金额：");
		this.orderAmountView = new TextView(this);
		orderAmountView.setTextSize(18);
		orderAmountView.setId(100002);
		orderAmountView.setTextColor(Color.parseColor("#ff50494a"));

		llBody = new LinearLayout(this);
		llBody.setBackgroundColor(Color.parseColor("#FFFFFF"));
		llBody.setOrientation(LinearLayout.HORIZONTAL);
		llBody.setPadding(0, 10, 0, 0);
		paramsBody = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBody.gravity = Gravity.LEFT;
		paramsBody.setMargins(10, 10, 0, 0);

		llBody.addView(tv1, paramsBody);
		llBody.addView(orderAmountView, paramsBody);
		mainLayout.addView(llBody);

		// 线
		llLine = new LinearLayout(this);
		llLine.setOrientation(LinearLayout.HORIZONTAL);
		paramsLine = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		line = new ImageView(this);
		line.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		llLine.addView(line, paramsLine);
		mainLayout.addView(llLine);

		llBody = new LinearLayout(this);
		llBody.setOrientation(LinearLayout.HORIZONTAL);
		llBody.setPadding(0, 0, 0, 0);
		paramsBody = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (45 * getResources().getDisplayMetrics().density + 0.5f));
		paramsBody.gravity = Gravity.CENTER;
		paramsBody.setMargins(10, 30, 10, 10);

		Button btnReturn = new Button(this);
		btnReturn.setBackgroundColor(Color.parseColor("#258EE5"));
		btnReturn.setTextColor(Color.parseColor("#FFFFFF"));
		btnReturn.setTextSize(18);
		btnReturn.setText("返回商户");

		btnReturn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					view.setBackgroundColor(Color.parseColor("#0170D9"));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					view.setBackgroundColor(Color.parseColor("#258EE5"));

					if (!isEmpty(payStatus))
					{
						if (payStatus.equals("支付成功"))
						{
							finishWithResult("SUCCESS");
						}
						else if (payStatus.equals("支付失败"))
						{
							finishWithResult("FAILED");
						}
					}
				}

				return false;
			}
		});

		llBody.addView(btnReturn, paramsBody);
		mainLayout.addView(llBody);

		this.setContentView(mainLayout);

		this.context = this;

		ExitApplication.getInstance().addActivity(this);

		// 获取上游返回的值

		Intent intent = getIntent();
		if (intent != null)
		{
			payStatus = intent.getStringExtra("payIsSuccess");

			if (payStatus.equals("T"))
			{
				payStatus = "支付成功";
			}
			else
			{
				payStatus = "支付失败";
			}

			merchantName = intent.getStringExtra("merchantname");
			orderNo = intent.getStringExtra("payOrderNo");
			orderDate = intent.getStringExtra("payOrderDate");
			orderAmount = intent.getStringExtra("payOrderAmount");

			activityName = intent.getStringExtra("ActivityName");
			
			statusView.setText(payStatus);
			merchantNameView.setText(merchantName);
			orderNoView.setText(orderNo);
			orderDateView.setText(orderDate);
			orderAmountView.setText(orderAmount);
		}
	}

	@Override
	protected final void finishWithResult(String result)
	{
		 if(activityName!=null)
		 { 
		 
		 try { 
			 Intent intent = new Intent();
			 intent.putExtra("xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + //
							"<welsalia><response><trade_status>" + result + "</trade_status>" + "</response></dinpay>");
			 
			 // 启动调用方指定的返回 activity
			 intent.setComponent(new ComponentName(getPackageName(), activityName));
			 startActivity(intent);
			 
			 this.finish();
			 ExitApplication.getInstance().exit();
		 } catch (Exception e) {
			this.finish();
			ExitApplication.getInstance().exit();
		}
		
		 }
		else{
			this.finish();				
		}	
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// 屏蔽返回键
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
