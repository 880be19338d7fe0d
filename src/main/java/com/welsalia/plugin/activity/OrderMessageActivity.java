/*
 * Builds an order-summary screen entirely in code, showing merchant name, order number, order time
 * and amount, and opens BindMobileActivity when the pay button is released over it. onCreate must
 * run getlayoutView before getOrderMsg, because getOrderMsg writes parsed values into text views
 * that only getlayoutView creates. The intent extras are kept in fields and passed unchanged to
 * the next screen, except the token, which goes into the shared AppConfig.token. Leaving through
 * the title-bar arrow or the device back key asks for confirmation, then calls back with "UNPAY".
 */
package com.welsalia.plugin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.bean.OrderRequest;
import com.welsalia.plugin.bean.PaymentRequest;
import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.DrawableUtils;
import com.welsalia.plugin.util.ResponseParser;
import com.welsalia.plugin.widget.WelsaliaFrameDialog;

import java.io.ByteArrayInputStream;

public class OrderMessageActivity extends WelsaliaBaseActivity{
	/**
	 * Value views filled by getOrderMsg; they are null until getlayoutView has run, so any earlier
	 * setText would throw.
	 */
	private TextView tvMerchantName,txtOrderNo,txtOrderDate,txtAmount;
	private String orderNo,orderDate,orderAmount;
	
	/**
	 * Raw merchant request text from the intent; it is parsed in getOrderMsg and forwarded
	 * unchanged to BindMobileActivity.
	 */
	String xml;
	/**
	 * Static, so every instance shares it and each getOrderMsg call overwrites the value the
	 * back-confirmation handlers pass to back.
	 */
	public static	String ActivityName;
	String gateWayId, orderKey, merchantname;
	private WelsaliaFrameDialog promptDialog;

	/**
	 * Set only when parsing succeeds; it stays null when the xml extra is missing or parsing
	 * throws.
	 */
	public OrderRequest merchantOrder;// 商家请求报文
	private PaymentRequest channelModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the views first; reversing these two calls would make getOrderMsg call setText on
		// null fields.
		getlayoutView();
		getOrderMsg();
		ExitApplication.getInstance().addActivity(this);
		
	}
	/**
	 *  获取从上一个Activity传过来的值：
	 *  xml、gateway_id、orderkey、merchantname、token、ActivityName
	 */
	private void getOrderMsg() {
		Intent intent = this.getIntent();
		
		// With no intent, all fields stay null, so the xml check below reports the missing
		// request.
		if (intent != null) {
			xml = intent.getStringExtra("xml");

			gateWayId = intent.getStringExtra("gateway_id");
			orderKey = intent.getStringExtra("orderkey");
			merchantname = intent.getStringExtra("merchantname");
			// The token is stored globally, not in a field, and it is the only extra this screen
			// does not forward in its own intent.
			AppConfig.token = intent.getStringExtra("token");
			ActivityName=intent.getStringExtra("ActivityName");
			
		}
		// A missing request shows a prompt and returns, leaving the four value views at their
		// empty initial text.
		if (xml == null) {

			showDialog("商家请求报文不能为空");
			return;
		}
		// getBytes() uses the platform default charset, so the parser sees the text in that
		// encoding.
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
		try {
			// Any parse exception is caught; it shows a different prompt from the missing-xml case
			// and also stops before touching the views.
			merchantOrder = ResponseParser.parsePaymentRequest(in);// 商家报文解析
			
		} catch (Exception e) {
			e.printStackTrace();
			showDialog("商家请求报文格式有误");
			return;
		}

		// If the parser returns null without throwing, the views stay blank and no prompt appears.
		if (merchantOrder != null)
		{
			orderAmount =merchantOrder.getOrderAmount();
			txtAmount.setText(orderAmount);
			orderNo=merchantOrder.getOrderNo();
			txtOrderNo.setText(orderNo);
			orderDate=merchantOrder.getOrderTime();
			txtOrderDate.setText(orderDate);
			// The merchant name comes from the intent extra, not from the parsed order, so it can
			// differ from the request content.
			tvMerchantName.setText(merchantname);
 	
		}
	}
	
	
	/**
	 * 包装activity布局view
	 */
	@SuppressWarnings("deprecation")
	private final void getlayoutView() {
		int padding = dip2px(this, 30);
		int layoutWidth = dip2px(this, 240);
		int layoutHeight = dip2px(this, 120);
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linearParams.gravity = Gravity.CENTER;
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setLayoutParams(linearParams);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(Color.parseColor( "#f2f2f2"));
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		Drawable backgroudDrawable = DrawableUtils.loadDrawable(
				getResources(), OrderMessageActivity.class, Drawables.topTitleBgImage);
		
		// setBackgroundDrawable is deprecated, which is why this method suppresses deprecation
		// warnings.
		relativeLayout.setBackgroundDrawable(backgroudDrawable);
		relativeLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(this, 40)));
		// 标题栏：返回键、标题和logo
		
		// 返回箭头img
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins and padding set as plain ints here and below are raw pixels, not dp, so they
		// look smaller on denser screens.
		rlp1.leftMargin=10;
		ImageView backImageView = new ImageView(this);
		backImageView.setScaleType(ScaleType.CENTER);
		backImageView.setAdjustViewBounds(true);
		backImageView.setPadding(15, 10, 0, 10);
		// clickListener switches on this id, so the two values must change together.
		backImageView.setId(200001);
		Drawable backgroudDrawable1 = DrawableUtils.loadDrawable(
				getResources(), OrderMessageActivity.class, Drawables.backImage);
		backImageView.setBackgroundDrawable(backgroudDrawable1);
		// Only the back arrow uses clickListener; the pay button reacts to raw touch events
		// instead.
		backImageView.setOnClickListener(clickListener);
		
		 
		
		// "订单信息"标题文本
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp3.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp3.rightMargin=10;
		
		TextView orderTxt = new TextView(this);
		orderTxt.setText("订单信息");
		orderTxt.setTextSize(18);
		orderTxt.setTextColor(Color
				.parseColor("#FFFFFF"));
		orderTxt.setId(1000002);
		orderTxt.setGravity(Gravity.CENTER);
		
		

		ImageView LogoImageView = new ImageView(this);
		LogoImageView.setScaleType(ScaleType.CENTER);
		LogoImageView.setAdjustViewBounds(true);
		LogoImageView.setId(100001);
		Drawable logoDrawable = DrawableUtils.loadDrawable(
				getResources(), OrderMessageActivity.class, Drawables.logoImage);

		LogoImageView.setBackgroundDrawable(logoDrawable);

		relativeLayout.addView(backImageView, rlp1);
		relativeLayout.addView(orderTxt, rlp2);
		// The three title-bar children use rlp1, rlp2 and rlp3: arrow pinned left, title centred,
		// logo pinned right, each vertically centred.
		relativeLayout.addView(LogoImageView, rlp3);
   
	
		mainLinearLayout.addView(relativeLayout);
		LayoutParams viewlp = new LayoutParams(layoutWidth,
				layoutHeight);
		viewlp.topMargin = padding;
		viewlp.bottomMargin = padding;
		viewlp.leftMargin = padding;
		viewlp.rightMargin = padding;
		viewlp.gravity = Gravity.CENTER_HORIZONTAL;
		
        //商家名
		LinearLayout msgLayout = new LinearLayout(this);
		msgLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		msgLayout.setOrientation(LinearLayout.HORIZONTAL);
		msgLayout.setPadding(0, 10, 0, 0);

		// The label and the value in a row share this one LayoutParams object, so both get the
		// same 10 px left and top margins.
		LayoutParams lp2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.LEFT;
		lp2.setMargins(10, 10, 0, 0);

		TextView msgTextView = new TextView(this);
		msgTextView.setGravity(Gravity.LEFT);
		msgTextView.setTextSize(18);
		msgTextView.setText("商家名称：");
		msgTextView.setTextColor(Color
				.parseColor("#ff50494a"));

		tvMerchantName = new TextView(this);
		tvMerchantName.setGravity(Gravity.LEFT);
		tvMerchantName.setTextSize(18);
		tvMerchantName.setText("");
		tvMerchantName.setTextColor(Color
				.parseColor("#ff50494a"));
		
		msgLayout.addView(msgTextView, lp2);
		// Each row is a white horizontal layout with a fixed label followed by the value view
		// getOrderMsg fills.
		msgLayout.addView(tvMerchantName, lp2);
		mainLinearLayout.addView(msgLayout);
 	
		//商家单号
		LinearLayout orderNoLayout = new LinearLayout(this);
		orderNoLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		orderNoLayout.setOrientation(LinearLayout.HORIZONTAL);
		orderNoLayout.setPadding(0, 10, 0, 0);

		LayoutParams lp7 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp7.gravity = Gravity.LEFT;
		lp7.setMargins(10, 10, 0, 0);

		TextView orderNoTextView = new TextView(this);
		orderNoTextView.setGravity(Gravity.LEFT);
		orderNoTextView.setTextSize(18);
		orderNoTextView.setText("商家单号：");
		orderNoTextView.setTextColor(Color
				.parseColor("#ff50494a"));

		txtOrderNo = new TextView(this);
		txtOrderNo.setGravity(Gravity.LEFT);
		txtOrderNo.setTextSize(18);
		txtOrderNo.setText("");
		txtOrderNo.setTextColor(Color
				.parseColor("#ff50494a"));
		
		orderNoLayout.addView(orderNoTextView, lp7);
		orderNoLayout.addView(txtOrderNo, lp7);
		mainLinearLayout.addView(orderNoLayout);
		
		//下单时间
		LinearLayout orderDateLayout = new LinearLayout(this);
		orderDateLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		orderDateLayout.setOrientation(LinearLayout.HORIZONTAL);
		orderDateLayout.setPadding(0, 10, 0, 0);

		LayoutParams lp8 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp8.gravity = Gravity.LEFT;
		lp8.setMargins(10, 10, 0, 0);

		TextView orderDateTextView = new TextView(this);
		orderDateTextView.setGravity(Gravity.LEFT);
		orderDateTextView.setTextSize(18);
		orderDateTextView.setText("下单时间：");
		orderDateTextView.setTextColor(Color
				.parseColor("#ff50494a"));

		txtOrderDate = new TextView(this);
		txtOrderDate.setGravity(Gravity.LEFT);
		txtOrderDate.setTextSize(18);
		txtOrderDate.setText("");
		txtOrderDate.setTextColor(Color
				.parseColor("#ff50494a"));
		
		orderDateLayout.addView(orderDateTextView, lp8);
		orderDateLayout.addView(txtOrderDate, lp8);
		mainLinearLayout.addView(orderDateLayout);
		
		
		//金额
		
		LinearLayout amountLayout = new LinearLayout(this);
		amountLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		amountLayout.setOrientation(LinearLayout.HORIZONTAL);
		amountLayout.setPadding(0, 10, 0, 0);

		LayoutParams lp9 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp9.gravity = Gravity.LEFT;
		lp9.setMargins(10, 10, 0, 0);

		TextView channelTxt = new TextView(this);
		channelTxt.setGravity(Gravity.LEFT);
		channelTxt.setTextSize(18);
		channelTxt.setTextColor(Color
				.parseColor("#ff50494a"));
		channelTxt.setText("订单金额：");
		

		txtAmount = new TextView(this);
		txtAmount.setTextSize(18);
		txtAmount.setText("");
		txtAmount.setId(100002);
		txtAmount.setTextColor(Color
				.parseColor("#ff50494a"));
		amountLayout.addView(channelTxt, lp9);
		amountLayout.addView(txtAmount, lp9);
		mainLinearLayout.addView(amountLayout);

		// 分隔线
		LinearLayout separatedlinLayout = new LinearLayout(this);
		separatedlinLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A full-width, 1 px tall grey image acts as the divider between the amount row and the
		// pay button.
		LayoutParams lpsep = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		ImageView img_sep = new ImageView(this);
		img_sep.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		separatedlinLayout.addView(img_sep,lpsep);
		mainLinearLayout.addView(separatedlinLayout);

	// 立即支付
		LinearLayout commtView = new LinearLayout(this);
		commtView.setOrientation(LinearLayout.HORIZONTAL);
		commtView.setPadding(0, 0, 0, 0);

		LayoutParams lps = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				dip2px(this, 45));
		lps.gravity = Gravity.CENTER;
		// The button fills the width less 10 px each side, 45 dp tall, with 30 px above it.
		lps.setMargins(10, 30, 10, 10);

		// 立即支付按钮
		Button btn_PayImmediately = new Button(this);
		btn_PayImmediately.setBackgroundColor(Color.parseColor("#258EE5"));
		btn_PayImmediately.setTextColor(Color.parseColor("#FFFFFF"));
		btn_PayImmediately.setTextSize(18);
		btn_PayImmediately.setText("立即支付");
		// Pressed colour and navigation are handled here by hand; returning false leaves the event
		// unconsumed, so the Button still runs its own touch handling.
		btn_PayImmediately.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN darkens the background as press feedback; ACTION_UP below restores
				// the normal colour.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#0170D9"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// ACTION_UP restores the colour, and opens BindMobileActivity only while the
					// finger is still over the button.
					v.setBackgroundColor(Color.parseColor("#258EE5"));
					if (event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()) {
						return false;
					}
					// 进入绑定手机页面
					Intent intent = new Intent(OrderMessageActivity.this,BindMobileActivity.class);
					// Forwards the same extras this screen received, except the token, which the
					// next screen can only get through AppConfig.token.
					intent.putExtra("gateway_id", gateWayId);
					intent.putExtra("xml", xml);
					intent.putExtra("orderkey", orderKey);
					intent.putExtra("merchantname", merchantname);
					intent.putExtra("ActivityName", ActivityName);
					// This activity is not finished, so returning from BindMobileActivity shows
					// this summary again.
					startActivity(intent);
					
				}
				return false;
			}
		});
		
		commtView.addView(btn_PayImmediately, lps);
		mainLinearLayout.addView(commtView);
		setContentView(mainLinearLayout);
		
	}
 	
	/**
	 * 点击事件方法
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(android.view.View v) {
			// Only the back arrow's id is handled; clicks from any other view fall through with no
			// effect.
			switch (v.getId()) {
			case 200001:
				new AlertDialog.Builder(OrderMessageActivity.this)
				.setTitle("系统提示").setMessage("确定要放弃本次交易吗？")
				.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Passes the "UNPAY" status and the caller name received in the intent to
						// back from the base class.
						back("UNPAY",ActivityName); 
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
                    // Cancel does nothing beyond the default dismissal of the dialog, so the user
                    // stays on this screen.
                    @Override
					public void onClick(DialogInterface dialog, int which) {
						}}).show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击“手机返回键”响应事件
		// The back key shows the same confirmation as the title-bar arrow instead of closing the
		// activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setTitle("系统提示").setMessage("确定要放弃本次交易吗？")
			.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				back("UNPAY",ActivityName); 
				
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
               @Override
			public void onClick(DialogInterface dialog, int which) {
               
				}}).show();
			// Returning true consumes the key, so the default back behaviour never runs; the
			// activity closes only through back after "放弃".
			return true;
		}

		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
