/*
 * Lists the names of supported banks under two tabs, credit for items flagged "1" and debit for
 * items flagged "0", and returns the tapped bank to its caller. onCreate builds the views before
 * initView, because setAdapterList needs lvBankList to exist. Each tab click refilters list into
 * the shared bankNameList and refreshes the adapter. Rows respond to taps only when the "bankList"
 * preferences hold "0" under "isSelect". A tap sends the bank's name, card type, code and channel
 * back with result code 1 and then finishes.
 */
package com.welsalia.plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.adapter.BankNameAdapter;
import com.welsalia.plugin.bean.BatchOrder;
import com.welsalia.plugin.bean.OrderItem;
import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.DrawableUtils;
import com.welsalia.plugin.util.ValidateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 支持银行卡列表
 *
 */
public class BankCardListActivity extends WelsaliaBaseActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created in getLayoutView; setAdapterList and both tab handlers use it, so getLayoutView must
	 * run before them.
	 */
	ListView lvBankList = null;

	/**
	 * Null until setAdapterList finds at least one name; once it exists, the tab handlers only
	 * call notifyDataSetChanged on it.
	 */
	BankNameAdapter bankAdapter = null;

	List<OrderItem> list = null;

	/**
	 * The OrderItem matched by the last row click; it stays null until a click finds a match.
	 */
	OrderItem welsaliaBankName = null;

	private BatchOrder bankList = null;

	private Context context;
	
	TextView txEsxpire;
	
	TextView txDebit;
	
	/**
	 * True while the credit tab is shown; onItemClick uses it to choose which card flag the
	 * clicked position counts.
	 */
	private boolean isEsxpire = true;
	
	private boolean isDebit = true;
	
	/**
	 * The underline bar under the credit tab; it and layoutBlue02 swap visibility whenever the tab
	 * changes.
	 */
	LinearLayout layoutBlue01;
	
	LinearLayout layoutBlue02;
	
	//选卡标识
	private String isSelect;
	
	/**
	 * The names of the tab being shown, kept in list order; each tab click clears and refills it.
	 */
	List<String> bankNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutView();
		initView();
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {
		if (getIntent() != null) {
			// The "bankNameList" extra holds OrderItems. getCardType() is the card flag and getBankName()
			// the shown bank name. A missing extra leaves list null and the list empty.
			list = (List<OrderItem>) getIntent().getSerializableExtra("bankNameList");
			isSelect = getIntent().getStringExtra("isSelect");
		}
		// This list is created even without the extra, so setAdapterList can always read its size.
		bankNameList = new ArrayList<String>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// The credit tab is shown first, so only items flagged "1" are loaded at start.
				// Each item's getCardType() must be non-null.
				if (list.get(i).getCardType().equals("1")) {
					bankNameList.add(list.get(i).getBankName());
				}
			}
		}
		// Shows the credit names, or leaves the ListView without an adapter when there are none.
		setAdapterList();
	}

	/**
	 * Drops any old adapter reference and builds a new BankNameAdapter over bankNameList only when
	 * it holds at least one name. With no names, bankAdapter ends null and the ListView keeps
	 * whatever adapter it already had.
	 */
	public void setAdapterList() {
		if (bankAdapter == null) {

		} else {
			bankAdapter = null;
		}
		if (bankNameList.size() > 0) {
			bankAdapter = new BankNameAdapter(bankNameList, this);

			lvBankList.setAdapter(bankAdapter);
		}
	}

	/**
	 * Builds the whole screen in code: a title bar, two tab labels, two underline bars, a
	 * one-pixel divider and the bank ListView, then sets it as the content view.
	 */
	private void getLayoutView() {
		int padding = ValidateUtils.dpToPx(this, 30);
		
		int layoutWidth = ValidateUtils.dpToPx(this, 240);
		
		int layoutHeight = ValidateUtils.dpToPx(this, 120);
		
		// 设置主布局
		LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lLayoutParams.gravity = Gravity.CENTER;

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(lLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#f2f2f2"));

		// 注册title Layout
		RelativeLayout bindLayout = new RelativeLayout(this);
		bindLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), BankCardListActivity.class,
				Drawables.topTitleBgImage));

		// 注册处理后退按钮
		LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dip2px(this, 40));
		bindLayout.setLayoutParams(tLayoutParams);
		RelativeLayout.LayoutParams leftImageview = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		leftImageview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftImageview.addRule(RelativeLayout.CENTER_VERTICAL);
		leftImageview.leftMargin = 10;

		ImageView Return = new ImageView(this);
		Return.setScaleType(ImageView.ScaleType.CENTER);
		Return.setAdjustViewBounds(true);
		Return.setPadding(15, 10, 0, 10);
		// clickListener's case 200001 closes the screen when this back button is tapped.
		Return.setId(200001);
		Return.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), BankCardListActivity.class,
				Drawables.backImage));
		Return.setOnClickListener(clickListener);

		// 注册标题
		RelativeLayout.LayoutParams tTextViewParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView title = new TextView(this);
		title.setText("支持银行列表");
		title.setTextSize(18);
		title.setTextColor(Color.parseColor("#FFFFFF"));
		title.setId(1000002);
		title.setGravity(Gravity.CENTER);

		// 注册右边的Logo
		RelativeLayout.LayoutParams tImageParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tImageParams.rightMargin = 10;

		ImageView logo = new ImageView(this);
		logo.setScaleType(ImageView.ScaleType.CENTER);
		logo.setAdjustViewBounds(true);
		logo.setId(100001);
		logo.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), BankCardListActivity.class,
				Drawables.logoImage));

		bindLayout.addView(Return, leftImageview);
		bindLayout.addView(title, tTextViewParams);
		bindLayout.addView(logo, tImageParams);

		layout.addView(bindLayout);

		/**
		 * 注册选项卡布局
		 */
		LinearLayout.LayoutParams lLayoutParams5 = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
		lLayoutParams5.topMargin =  padding;
		lLayoutParams5.bottomMargin = padding;
		lLayoutParams5.leftMargin =  padding;
		lLayoutParams5.rightMargin =  padding;
		lLayoutParams5.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout itemLayout = new LinearLayout(this);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setPadding(0, 10, 0, 10);

		LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iParams.gravity = Gravity.CENTER;
		iParams.setMargins(10, 10, 0, 10);
		// Weight 1 on both labels shares the row's spare width equally between the credit and
		// debit tabs.
		iParams.weight = 1;

		LinearLayout.LayoutParams iParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iParams1.gravity = Gravity.CENTER;
		iParams1.setMargins(10, 10, 0, 10);
		iParams1.weight = 1;
		
		txEsxpire = new TextView(this);
		txEsxpire.setGravity(Gravity.CENTER);
		txEsxpire.setTextSize(18);
		txEsxpire.setTextColor(Color.parseColor("#4EC7F3"));
		txEsxpire.setText("信用卡");
		// clickListener switches on ids 100002 and 100003 to tell the credit tab from the debit
		// tab.
		txEsxpire.setId(100002);
		txEsxpire.setOnClickListener(clickListener);

		txDebit = new TextView(this);
		txDebit.setGravity(Gravity.CENTER);
		txDebit.setTextSize(18);
		txDebit.setTextColor(Color.parseColor("#ff50494a"));
		txDebit.setText("储蓄卡");
		txDebit.setId(100003);
		txDebit.setOnClickListener(clickListener);
		itemLayout.addView(txEsxpire, iParams);
		itemLayout.addView(txDebit, iParams1);
		
		layout.addView(itemLayout);
		
		/*
		 *  注册 选项卡的标示布局
		 */
		LinearLayout.LayoutParams itemIdentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout itemLayout01 = new LinearLayout(this);
		itemLayout01.setOrientation(LinearLayout.HORIZONTAL);
		
		layoutBlue01 = new LinearLayout(this);
		layoutBlue01.setOrientation(LinearLayout.HORIZONTAL);
		layoutBlue01.setLayoutParams(itemIdentLayoutParams);
		layoutBlue01.setBackgroundColor(Color.parseColor("#4EC7F3"));
		
		layoutBlue02 = new LinearLayout(this);
		layoutBlue02.setOrientation(LinearLayout.HORIZONTAL);
		layoutBlue02.setLayoutParams(itemIdentLayoutParams);
		layoutBlue02.setBackgroundColor(Color.parseColor("#4EC7F3"));
		// The debit underline starts hidden because the credit tab is the one shown first.
		layoutBlue02.setVisibility(View.INVISIBLE);
		
		// Each bar has a base width of 50 and weight 1, so the two bars split the row in half;
		// each is 1 pixel tall.
		LinearLayout.LayoutParams identParams = new LinearLayout.LayoutParams(50, 1);
		identParams.weight = 1;
		
		LinearLayout.LayoutParams identParams1 = new LinearLayout.LayoutParams(50, 1);
		identParams1.weight = 1;
		
		itemLayout01.addView(layoutBlue01, identParams);
		itemLayout01.addView(layoutBlue02, identParams1);
		
		layout.addView(itemLayout01);

		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setOrientation(LinearLayout.HORIZONTAL);

		// A full-width, 1-pixel-tall line that divides the tabs from the list.
		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		lineLayout.setId(20001);
		ImageView mLineView = new ImageView(this);
		mLineView.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		lineLayout.addView(mLineView, lineLayoutParams);

		layout.addView(lineLayout);

		LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout backLayout = new LinearLayout(this);
		backLayout.setLayoutParams(backLayoutParams);
		backLayout.setOrientation(LinearLayout.HORIZONTAL);
		backLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), WelsaliaPayActivity.class,
				Drawables.itemClickTrueImage));

		lvBankList = new ListView(this);
		lvBankList.measure(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT);
		lvBankList.setPadding(5, 0, 5, 0);
		// A transparent cache colour hint stops the list from drawing a solid background colour
		// while it scrolls.
		lvBankList.setCacheColorHint(Color.parseColor("#00000000"));

		// Row clicks are wired only when "isSelect" in the "bankList" preferences is "0"; if the
		// key is absent, the default "" leaves rows unclickable.
		String isCanEdit = getSharedPreferences("bankList", MODE_PRIVATE).getString("isSelect", "");
		
		if (isCanEdit.equals("0") && isCanEdit != null) {
			lvBankList.setOnItemClickListener(itemClickListener);
		}
		
		layout.addView(lvBankList);
		setContentView(layout);
	
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SharedPreferences preferences;
			
			switch (view.getId()) {

			// Credit tab: stores "1" under "isCardSwitch", highlights the credit label and bar,
			// dims the debit ones, and then refills bankNameList with the items flagged "1".
			case 100002:
				preferences = getSharedPreferences("bankList", MODE_PRIVATE);
				SharedPreferences.Editor editor1 = preferences.edit();
				editor1.putString("isCardSwitch", "1");
				// commit writes the preference synchronously, before the list is rebuilt.
				editor1.commit();
				isEsxpire = true;
				lvBankList.setVisibility(View.VISIBLE);
				txEsxpire.setTextColor(Color.parseColor("#4EC7F3"));
				layoutBlue01.setVisibility(View.VISIBLE);
				txDebit.setTextColor(Color.parseColor("#ff50494a"));
				layoutBlue02.setVisibility(View.INVISIBLE);
				bankNameList.clear();
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getCardType().equals("1")) {
							bankNameList.add(list.get(i).getBankName());
						}
					}
				}
				// No adapter yet when the credit tab started empty.
				if (bankAdapter == null) {
					setAdapterList();
				} else {
					bankAdapter.notifyDataSetChanged();
				}

				break;
			// Debit tab: mirrors the credit case with the colours swapped and keeps the items
			// flagged "0"; it writes no preference.
			case 100003:
				preferences = getSharedPreferences("bankList", MODE_PRIVATE);
				String switchCardText = preferences.getString("isCardSwitch", "");
				isEsxpire = false;
				lvBankList.setVisibility(View.VISIBLE);
				txEsxpire.setTextColor(Color.parseColor("#ff50494a"));
				layoutBlue01.setVisibility(View.INVISIBLE);
				txDebit.setTextColor(Color.parseColor("#4EC7F3"));
				layoutBlue02.setVisibility(View.VISIBLE);
				bankNameList.clear();
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getCardType().equals("0")) {
							bankNameList.add(list.get(i).getBankName());
						}
					}
				}

				// Likewise, if there is no adapter yet when the debit tab is first shown, one is
				// built here.
				if (bankAdapter == null) {
					setAdapterList();
				} else {
					bankAdapter.notifyDataSetChanged();
				}
				break;

			// The title bar's back button closes the screen without setting a result.
			case 200001:
				finish();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 注册ListItem的点击监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position counts the rows of the tab shown, credit ("1") or debit ("0").
			String shownFlag = isEsxpire ? "1" : "0";
			for (OrderItem item : list) {
				// position-- == 0 tests before it decrements, and && skips the decrement for items
				// of the other flag, so the loop stops at the position-th item of the shown tab.
				// For example, with flags 1,0,1,1 on the credit tab and position 1: the first item
				// sees 1 and position drops to 0, the "0" item is skipped, and the third item sees
				// 0 and is picked.
				if (item.getCardType().equals(shownFlag) && position-- == 0) {
					welsaliaBankName = item;
					break;
				}
			}
			if (welsaliaBankName != null) {
				// All four getters must return non-null here, because toString is called on each
				// of them.
				String bankName = welsaliaBankName.getBankName().toString();
				String cardFlag = welsaliaBankName.getCardType().toString();
				String bankCode = welsaliaBankName.getBankCode().toString();
				String channelId = welsaliaBankName.getChannelId().toString();
				String str;
				// Any flag other than "1" gets the debit label 借记卡, which differs from the tab's
				// own text 储蓄卡.
				if (cardFlag.equals("1")) {
					str = "信用卡";
				}else {
					str = "借记卡";
				}
				Intent intent = new Intent(BankCardListActivity.this, WelsaliaPayActivity.class);
				// nameType is the bank name followed directly by the card label, with no separator
				// between them.
				intent.putExtra("nameType", bankName + str);
				intent.putExtra("cardType", str);
				intent.putExtra("bankCode", bankCode);
				intent.putExtra("channelId", channelId);
				// Result code 1 with this intent is how the caller receives the chosen bank; the
				// intent's target class launches nothing here.
				setResult(1, intent);
				finish();
			}
		}

	};

	/**
	 * Builds a full-size vertical layout on the page's grey background, holding one centred 18 sp
	 * grey TextView with no text, and returns it.
	 */
	private LinearLayout getItemLayout() {
		LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lLayoutParams.gravity = Gravity.CENTER;

		LinearLayout itemlayout = new LinearLayout(this);
		itemlayout.setLayoutParams(lLayoutParams);
		itemlayout.setOrientation(LinearLayout.VERTICAL);
		itemlayout.setBackgroundColor(Color.parseColor("#f2f2f2"));

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setTextColor(Color.parseColor("#ff50494a"));

		itemlayout.addView(text);
		return itemlayout;
	}
}
