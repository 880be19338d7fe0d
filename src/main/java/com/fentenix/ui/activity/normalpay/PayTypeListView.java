/*
 * Builds the vertical list of payment methods for the checkout screen and starts a payment when a
 * row is tapped. The constructor takes the method list and the order total, and reads three
 * description tables from ViewInfoCache. initLayout wraps a MyListView in a LinearLayout and
 * attaches the inner adapter. The adapter fills each row with an icon, a name, an offline
 * recommendation, discount text and a message. A row tap is accepted only while SDKMain.isClick is
 * true; it is then logged through EventTracker and passed to SDKMain.startPay. The list measures
 * itself at full height, so every row is laid out at once instead of scrolling inside the list.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.res.ResUtils;
import com.fentenix.utils.EventTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayTypeListView implements AdapterView.OnItemClickListener{
	
	private Context context;
	/**
	 * payTypeDescs is keyed by the pay type as a String, while offlineDescs is keyed by the pay
	 * type value itself, matching the lookups in getView.
	 */
	private Map payTypeDescs;
	private Map offlineDescs;
	private ArrayList offlineRecommends;
	/**
	 * Order total in the smallest currency unit; it is used only for the discount amount.
	 */
	int totalFee;
	/**
	 * This is the same list object the caller passed in, not a copy, so later changes to it show
	 * up in getCount and in row lookups.
	 */
	List payTypes;
	
	public PayTypeListView(Context context, List beans, int totalFee) {
		this.context = context;
		this.payTypes = beans;
		this.totalFee = totalFee;
		offlineRecommends = ViewInfoCache.getInstance().getOffRecs();
		offlineDescs = ViewInfoCache.getInstance().getOffDesc();
		payTypeDescs = ViewInfoCache.getInstance().getPtypeDesc();
	}
	
    public void setListBeans(List beans){
    	payTypes = beans;
    } 
    
    public List getListBeans(){
    	return payTypes;
    } 
    
    /**
     * 根据PayType获得相应图标
     * @param payType 支付方式
     * @return 图标资源id
     */
    private int payTypeIcon(int payType){
    	if(payType == Paytype_Schema.PAY_ACCOUNT_ALIPAY){
    		return ResUtils.getDrawableId(context, "ipay_icon_paytype_alipay");
    	} else if (payType == Paytype_Schema.PAY_ACCOUNT_TENPAY){
    		return ResUtils.getDrawableId(context, "ipay_icon_paytype_tenpay");
    	} else if(payType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {
    		return ResUtils.getDrawableId(context, "ipay_icon_paytype_phonecard"); //充值卡支付
    	} else if (payType == Paytype_Schema.PAY_ACCOUNT_UPPAY){
    		return ResUtils.getDrawableId(context, "ipay_icon_paytype_unionpay");
    	} else if(payType == Paytype_Schema.PAY_ACCOUNT_MOBILE || payType == Paytype_Schema.PAY_ACCOUNT_TELCOM || payType == Paytype_Schema.PAY_ACCOUNT_UNICOM) {
    		return ResUtils.getDrawableId(context, "ipay_icon_paytype_phonebalance"); //手机话费支付
    	} else if(payType == Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY) {
    		return ResUtils.getDrawableId(context, "ipay_icon_paytype_weixin"); //微信支付
    	} else{
    		return ResUtils.getDrawableId(context, "ipay_icon_aibei");
    	}
    }
	
	/**
	 * The adapter reads payTypes, totalFee and the description tables from the enclosing
	 * PayTypeListView.
	 */
	public class PayTypeListAdapter extends BaseAdapter{

		private Context context = null;
		LayoutInflater inflater = null;
		public PayTypeListAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(this.context); 
		}

		@Override
		public int getCount() {
			return payTypes.size();
		}

		/**
		 * getItem and getItemId return placeholders; rows and clicks look up payTypes by position
		 * directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;	
			// A row is inflated only when there is no recycled view. A recycled row reuses the
			// ViewHolder in its tag, so every view below must be set or hidden on each call, or
			// the previous row's values would remain.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(ResUtils.getLayoutId(context, "ipay_ui_pay_type_item"),parent, false);
				holder.topLayout = (LinearLayout)view.findViewById(ResUtils.getId(context, "ll_pay_type_item_top"));
				holder.bottomLayout = (LinearLayout)view.findViewById(ResUtils.getId(context, "ll_pay_type_item_bottom"));
				holder.iconView = (ImageView)view.findViewById(ResUtils.getId(context, "iv_pay_type_icon"));
				holder.nameView = (TextView)view.findViewById(ResUtils.getId(context, "tv_pay_type_name"));
				holder.recommendView = (TextView)view.findViewById(ResUtils.getId(context, "tv_pay_type_recommend"));
				holder.discountView = (TextView)view.findViewById(ResUtils.getId(context, "tv_pay_type_discount"));
				holder.messageView = (TextView)view.findViewById(ResUtils.getId(context, "tv_pay_type_msg"));
				holder.chargeButton = (TextView) view.findViewById(ResUtils.getId(context, "btn_charge"));
				view.setTag(holder);
			}
			else{
				holder = (ViewHolder)view.getTag();
			}
			
			Paytype_Schema schema = (Paytype_Schema)payTypes.get(position);
			holder.iconView.setBackgroundResource(payTypeIcon(schema.PayType));
			holder.nameView.setText(schema.PayTypeDesc);
			
			if(offlineDescs.containsKey(schema.PayType)){
				String offlineDesc = (String)offlineDescs.get(schema.PayType);
				if(!TextUtils.isEmpty(offlineDesc)){
					holder.recommendView.setVisibility(View.VISIBLE);
					holder.recommendView.setText(offlineDesc);
				}else{
					holder.recommendView.setVisibility(View.GONE);
				}
			}else{
				holder.recommendView.setVisibility(View.GONE);
			}
			// Discount is the percentage still paid. Example: a Discount of 80 on a total of 1000
			// gives (100 - 80) * 1000 / 100 = 200, shown as 立减2.00元. Integer division drops
			// fractions, and a result of 0 hides the label. A Discount of 0, or of 100 or more,
			// shows nothing.
			if (schema.Discount > 0 && schema.Discount < 100) {
				int fee = (100 - schema.Discount) * totalFee / 100;
				if (fee > 0) {
					BigDecimal feeData = new BigDecimal(fee);
					feeData = feeData.divide(new BigDecimal(100));
					feeData = feeData.setScale(2);
					String feeString = feeData.toString();
					holder.discountView.setText("立减" + feeString + "元");
					holder.discountView.setVisibility(View.VISIBLE);
				} else
					holder.discountView.setVisibility(View.GONE);
			} else
				holder.discountView.setVisibility(View.GONE);	
			
			//设置充值和消息显示设置
			holder.chargeButton.setVisibility(View.GONE);
			
			// A null table, a missing key or an empty string hides the message.
			if(payTypeDescs != null){
				String msg = (String)payTypeDescs.get(String.valueOf(schema.PayType));
				if(msg!=null && !"".equals(msg)){
					holder.messageView.setText(msg);
					holder.messageView.setVisibility(View.VISIBLE);
				}else{
					holder.messageView.setVisibility(View.GONE);
				}
			}else{
				holder.messageView.setVisibility(View.GONE);
			}

			return view;
		}
	}
	
	final class ViewHolder{
		LinearLayout topLayout;
		LinearLayout bottomLayout;
		ImageView iconView;
		TextView recommendView;
		TextView nameView;
		TextView discountView;
		TextView messageView;
		TextView chargeButton;
	}
	
	public LinearLayout initLayout() {
		LinearLayout listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		MyListView listView = new MyListView(context, null);
		//取消列表项之间的间隔
		listView.setDividerHeight(0);
		// The adapter reads payTypes from this object, and this object also handles the item
		// clicks.
		listView.setAdapter(new PayTypeListAdapter(context));
		listView.setOnItemClickListener(this);
		listLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return listLayout;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// The flag is cleared at once, so further taps are ignored until it is set true again.
		if (SDKMain.isClick) {
			SDKMain.isClick = false;
			
			Paytype_Schema schema = (Paytype_Schema)payTypes.get(position);	
			int payType = schema.PayType;

			// Records one analytics event for each known pay type; other types start payment
			// without an event.
			switch (payType) {
				case Paytype_Schema.PAY_ACCOUNT_TENPAY:
					EventTracker.onEvent("cashier_click_tenpay",null);
					break;
				case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
					EventTracker.onEvent("cashier_click_alipay",null);
					break;
				case Paytype_Schema.PAY_ACCOUNT_UPPAY:
					EventTracker.onEvent("cashier_click_cupay",null);
					break;
				case Paytype_Schema.PAY_ACCOUNT_MOBILE:
					EventTracker.onEvent("cashier_click_10086sms",null);
					break;
				case Paytype_Schema.PAY_ACCOUNT_UNICOM:
					EventTracker.onEvent("cashier_click_10010sms",null);
					break;
				case Paytype_Schema.PAY_ACCOUNT_TELCOM:
					EventTracker.onEvent("cashier_click_10000sms",null);
					break;
				case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
					EventTracker.onEvent("cashier_pay_wechatpay",null);
					break;
				case Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU:
					EventTracker.onEvent("cashier_click_mobilecardspay",null);
					break;
	
				default:
					break;
			}
			
			// The context given to the constructor must be a PayHubActivity, because it is cast
			// here to start the payment.
			SDKMain.getInstance().startPay(SDKMain.getInstance().bulidPayInfo(schema),(PayHubActivity) context);	
		}		
	}
	
	public class MyListView extends ListView{

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			// Integer.MAX_VALUE >> 2 fits within a MeasureSpec's 30 size bits, since the top two
			// bits hold the mode. AT_MOST with this size ignores the parent's height limit, so the
			// list measures every row at full height.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
	
	public class MyGridView extends GridView{

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			// Same full-height measuring as MyListView, applied to a grid.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
