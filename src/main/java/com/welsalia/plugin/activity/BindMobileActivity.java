/*
 * Shows the screen where the payer enters the mobile number bound to the bank card, then passes it
 * on to WelsaliaPayActivity. onCreate builds the view first, registers with ExitApplication, reads
 * the merchant request XML and routing extras from the launching Intent and parses the XML into
 * merchantOrder, showing a dialog that closes the screen when the XML is missing or malformed. The
 * Next button validates the number on finger release and forwards it together with the received
 * extras, so the next screen sees the same order data. The back arrow finishes this screen.
 */
package com.welsalia.plugin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.bean.OrderRequest;
import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.DrawableUtils;
import com.welsalia.plugin.util.ResponseParser;
import com.welsalia.plugin.util.ValidateUtils;
import com.welsalia.plugin.widget.CleanEditText;

import java.io.ByteArrayInputStream;

/**
 * 绑定手机验证
 * 
 * 
 */
public class BindMobileActivity extends WelsaliaBaseActivity {

	CleanEditText editText;
	Button btnNext;// 下一步
	String mobileNumber;
	String xml;
	public OrderRequest merchantOrder;
	/**
	 * Values from the launching Intent; each stays null when the Intent lacks that key, and the
	 * Next button forwards the extras unchanged.
	 */
	public String orderNo, gateWayId, orderKey,token,merchantname,ActivityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built before the extras are checked, so the screen exists even when a dialog
		// then closes it.
		getlayoutView();
		// Registered with ExitApplication; back() in WelsaliaBaseActivity calls its exit(this) when
		// handing the result to the merchant screen.
		ExitApplication.getInstance().addActivity(this);
		Intent intent = getIntent();

		if (intent != null) {
			xml = intent.getStringExtra("xml");
			gateWayId = intent.getStringExtra("gateway_id");
			orderKey = intent.getStringExtra("orderkey");
			merchantname = intent.getStringExtra("merchantname");
			ActivityName = intent.getStringExtra("ActivityName");
		}

		// A missing xml stops onCreate here; showDialog's OK or cancel then finishes the activity,
		// and merchantOrder stays null.
		if (xml == null) {
			showDialog("商家请求报文不能为空");
			return;
		}
		// getBytes uses the platform default charset, so the parser receives the XML in that
		// encoding.
		ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
		try {
			merchantOrder = ResponseParser.parsePaymentRequest(bais);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure leaves merchantOrder null and shows the same finishing dialog with a
			// format message.
			showDialog("商家请求报文格式有误");
		}
	}

	/**
	 * Builds the whole view tree in code, with no XML layout: a title bar, a prompt line, a
	 * divider, the white number field, another divider and the Next button, stacked in one
	 * vertical LinearLayout that becomes the content view at the end.
	 */
	private final void getlayoutView() {

		int padding = ValidateUtils.dpToPx(this, 30);
		int cardWidth = ValidateUtils.dpToPx(this, 240);
		int cardHeight = ValidateUtils.dpToPx(this, 120);

		// 新建一个垂直布局作为页面基本布局，并采用这个布局为Activity的主布局
		LinearLayout TransRootView = new LinearLayout(this);
		LinearLayout.LayoutParams xParentPlayp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		xParentPlayp.gravity = Gravity.CENTER;

		TransRootView.setLayoutParams(xParentPlayp);
		TransRootView.setOrientation(LinearLayout.VERTICAL);
		TransRootView.setBackgroundColor(Color.parseColor("#f2f2f2"));

		RelativeLayout topLayout1 = new RelativeLayout(this);
		topLayout1.setBackgroundDrawable(DrawableUtils.loadDrawable(
				getResources(), BindMobileActivity.class,
				Drawables.topTitleBgImage));
		// dip2px converts 40 dp to pixels; at density 2.0 the bar is 40*2+0.5 = 80.5, truncated to
		// 80 px.
		LinearLayout.LayoutParams lineFeed = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				dip2px(BindMobileActivity.this, 40));

		topLayout1.setLayoutParams(lineFeed);
		// 左侧返回按钮
		RelativeLayout.LayoutParams layoutleft = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutleft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutleft.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins and paddings given as plain ints here are raw pixels, not dp, so they look
		// smaller on denser screens.
		layoutleft.leftMargin = 10;
		ImageView left = new ImageView(this);
		left.setScaleType(ImageView.ScaleType.CENTER);
		left.setAdjustViewBounds(true);
		left.setPadding(15, 10, 0, 10);
		// clickListener switches on this id, so changing it stops the back arrow from closing the
		// screen.
		left.setId(200001);
		left.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(),
				BindMobileActivity.class, Drawables.backImage));
		left.setOnClickListener(clickListener);
		// 居中的标题文字
		RelativeLayout.LayoutParams layoutinfo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutinfo.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView topInfoTextView2 = new TextView(this);
		topInfoTextView2.setText("订单支付");
		topInfoTextView2.setTextSize(18f);
		topInfoTextView2.setTextColor(Color.parseColor("#FFFFFF"));
		topInfoTextView2.setId(1000002);
		topInfoTextView2.setGravity(Gravity.CENTER);
		// 右侧图片
		RelativeLayout.LayoutParams layoutright = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutright.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutright.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutright.rightMargin = 10;
		ImageView right = new ImageView(this);
		right.setScaleType(ImageView.ScaleType.CENTER);
		right.setAdjustViewBounds(true);
		right.setId(100001);
		right.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(),
				BindMobileActivity.class, Drawables.logoImage));

		topLayout1.addView(left, layoutleft);
		topLayout1.addView(topInfoTextView2, layoutinfo);
		topLayout1.addView(right, layoutright);
		TransRootView.addView(topLayout1);

		LinearLayout.LayoutParams cardLayoutp = new LinearLayout.LayoutParams(
				cardWidth, cardHeight);
		cardLayoutp.topMargin = padding;
		cardLayoutp.bottomMargin = padding;
		cardLayoutp.leftMargin = padding;
		cardLayoutp.rightMargin = padding;
		cardLayoutp.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout topLayou2 = new LinearLayout(this);
		topLayou2.setOrientation(LinearLayout.HORIZONTAL);
		topLayou2.setPadding(0, 10, 0, 10);
		LinearLayout.LayoutParams lineFeed2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lineFeed2.gravity = Gravity.CENTER;
		lineFeed2.setMargins(10, 10, 0, 10);
		TextView top = new TextView(this);
		top.setGravity(Gravity.CENTER);
		top.setTextSize(18);
		top.setTextColor(Color.parseColor("#ff50494a"));
		top.setText("输入银行卡绑定的手机号码");
		topLayou2.addView(top, lineFeed2);
		TransRootView.addView(topLayou2);

		LinearLayout lineLayout1 = new LinearLayout(this);
		lineLayout1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams xplaylp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		ImageView imageview3 = new ImageView(this);
		imageview3.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		lineLayout1.addView(imageview3, xplaylp1);
		TransRootView.addView(lineLayout1);

		LinearLayout lineLayout2 = new LinearLayout(this);
		lineLayout2.setOrientation(LinearLayout.HORIZONTAL);
		lineLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));

		LinearLayout.LayoutParams edittextLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		edittextLp.gravity = Gravity.CENTER;
		edittextLp.setMargins(10, 0, 10, 0);

		editText = new CleanEditText(BindMobileActivity.this);
		editText.showType = false;
		editText.showMobileType = false;
		editText.setGravity(Gravity.CENTER);
		editText.setBackgroundColor(Color.parseColor("#FFFFFF"));
		editText.setTextSize(18);
		editText.setTextColor(Color.parseColor("#ff50494a"));
		editText.setSingleLine();
		// The length filter caps raw input at 11 characters, spaces included, before clearBlank
		// strips them at validation time.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		editText.setInputType(InputType.TYPE_CLASS_PHONE);

		lineLayout2.addView(editText, edittextLp);
		TransRootView.addView(lineLayout2);

		LinearLayout lineLayout3 = new LinearLayout(this);
		lineLayout3.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams xplaylp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		ImageView imageview2 = new ImageView(this);
		imageview2.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		lineLayout3.addView(imageview2, xplaylp3);
		TransRootView.addView(lineLayout3);

		LinearLayout xButtonLayout1 = new LinearLayout(this);
		xButtonLayout1.setOrientation(LinearLayout.HORIZONTAL);
		xButtonLayout1.setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams xButtonLayout1p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				ValidateUtils.dpToPx(this, 45));
		xButtonLayout1p.gravity = Gravity.CENTER;
		xButtonLayout1p.setMargins(10, 30, 10, 10);
		btnNext = new Button(BindMobileActivity.this);
		btnNext.setBackgroundColor(Color.parseColor("#258EE5"));
		btnNext.setTextColor(Color.parseColor("#FFFFFF"));
		btnNext.setTextSize(18);
		btnNext.setText("下一步");
		// Handled as a touch listener rather than a click: ACTION_DOWN darkens the button,
		// ACTION_UP restores its colour and runs the validation and navigation.
		btnNext.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btnNext.setBackgroundColor(Color.parseColor("#0170D9"));

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnNext.setBackgroundColor(Color.parseColor("#258EE5"));

					// Spaces are removed first, so "138 0013" is checked as "1380013"; an empty
					// field or the text "null" gives the empty-number toast, otherwise
					// ValidateUtils.isMobileNumber decides the format.
					mobileNumber = clearBlank(editText.getText().toString());

					if (WelsaliaBaseActivity.isNull(mobileNumber)) {
						showToast("手机号码不能为空");
					} else if (!ValidateUtils.isMobileNumber(mobileNumber)) {
						showToast("手机号码格式不正确");
					} else {
						// 进入支付确认页面
						Intent intent = new Intent(BindMobileActivity.this,
								WelsaliaPayActivity.class);
						// Extra keys mirror those read in onCreate; mobileNumber is the only new
						// one.
						intent.putExtra("mobileNumber", mobileNumber);
						intent.putExtra("xml", xml);
						intent.putExtra("gateway_id", gateWayId);
						intent.putExtra("orderkey", orderKey);
						intent.putExtra("merchantname", merchantname);
						intent.putExtra("ActivityName", ActivityName);
						startActivity(intent);
					}
				}
				// Returning false leaves the event unconsumed, so the Button still gets its normal
				// pressed and click handling.
				return false;
			}
		});
		xButtonLayout1.addView(btnNext, xButtonLayout1p);
		TransRootView.addView(xButtonLayout1);

		setContentView(TransRootView);

	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only id 200001, the back arrow, is handled; it finishes this screen without sending
			// any result.
			switch (v.getId()) {
			case 200001:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
