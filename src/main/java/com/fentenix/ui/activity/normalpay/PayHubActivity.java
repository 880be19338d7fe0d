/*
 * Runs the recharge-centre checkout screen. It shows the ware name and price, builds the list of
 * payment methods, and offers recharge-card payment, an activity notice, an optional ad overlay
 * and a cancel confirmation. Every onResume goes through refresh, which closes the screen when
 * AppInfo reports abnormal memory and otherwise calls refreshUI. refreshUI reads the current fee
 * from SDKMain, formats it, rebuilds the list through populatePayTypes and decides whether to show
 * the ad. populatePayTypes keeps the recharge-card method out of the list and stores it in
 * mobileCardSchema and hasMobileCardType. A tap on the voucher text reads those two fields to
 * start card payment or to explain why it cannot.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.res.ResUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.RemoteImageView;
import com.fentenix.utils.AppInfo;
import com.fentenix.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayHubActivity extends PayBaseActivity implements OnClickListener{
	
	private static final String CLASS_NAME = PayHubActivity.class.getSimpleName();
	
	LayoutInflater inflater;
	
	PreferencesHelper adPreferences;
	
	RelativeLayout titleLayout;
	TextView wareNameView;
	TextView priceView;
	TextView noticeView;
	ImageView noticeDeleteView;
	LinearLayout noticeLayout;
	LinearLayout payListLayout;
	LinearLayout morePayTypeLayout;
	ScrollView payListScroll;
    ImageView backImage;
    TextView titleView;
    PayTypeListView payTypeListView;
    TextView voucherView;
    TextView totalPriceView;
    private RelativeLayout adLayout; //广告布局
    private RemoteImageView adImage; //广告图片
    private ImageView adCloseView; //关闭广告
    private String adUrl; //广告链接
    /**
     * AD_FIRST_KEY marks whether an ad URL has ever been stored. AD_IMAGE_URL_KEY holds the last
     * ad image URL that was shown.
     */
    private final String AD_FIRST_KEY="key_ad_is_first"; //广告是否是第一次显示的key值
    private final String AD_IMAGE_URL_KEY="key_ad_imageUrl_old"; //广告图片链接的key值
    private View buyCardLine;
    /**
     * Payment methods for the list, without the recharge-card method. The list is cleared and
     * refilled on every populatePayTypes call and handed to PayTypeListView.
     */
    List payTypes = new ArrayList();
    
    /**
     * Order price as an integer in the smallest currency unit; refreshUI shows it divided by 100.
     */
    int price = 0;
    int pendingIndex = 0;
    /**
     * If hasMobileCardType is true while mobileCardSchema is null, the merchant offers recharge
     * cards but the amount is above the largest card value.
     */
    Paytype_Schema mobileCardSchema = null;  // 可用的充值卡支付方式
    boolean hasMobileCardType = false;  // 商家是否开通充值卡支付
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		adPreferences = new PreferencesHelper(this);
		inflater = getLayoutInflater();
		View contentView = inflater.inflate(ResUtils.getLayoutId(this, "ipay_ui_pay_hub_layout_v"), null);
		setContentView(contentView);
		
		findViewById(ResUtils.getId(this, "v_title_bar_aipay")).setOnLongClickListener(new OnLongClickListener() {				

			@Override
            public boolean onLongClick(View v) {				
				v.postDelayed(new Runnable() {
					public void run(){
						
					}
				}, 10);
				return  false;
            }
		});
        backImage = (ImageView)findViewById(ResUtils.getId(this, "iv_left_activity_back"));
        titleView = (TextView)findViewById(ResUtils.getId(this, "tv_left_activity_title"));
        titleLayout = (RelativeLayout)findViewById(ResUtils.getId(this, "rl_left_activity"));
        titleView.setText("充值中心");
        titleLayout.setOnClickListener(this);
		wareNameView = (TextView)contentView.findViewById(ResUtils.getId(this, "tv_wares_name_aipay"));
		priceView = (TextView)contentView.findViewById(ResUtils.getId(this, "tv_price_aipay"));
				
		noticeLayout = (LinearLayout)contentView.findViewById(ResUtils.getId(this, "ll_notice_aipay"));
		payListScroll = (ScrollView)contentView.findViewById(ResUtils.getId(this, "sl_pay_list"));
		payListLayout = (LinearLayout)contentView.findViewById(ResUtils.getId(this, "ll_pay_list"));
		morePayTypeLayout = (LinearLayout)contentView.findViewById(ResUtils.getId(this, "ll_more_paytype"));
		morePayTypeLayout.setOnClickListener(this);
		buyCardLine = contentView.findViewById(ResUtils.getId(this, "buy_card_line"));
		voucherView = (TextView)contentView.findViewById(ResUtils.getId(this, "tv_use_voucher_card"));
		voucherView.setOnClickListener(this);
		totalPriceView = (TextView)contentView.findViewById(ResUtils.getId(this, "tv_price_1"));;
		
		noticeDeleteView = (ImageView)contentView.findViewById(ResUtils.getId(this, "iv_notice_del_aipay"));
		noticeDeleteView.setOnClickListener(this);
		
		noticeView = (TextView)contentView.findViewById(ResUtils.getId(this, "tv_notice_aipay"));
		noticeView.setText(" 购买神州付充值卡支付，折扣多多，优惠多多！");
		noticeView.setOnClickListener(this);
		contentView.findViewById(ResUtils.getId(this, "tv_voucher_server")).setOnClickListener(new OnClickListener() {
			
			@Override
            public void onClick(View v) {
				serviceCenter();
            }
		});
		
		adLayout= (RelativeLayout) contentView.findViewById(ResUtils.getId(this, "remoteImageView_layout"));
		adLayout.setOnClickListener(new OnClickListener() {
			
			@Override
            public void onClick(View v) {
	          // 屏蔽广告界面的点击事件
	          	
            }
		});
		adImage = (RemoteImageView) contentView.findViewById(ResUtils.getId(this, "remoteImageView"));
		adCloseView = (ImageView) contentView.findViewById(ResUtils.getId(this, "remoteImageView_close"));
		adCloseView.setOnClickListener(new OnClickListener() {			
			@Override
            public void onClick(View v) {
				// Closing the ad only hides it for now; refreshUI decides again on each resume.
				adLayout.setVisibility(View.GONE);				
            }
		});
    }
    
	public PayHubActivity getPayHubContext(){
    	return this;
    }
    
    /**
     * Called from onResume, so the memory check and the full UI rebuild run every time the screen
     * comes back to the front.
     */
    @Override
    protected final void refresh() {
		if (AppInfo.isMemoryAbnormal(this)) {
			Logger.log(CLASS_NAME + "=======内存异常==========");
			finish();
		} else {
			refreshUI();
		}
	}
    
    /**
     * 界面刷新方法
     */
    public void refreshUI() {
    	Feeinfo_Schema fee = SDKMain.getInstance().getCurFeeInfo();
    	
    	wareNameView.setText(Cashier.instance().getWaresName());
    	// Example: a price of 1234 divides to 12.34. A price of 500 divides to 5, which
    	// setScale(2) pads to 5.00. Dividing an integer by 100 is exact with at most two decimals,
    	// so setScale needs no rounding mode.
    	price = fee.Price;
    	BigDecimal priceData = new BigDecimal(price);
    	priceData = priceData.divide(new BigDecimal(100));
    	priceData = priceData.setScale(2);
    	
    	String priceString = priceData.toString();
    	priceView.setText(priceString);
    	totalPriceView.setText(priceString+" 元");

    	populatePayTypes(); 
    	
    	//刷新广告
    	adUrl = ADCache.getInstance().getADUri();
    	// The empty default makes the later branch hide the ad when nothing was ever stored. If
    	// the first refresh has a null URL, AD_FIRST_KEY stays true and the first-show branch is
    	// tried again. After that, with A stored, a current URL of A is hidden, while a current
    	// URL of B is shown and stored.
    	String oldAdImageUrl = adPreferences.getString(AD_IMAGE_URL_KEY,"");

		// On the first show, any non-null ad URL is displayed and stored. After that, an ad is
		// shown only when the stored URL is non-empty and differs from a non-null current one.
		if (adPreferences.getBoolean(AD_FIRST_KEY,true)) {
			if (adUrl != null) {
				adImage.setImage(adUrl, adLayout);				
				adPreferences.put(AD_IMAGE_URL_KEY, adUrl);
				adPreferences.put(AD_FIRST_KEY, false);
			}else{
				adLayout.setVisibility(View.GONE);
			}
		} else {
			if(adUrl != null&&!TextUtils.isEmpty(oldAdImageUrl)&&!oldAdImageUrl.equals(adUrl)){
				adImage.setImage(adUrl, adLayout);				
				adPreferences.put(AD_IMAGE_URL_KEY, adUrl);
				adPreferences.put(AD_FIRST_KEY, false);
			}else{
				adLayout.setVisibility(View.GONE);
			}			
		}
    }
    
    /**
     * 充值中心界面布局
     */
    private void populatePayTypes() {
    	// Each call starts from an empty list and resets the card state, so repeated refreshes do
    	// not duplicate rows or keep a stale card schema.
    	payTypes.clear();
    	List list = SDKMain.getInstance().getmFilterPayType();
 
    	morePayTypeLayout.setVisibility(View.GONE);
    	hasMobileCardType = false;
    	mobileCardSchema = null;
    	for (Object object : list) {
	    	Paytype_Schema schema = (Paytype_Schema)object;
	    	// 该支付方式的最终支付金额
	    	int finalPay = Cashier.instance().getFinalPay(schema);
	    	// The recharge-card method never enters payTypes; in this screen, it is reached only
	    	// through the voucher text.
	    	if (schema.PayType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {
	    		hasMobileCardType = true;
	    		// 价格不超过充值卡的最大面额时，才可使用充值卡支付
	            if(Cashier.instance().getMobileCardConfig() != null
	            		&& Cashier.instance().getMobileCardConfig().getAllCardList() != null
	            		&& Cashier.instance().getMobileCardConfig().getAllCardList().size() > 0
	            		&& Cashier.instance().getMobileCardConfig().getAllCardMaxFee() >= finalPay ){ //面额>=商品价格
		    		mobileCardSchema = schema;
	            }else {
	            	mobileCardSchema = null;
	    		}
	    	}else{
	    		payTypes.add(schema);
	    	}
	    	Log.e("ll_more_paytype=====>>",schema.PayTypeDesc);
    	}
  	
		// A new list object replaces the old one on each call, built on the shared payTypes list
		// and the current price used for discount text.
		payTypeListView = new PayTypeListView(this,payTypes,price);
		payListLayout.removeAllViews();
		payListLayout.addView(payTypeListView.initLayout());    	
        
    }
    @Override
	public void onClick(View v) {
		int id = v.getId();
		//后退
		if(id == ResUtils.getId(this, "rl_left_activity")) {
			showGiveUpDialog();
			
		}
		//关闭公告
		else if (id  == ResUtils.getId(this, "iv_notice_del_aipay")) {
			noticeLayout.setVisibility(View.GONE);
			
		}
		//活动公告
		else if (id == ResUtils.getId(this, "tv_notice_aipay")) {
			Activity_Schema schema = null;
			// Only the first activity is used, and only when its Url is non-empty.
			if(Cashier.instance().getActivityList().size() > 0 && !TextUtils.isEmpty(((Activity_Schema) Cashier.instance().getActivityList().get(0)).Url)){
				schema = (Activity_Schema) Cashier.instance().getActivityList().get(0);
			}
			if(schema != null && !"".equals(schema.Url)) {
				String url = schema.Url;
				if (url.startsWith("http://") || url.startsWith("https://")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://" + url));
					startActivity(intent);
				}
			}
		}
		else if (id == ResUtils.getId(this, "ll_more_paytype")) {			
			morePayTypesShown = true;
			populatePayTypes();   
		}
		//点击使用充值卡	
		else if (id == ResUtils.getId(this, "tv_use_voucher_card")) {
			// 支付金额<=充值卡最高可支付金额直接跳转
			if (mobileCardSchema != null) {
				// 跳转到充值卡支付
				SDKMain.getInstance().startPay(SDKMain.getInstance()
						.bulidPayInfo(mobileCardSchema), this);
			} else {
				// 没有可用的充值卡支付方式时提示用户
				if (hasMobileCardType) {
					// The two toasts tell apart two cases: the merchant offers cards but the
					// amount is above the largest card value, or the merchant offers no cards at
					// all.
					showToastAtCenter("支付金额超出最大面额，请购卡支付");
				} else {
					showToastAtCenter("商家未开通充值卡支付");
				}
			}
		}
	}    
    
    boolean morePayTypesShown = false;
    
    /**
     * 取消支付提示
     */
    private void showGiveUpDialog() {
    	new CommonDialog.Builder(this)
    	.setCancelable(true)
    	.setTitle("提  示")
    	.setMessage("确认放弃购买商品？")
    	.setMessageCenter(true)
    	.setNegativeButton("取  消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				dialog.cancel();				
			}
		})
		.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				// Confirming reports PAY_CANCEL to the registered callback first and then closes
				// the pay screens; the cancel button only dismisses the dialog.
				CallbackUtil.getCallback().onPayResult(FenteNix.PAY_CANCEL, "", "取消支付");
				finishFullPyaHub();				
			}
		}).show();
	}
    
	@Override
	public void onBackPressed() {
		// Back is ignored while the ad overlay is visible and otherwise asks for confirmation.
		// super is not called, so back never closes the screen directly.
		if(!adLayout.isShown()){
			showGiveUpDialog();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here means that coming back from a payment screen recomputes the price, the
		// methods and the ad.
		refresh();
	}
}
