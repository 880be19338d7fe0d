/*
 * Shows a merchant order parsed from an XML intent extra and runs a card payment through four
 * kinds of server call: a signing query on entry, an SMS code request or resend, a bank-list
 * lookup and the final pay call. Each call runs on its own single-thread executor. Results come
 * back through a Handler whose message code selects a judge method. That method checks a signature
 * over the status plus certain response fields with CommUtils.verify, and stores the token it got
 * into the shared AppConfig.token. The whole screen is built in code by getlayoutView, and the ids
 * set there must match the cases in clickListener. Order matters: merchantOrder must be parsed
 * before any source builder runs, and the resend and pay builders read welsaliaMobileMsgModel, so
 * a first SMS response must already exist.
 */
package com.welsalia.plugin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsalia.plugin.bean.BatchOrder;
import com.welsalia.plugin.bean.OrderItem;
import com.welsalia.plugin.bean.PaymentRequest;
import com.welsalia.plugin.bean.OrderRequest;
import com.welsalia.plugin.bean.AccountInfo;
import com.welsalia.plugin.bean.SignedData;
import com.welsalia.plugin.bean.ItemBatch;
import com.welsalia.plugin.bean.Config;
import com.welsalia.plugin.bean.ItemOption;
import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.CommUtils;
import com.welsalia.plugin.util.DrawableUtils;
import com.welsalia.plugin.util.ParamValidator;
import com.welsalia.plugin.util.ResponseParser;
import com.welsalia.plugin.util.ValidateUtils;
import com.welsalia.plugin.widget.CleanEditText;
import com.welsalia.plugin.widget.WelsaliaFrameDialog;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps all payment state in instance fields that the listeners, judge methods and source builders
 * share. No method takes the flow state as a parameter, so the order in which these methods run
 * decides which values they see.
 */
public class WelsaliaPayActivity extends WelsaliaBaseActivity{
    /**
     * Set by judgeMobileSign to true only when the signing result lists a card whose last entry
     * has both a bank code and an account id. It decides whether tapping the card row opens the
     * bound-card popup or fetches the bank list. It also decides whether the submit touch skips
     * the full card-field check in isValidation.
     */
    boolean Bind;
    /**
     * Message codes the handler switches on. Each SUCCESS/ERROR pair goes to the same judge
     * method, which works out the outcome from the model field it reads, not from which code
     * arrived. The values only need to differ from each other.
     */
    static final int SUCCESS = 1;
    
    static final int ERROR = 0;
    
    static final int MOBILEMSGFIRST_SUCCESS = 100;
    
    static final int MOBILEMSGFIRST_ERROR = 101;
    
    static final int MOBILEMSGFIRSTREPEAT_SUCCESS = 102;
    
    static final int MOBILEMSGFIRSTREPEAT_ERROR = 103;
    
    static final int PAY_SUCCESS = 1000;
    
    static final int PAY_ERROR = 10001;
    
    static final int BANK_LIST_SUCCESS = 10002;
    
    static final int BANK_LIST_ERROR = 10003;
    
    private TextView tvBankList;
    
    private TextView txMerchantName;
    
    private TextView txOrderNo;
    
    private TextView txOrderDateDes;
    
    private TextView txOrderAmount;
    
    /**
     * The four order values are copied from merchantOrder in onCreate and shown in the header
     * rows.
     */
    private String merchantName;
    
    private String orderNo;
    
    private String orderDate;
    
    private String orderAmount;
    
    /**
     * Filled from payMsg in judgePayResult only after a verified success, and forwarded as extras
     * to PayResultActivity.
     */
    private String payMerchantName;

    private String payOrderNo;
    
    private String payOrderDate;
    
    private String payOrderAmount;
    //支付成功返回数据
    private String payIsSuccess;
    
    private LinearLayout llySelectBank;
    
    private Button btnSurePay;
    
    TextView txGetValidateCode;
    
    TextView txCardName;
    
    private TextView txBankType;
    
    TextView txSelect;
    
    com.welsalia.plugin.activity.TimeCount time;
    
    /**
     * Raw request text from the "xml" intent extra. If it is null, onCreate shows a message and
     * stops before any network call.
     */
    private String xml;
    
    /**
     * Static, so it holds whatever the most recently created instance read from the "ActivityName"
     * extra. judgePayResult passes it on unchanged to the result screen.
     */
    public static String ActivityName;
    
    //支付交易设置模型
    public OrderRequest merchantOrder;

    private PaymentRequest channelModel;

    /**
     * Signing query result read by judgeMobileSign. A null value there is treated as a failed
     * query.
     */
    ItemBatch mobileSignModel;

    /**
     * Bound cards taken from the signing result. It stays null until judgeMobileSign runs, and the
     * popup and item clicks index into it by position.
     */
    List<ItemOption> bankInfoList = null;

    /**
     * After judgeMobileSign this is the last entry of bankInfoList, and a popup item click
     * replaces it. getMobileMsgSource and getMobilePaySource read its card type, bank code and
     * bind id.
     */
    ItemOption bankInfo = null;

    /**
     * First SMS response. Its order id is reused by the resend source and both pay sources, so
     * those need a successful first send.
     */
    AccountInfo welsaliaMobileMsgModel;

    SignedData welsaliaMobileMsgRepeatModel;
    // 用户选择银行卡信息
    private String bankCode;

    private String bankActId;

    private String cardType;

    private String bindId;

    /**
     * Taken from the intent extra. It is shown read-only in edMobileNo and sent as mobile_num in
     * every request source.
     */
    private String mobileNumber;

    private String gateWayId;

    private String orderKey;

    /**
     * Merchant name from the intent, shown in the header and forwarded to the result screen. It is
     * separate from merchantName, which is never set in this code.
     */
    private String merchantname;

    private CleanEditText edMobileNo;

    CleanEditText edCardNo;

    private CleanEditText edCardDate;

    private CleanEditText edCardCvv;

    private CleanEditText edCardName;

    private CleanEditText edCardIdCode;

    /**
     * These card fields are filled as side effects of isValidation or the no-bind source builders.
     * Each keeps its last value until overwritten.
     */
    private String cardID;

    private String realName;

    private String actId;

    /**
     * expire holds the raw four-digit MMYY input, and expireStr the reordered YYMM form that is
     * sent.
     */
    private String expire;

    private String cvv;

    private String expireStr;

    /**
     * Card-type label returned by the bank-card list screen. Comparing it to "信用卡" (credit card)
     * maps it to code "1", and any other non-empty label maps to "0".
     */
    String selectedCardType;

    /**
     * Pay response read by judgePayResult. A null value there makes that method do nothing at all.
     */
    Config payMsg;

    /**
     * Bank-list response. Its items are handed to BankCardListActivity when the signature checks
     * out.
     */
    BatchOrder welsaliaBankList;
    // 绑卡银行信息
    private List<OrderItem> bankNameList = new ArrayList<OrderItem>();

    /**
     * Trimmed SMS code, copied from the input by the submit touch handler just before the pay call
     * starts.
     */
    String verifyCode;

    CleanEditText edValidateCode;

    // 是否选择银行卡标志位
    private String isSelect = "0";

    Boolean isSelectCard = false;

    Boolean isAddNewCard = false;

    /**
     * Becomes true once a first SMS response reports status "T". From then on, taps on the
     * get-code text go to the resend call instead of the first send.
     */
    Boolean isSendMsg = false;

    private CheckBox checkBox;
    // 银行编码
    private String selectBankCode;
    // 渠道号
    private String channelId;

    Button btnSubmit;

    /**
     * Mirrors the agreement checkbox as 1 or 0. It starts at 1 because the checkbox is created
     * checked, and submit is refused when it is not 1.
     */
    int ischeck = 1;

    LinearLayout layoutCardNo, layoutCardDate, layoutCardCvv, layoutCardName,
            layoutIdCode;

    private LinearLayout layoutMobileNo, layoutValidateCode, layoutCardSelect,
            layoutBtnSubimt, layoutListPop;

    LinearLayout layoutRoot, lay_View_border009;

    /**
     * Null whenever no popup is open. Every dismiss path resets it to null, which the back-key
     * handler relies on.
     */
    PopupWindow popupWindow = null;

    /**
     * Rebuilt by every getPopupLayout call, so it always points at the list inside the newest
     * popup.
     */
    ListView listViewp = null;

    private ScrollView scrollView;

    private View view = null;

    String listBankName;

    String listCartType;

    String listCardId;

    /**
     * Progress dialog opened in onCreate. A judge method dismisses it only when its model is
     * non-null, so a null result leaves it showing under the error message.
     */
    ProgressDialog dialog;

    private WelsaliaFrameDialog promptDialog;

    // 后台请求完成后在主线程处理结果
    Handler handler = new Handler() {

        // Runs on the thread that created the handler, so the judge methods it calls can touch
        // views directly.
        @Override
        public void handleMessage(Message msg) {
            // Both codes of a pair lead to the same judge method, which reads the matching model
            // field and decides success or failure from its status string.
            switch (msg.what) {
                case SUCCESS:
                case ERROR:
                    judgeMobileSign();
                    break;
                case MOBILEMSGFIRST_SUCCESS:
                case MOBILEMSGFIRST_ERROR:
                    judgeMobileMsgFrist();
                    break;
                case MOBILEMSGFIRSTREPEAT_SUCCESS:
                case MOBILEMSGFIRSTREPEAT_ERROR:
                    judgeMobileMsgRepeat();
                    break;
                case PAY_SUCCESS:
                case PAY_ERROR:
                    judgePayResult();
                    break;
                case BANK_LIST_SUCCESS:
                case BANK_LIST_ERROR:
                    judgeBankListResult();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate works in a fixed order: build the listeners and layout, read the extras, parse
        // and show the order, validate, check the network, then start the signing query. Any
        // failure returns early, before the later steps run.
        super.onCreate(savedInstanceState);
        // These listener objects are assigned before getlayoutView, so the views built there are
        // wired to these instances rather than the ones from the field initializers.
        handler = new MessageHandler(this);
        clickListener = new ButtonClickListener(this);
        itemClickListener = new BankItemClickListener(this);
        checkedChangeListener = new CheckedChangeListener(this);
        onTouchListener = new SubmitTouchListener(this);
        getlayoutView();
        ExitApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        // With no intent, every extra stays null, and the xml null check below stops the flow.
        if (intent != null) {
            xml = intent.getStringExtra("xml");
            mobileNumber = intent.getStringExtra("mobileNumber");
            gateWayId = intent.getStringExtra("gateway_id");
            orderKey = intent.getStringExtra("orderkey");
            merchantname = intent.getStringExtra("merchantname");
            ActivityName = intent.getStringExtra("ActivityName");
        }
        // Shows a message meaning the merchant request text must not be empty, then stops before
        // any view wiring or network call.
        if (xml == null) {
            showDialog("商家请求报文不能为空");
            return;
        }
        // getBytes uses the platform default charset to turn the request text back into a stream
        // for the parser.
        ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
        // Any parse exception shows a format-error message and returns, so merchantOrder stays
        // unset for the rest of the screen.
        try {
            merchantOrder = ResponseParser.parsePaymentRequest(stream);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog("商家请求报文格式有误");
            return;
        }
        // The header is filled before validateOrder runs, so the order values stay visible even
        // when the error dialog for invalid parameters appears.
        if (merchantOrder != null) {
            orderAmount = merchantOrder.getOrderAmount();
            txOrderAmount.setText(orderAmount);
            orderNo = merchantOrder.getOrderNo();
            txOrderNo.setText(orderNo);
            orderDate = merchantOrder.getOrderTime();
            txOrderDateDes.setText(orderDate);
            txMerchantName.setText(merchantname);
        }
        // validateOrder records a key in ParamValidator.lastError, and that key is looked up in
        // AppConfig.errorMessages to get the text shown.
        if (!ParamValidator.validateOrder(merchantOrder)) {
            showDialog(AppConfig.errorMessages.get(ParamValidator.lastError));
            return;
        }
        if (!isNetWorkConnected()) {
            showDialog("无法连接网络,请检查网络配置");
            return;
        }
        // The dialog is cancelable, so the user can dismiss it by hand while the signing query is
        // still running.
        dialog = new ProgressDialog(this);
        dialog.setProgress(0);
        dialog.setProgressDrawable(DrawableUtils.loadDrawable(getResources(),
                WelsaliaPayActivity.class, Drawables.progressImage));
        dialog.setMessage("正在加载数据，请稍等！");
        dialog.setCancelable(true);
        dialog.show();
        // Starts the signing query. Its result reaches judgeMobileSign through the handler, which
        // then sets Bind and decides which card fields show.
        getMobileSign();
        // The time field is built from the top-level TimeCount class in this package, not the
        // nested TimeCount at the end of this class. It counts 60000 ms in 1000 ms ticks.
        time = new com.welsalia.plugin.activity.TimeCount(this, 60000L, 1000L);
        // This is the only place the get-code text gets a click listener, because getlayoutView
        // sets its id but no listener. If onCreate returns early, the text does nothing when
        // tapped.
        txGetValidateCode.setOnClickListener(clickListener);
    }

    /**
     * Builds the whole view tree in code: a title bar, then a scroll view holding the order rows,
     * the support-bank link, the card selection row, the card fields (hidden at first), mobile and
     * SMS code rows, the agreement checkbox and the pay button. The ids set here are what
     * clickListener switches on.
     */
    private final void getlayoutView() {
        int padding = ValidateUtils.dpToPx(this, 30);
        int pw = ValidateUtils.dpToPx(this, 240);
        int ph = ValidateUtils.dpToPx(this, 120);

        LinearLayout.LayoutParams paramsAll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        paramsAll.gravity = Gravity.CENTER;

        layoutRoot = new LinearLayout(this);
        layoutRoot.setLayoutParams(paramsAll);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setBackgroundColor(Color.parseColor("#f2f2f2"));

        RelativeLayout topTitleLayout = new RelativeLayout(WelsaliaPayActivity.this);
        topTitleLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(
                this.getResources(), WelsaliaPayActivity.class,
                Drawables.topTitleBgImage));
        // dip2px is an inherited helper. The title bar is a fixed 40 dp high and spans the full
        // width.
        topTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dip2px(this, 40)));
        // 标题左侧返回
        RelativeLayout.LayoutParams propertyTopTitleLeftImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        propertyTopTitleLeftImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        propertyTopTitleLeftImage.addRule(RelativeLayout.CENTER_VERTICAL);
        propertyTopTitleLeftImage.leftMargin = 10;
        ImageView pay_title_backImg = new ImageView(WelsaliaPayActivity.this);
        pay_title_backImg.setScaleType(ScaleType.CENTER);
        pay_title_backImg.setAdjustViewBounds(true);
        pay_title_backImg.setPadding(15, 10, 0, 10);
        // Id 200001 is the back case in clickListener, which finishes the activity.
        pay_title_backImg.setId(200001);
        pay_title_backImg.setBackgroundDrawable(DrawableUtils.loadDrawable(
                this.getResources(), BindMobileActivity.class,
                Drawables.backImage));
        pay_title_backImg.setOnClickListener(clickListener);

        // 标题中间
        RelativeLayout.LayoutParams propertyTopTitleCenterImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        propertyTopTitleCenterImage.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView pay_title_TextView = new TextView(WelsaliaPayActivity.this);
        pay_title_TextView.setText("订单信息");
        pay_title_TextView.setTextSize(18);
        pay_title_TextView.setTextColor(Color.parseColor("#FFFFFF"));
        pay_title_TextView.setId(1000002);
        pay_title_TextView.setGravity(Gravity.CENTER);

        // 标题右侧logo
        RelativeLayout.LayoutParams propertyTopTitleRightImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        propertyTopTitleRightImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        propertyTopTitleRightImage.addRule(RelativeLayout.CENTER_VERTICAL);
        propertyTopTitleRightImage.rightMargin = 10;

        ImageView pay_title_iconImg = new ImageView(WelsaliaPayActivity.this);
        pay_title_iconImg.setScaleType(ScaleType.CENTER);
        pay_title_iconImg.setAdjustViewBounds(true);
        pay_title_iconImg.setId(100001);
        pay_title_iconImg.setBackgroundDrawable(DrawableUtils.loadDrawable(
                this.getResources(), BindMobileActivity.class,
                Drawables.logoImage));

        topTitleLayout.addView(pay_title_backImg, propertyTopTitleLeftImage);
        topTitleLayout.addView(pay_title_TextView, propertyTopTitleCenterImage);
        topTitleLayout.addView(pay_title_iconImg, propertyTopTitleRightImage);

        layoutRoot.addView(topTitleLayout);

        LinearLayout.LayoutParams params0 = new LayoutParams(pw, ph);
        params0.topMargin = padding;
        params0.bottomMargin = padding;
        params0.leftMargin = padding;
        params0.rightMargin = padding;
        params0.gravity = Gravity.CENTER_HORIZONTAL;

        scrollView = new ScrollView(this);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        scrollView.setVerticalScrollBarEnabled(true);

        LinearLayout.LayoutParams params0_1 = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        LinearLayout contentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params10.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(params10);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        
        LinearLayout layoutMerchantName = new LinearLayout(this);
        layoutMerchantName.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutMerchantName.setOrientation(LinearLayout.HORIZONTAL);
        layoutMerchantName.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams params02 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params02.gravity = Gravity.LEFT;
        params02.setMargins(10, 10, 0, 0);
        
        TextView txMerchantNameDes = new TextView(this);
        txMerchantNameDes.setGravity(Gravity.LEFT);
        txMerchantNameDes.setTextSize(18);
        txMerchantNameDes.setTextColor(Color.parseColor("#ff50494a"));
        txMerchantNameDes.setText("商家名称：");
        txMerchantName = new TextView(this);
        txMerchantName.setTextSize(18);
        txMerchantName.setTextColor(Color.parseColor("#ff50494a"));
        layoutMerchantName.addView(txMerchantNameDes, params02);
        layoutMerchantName.addView(txMerchantName, params02);
        contentLayout.addView(layoutMerchantName);
        
        LinearLayout layoutOrderNo = new LinearLayout(this);
        layoutOrderNo.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutOrderNo.setOrientation(LinearLayout.HORIZONTAL);
        layoutOrderNo.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams params03 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params03.gravity = Gravity.LEFT;
        params03.setMargins(10, 10, 0, 0);
        TextView txOrderNoDes = new TextView(this);
        txOrderNoDes.setGravity(Gravity.LEFT);
        txOrderNoDes.setTextSize(18);
        txOrderNoDes.setText("商家单号：");
        txOrderNoDes.setTextColor(Color.parseColor("#ff50494a"));
        txOrderNo = new TextView(this);
        txOrderNo.setGravity(Gravity.LEFT);
        txOrderNo.setTextSize(18);
        txOrderNo.setTextColor(Color.parseColor("#ff50494a"));
        layoutOrderNo.addView(txOrderNoDes, params03);
        layoutOrderNo.addView(txOrderNo, params03);
        contentLayout.addView(layoutOrderNo);
        
        LinearLayout layoutOrderDate = new LinearLayout(this);
        layoutOrderDate.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutOrderDate.setOrientation(LinearLayout.HORIZONTAL);
        layoutOrderDate.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams params04 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params04.gravity = Gravity.LEFT;
        params04.setMargins(10, 10, 0, 0);
        TextView txOrderDate = new TextView(this);
        txOrderDate.setGravity(Gravity.LEFT);
        txOrderDate.setTextSize(18);
        txOrderDate.setText("下单时间：");
        txOrderDate.setTextColor(Color.parseColor("#ff50494a"));
        txOrderDateDes = new TextView(this);
        txOrderDateDes.setGravity(Gravity.LEFT);
        txOrderDateDes.setTextSize(18);
        txOrderDateDes.setTextColor(Color.parseColor("#ff50494a"));
        layoutOrderDate.addView(txOrderDate, params04);
        layoutOrderDate.addView(txOrderDateDes, params04);
        contentLayout.addView(layoutOrderDate);

        LinearLayout layoutOrderAmount = new LinearLayout(this);
        layoutOrderAmount.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutOrderAmount.setOrientation(LinearLayout.HORIZONTAL);
        layoutOrderAmount.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams params05 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params05.gravity = Gravity.LEFT;
        params05.setMargins(10, 10, 0, 0);
        TextView txOrderAmountDes = new TextView(this);
        txOrderAmountDes.setGravity(Gravity.LEFT);
        txOrderAmountDes.setTextSize(18);
        txOrderAmountDes.setText("订单金额：");
        txOrderAmountDes.setTextColor(Color.parseColor("#ff50494a"));
        txOrderAmount = new TextView(this);
        txOrderAmount.setGravity(Gravity.LEFT);
        txOrderAmount.setTextSize(18);
        txOrderAmount.setTextColor(Color.parseColor("#ff50494a"));
        layoutOrderAmount.addView(txOrderAmountDes, params05);
        layoutOrderAmount.addView(txOrderAmount, params05);
        contentLayout.addView(layoutOrderAmount);

        LinearLayout layoutBorder02 = new LinearLayout(this);
        layoutBorder02.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params10_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img02 = new ImageView(this);
        img02.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder02.addView(img02, params10_1);
        contentLayout.addView(layoutBorder02);

        LinearLayout layoutPaymentType = new LinearLayout(this);
        layoutPaymentType.setOrientation(LinearLayout.HORIZONTAL);
        layoutPaymentType.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams params10_2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params10_2.gravity = Gravity.LEFT;
        params10_2.setMargins(10, 10, 0, 0);
        TextView txPaymentType = new TextView(this);
        txPaymentType.setGravity(Gravity.LEFT);
        txPaymentType.setTextSize(18);
        txPaymentType.setText("填写银行卡信息");
        txPaymentType.setTextColor(Color.parseColor("#ff50494a"));
        RelativeLayout rayBankType = new RelativeLayout(this);
        RelativeLayout.LayoutParams params10_3 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params10_3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params10_3.addRule(RelativeLayout.CENTER_VERTICAL);
        params10_3.rightMargin = 10;
        TextView txSupportBank = new TextView(this);
        txSupportBank.setGravity(Gravity.RIGHT);
        txSupportBank.setTextSize(18);
        txSupportBank.setText("支持银行列表");
        txSupportBank.setTextColor(Color.parseColor("#4EC7F3"));
        // Id 100010 sends a tap on the support-bank link to getBankList.
        txSupportBank.setId(100010);
        txSupportBank.setOnClickListener(clickListener);
        layoutPaymentType.addView(txPaymentType, params10_2);
        rayBankType.addView(txSupportBank, params10_3);
        layoutPaymentType.addView(rayBankType);
        contentLayout.addView(layoutPaymentType);

        LinearLayout layoutPaymentBorder = new LinearLayout(this);
        layoutPaymentBorder.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params12_2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img12_2 = new ImageView(this);
        img12_2.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutPaymentBorder.addView(img12_2, params12_2);
        contentLayout.addView(layoutPaymentBorder);

        layoutCardSelect = new LinearLayout(this);
        // Id 300001 makes a tap anywhere on the selection row act like a tap on its arrow icon, id
        // 3.
        layoutCardSelect.setId(300001);
        layoutCardSelect.setOnClickListener(clickListener);
        layoutCardSelect.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardSelect.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutCardSelect.setPadding(10, 10, 0, 10);
        LinearLayout.LayoutParams params15_0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params15_0.gravity = Gravity.LEFT;
        params15_0.setMargins(10, 10, 10, 10);// 设置控件外边距

        RelativeLayout rlycontent = new RelativeLayout(this);
        LinearLayout.LayoutParams paramsTitlePaymentType = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rlycontent.setLayoutParams(paramsTitlePaymentType);
        // 选择按钮
        RelativeLayout.LayoutParams params12_1 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params12_1.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the "please select" text to the left of the arrow icon, which gets id 3 below.
        // Changing that id breaks both this rule and the click case.
        params12_1.addRule(RelativeLayout.LEFT_OF, 3);
        params12_1.leftMargin = 2;
        // 银行类型
        RelativeLayout.LayoutParams params11_1 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params11_1.addRule(RelativeLayout.CENTER_VERTICAL);
        params11_1.addRule(RelativeLayout.LEFT_OF, 1);
        params11_1.rightMargin = 2;
        txSelect = new TextView(this);
        txSelect.setGravity(Gravity.CENTER);
        txSelect.setTextSize(18);
        txSelect.setText("请选择");
        txSelect.setTextColor(Color.parseColor("#ff969494"));

        RelativeLayout.LayoutParams params16_1 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params16_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params16_1.addRule(RelativeLayout.CENTER_VERTICAL);
        params16_1.setMargins(10, 10, 0, 10);

        // Fixed label that judgeMobileSign later replaces with the bound bank name plus card type.
        // The field keeps pointing at this view even though a local variable further down has the
        // same name.
        txCardName = new TextView(this);
        txCardName.setGravity(Gravity.LEFT);
        txCardName.setTextSize(18);
        txCardName.setText("银行及类型");
        txCardName.setId(2);
        txCardName.setTextColor(Color.parseColor("#ff50494a"));

        txBankType = new TextView(this);
        txBankType.setGravity(Gravity.LEFT);
        txBankType.setTextSize(18);
        txBankType.setText("");
        txBankType.setId(4);
        txBankType.setTextColor(Color.parseColor("#ff50494a"));
        // Hidden at first. onActivityResult makes it visible after a card has been picked from the
        // bank list.
        txBankType.setVisibility(View.GONE);
        ImageView img03 = new ImageView(this);
        img03.setScaleType(ScaleType.FIT_XY);
        img03.setAdjustViewBounds(true);
        img03.setBackgroundDrawable(DrawableUtils.loadDrawable(this
                .getResources(), WelsaliaPayActivity.class,
                Drawables.detailImage));
        img03.setOnClickListener(clickListener);
        // Id 3 shares a click case with the row id 300001.
        img03.setId(3);
        rlycontent.addView(txCardName);
        rlycontent.addView(txSelect, params12_1);
        rlycontent.addView(img03, params16_1);
        rlycontent.addView(txBankType, params11_1);

        layoutCardSelect.addView(rlycontent);
        contentLayout.addView(layoutCardSelect);

        LinearLayout layoutBorder03 = new LinearLayout(this);
        layoutBorder03.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params20_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img05 = new ImageView(this);
        img05.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder03.addView(img05, params20_1);
        contentLayout.addView(layoutBorder03);

        // 信用卡对应布局
        new LinearLayout(this).setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_all = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        layoutCardNo = new LinearLayout(this);
        layoutCardNo.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardNo.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutCardNo.setPadding(10, 0, 0, 0);
        // Each card-entry row starts hidden. Only onActivityResult with result code 1 shows them,
        // which happens after a card is chosen on the list screen.
        layoutCardNo.setVisibility(View.GONE);

        LinearLayout.LayoutParams params1_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_1.gravity = Gravity.LEFT;
        params1_1.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params1_2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_2.gravity = Gravity.RIGHT;
        params1_2.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout layoutCardNoContent = new LinearLayout(this);
        layoutCardNoContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardNoContent.setLayoutParams(params1_2);
        layoutCardNoContent.setPadding(10, 5, 0, 0);

        TextView txCardNo = new TextView(this);
        txCardNo.setGravity(Gravity.LEFT);
        txCardNo.setTextSize(18);
        txCardNo.setText("银行卡号");
        txCardNo.setTextColor(Color.parseColor("#ff50494a"));

        edCardNo = new CleanEditText(this);
        edCardNo.setBackgroundColor(Color.parseColor("#FFFFFF"));
        edCardNo.setGravity(Gravity.CENTER_VERTICAL);
        edCardNo.setTextSize(18);
        edCardNo.setTextColor(Color.parseColor("#ff50494a"));
        edCardNo.setEllipsize(null);
        edCardNo.setEms(10);
        edCardNo.setSingleLine();
        // Allows at most 25 characters. Whether the number itself is valid is checked later by
        // ValidateUtils.isBankCardNumber.
        InputFilter[] filters = {new InputFilter.LengthFilter(25)};
        edCardNo.setFilters(filters);
        edCardNo.setInputType(InputType.TYPE_CLASS_NUMBER);

        layoutCardNo.addView(txCardNo, params1_1);
        layoutCardNoContent.addView(edCardNo, params1_2);
        layoutCardNo.addView(layoutCardNoContent);

        contentLayout.addView(layoutCardNo);
        LinearLayout layoutBorder04 = new LinearLayout(this);
        layoutBorder04.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params21_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img21_1 = new ImageView(this);
        img21_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder04.addView(img21_1, params21_1);
        contentLayout.addView(layoutBorder04);

        // 信用卡有效期
        layoutCardDate = new LinearLayout(this);
        layoutCardDate.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardDate.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutCardDate.setPadding(10, 0, 0, 0);
        layoutCardDate.setVisibility(View.GONE);

        LinearLayout.LayoutParams params1_3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_3.gravity = Gravity.LEFT;
        params1_3.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params1_4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_4.gravity = Gravity.RIGHT;
        params1_4.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout layoutCardDateContent = new LinearLayout(this);
        layoutCardDateContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardDateContent.setLayoutParams(params1_4);
        layoutCardDateContent.setPadding(10, 5, 0, 0);

        TextView txCardDate = new TextView(this);
        txCardDate.setGravity(Gravity.LEFT);
        txCardDate.setTextSize(18);
        txCardDate.setText("有  效  期");
        txCardDate.setTextColor(Color.parseColor("#ff50494a"));
        edCardDate = new CleanEditText(this);
        edCardDate.setBackgroundColor(Color.parseColor("#FFFFFF"));
        edCardDate.setGravity(Gravity.CENTER_VERTICAL);
        edCardDate.setTextSize(18);
        // The hint asks for the expiry typed as four digits in month-year order, for example 01/19
        // entered as 0119. isValidation swaps this into year-month form.
        SpannableString ssDate = new SpannableString("示例：01/19  输入0119");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ssDate.setSpan(ass, 0, ssDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edCardDate.setHint(new SpannedString(ssDate));
        edCardDate.setTextColor(Color.parseColor("#ff50494a"));
        edCardDate.setEllipsize(null);
        edCardDate.setEms(10);
        edCardDate.setSingleLine();
        // Caps the expiry at 4 digits, so the later length check passes only when exactly 4 are
        // entered.
        InputFilter[] filters_date = {new InputFilter.LengthFilter(4)};
        edCardDate.setFilters(filters_date);
        edCardDate.setInputType(InputType.TYPE_CLASS_NUMBER);

        layoutCardDate.addView(txCardDate, params1_3);
        layoutCardDateContent.addView(edCardDate, params1_4);
        layoutCardDate.addView(layoutCardDateContent);

        contentLayout.addView(layoutCardDate);

        LinearLayout layoutBorder05 = new LinearLayout(this);
        layoutBorder05.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params22_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img22_1 = new ImageView(this);
        img22_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder05.addView(img22_1, params22_1);
        contentLayout.addView(layoutBorder05);

        // CVV2
        layoutCardCvv = new LinearLayout(this);
        layoutCardCvv.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardCvv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutCardCvv.setPadding(10, 0, 0, 0);
        layoutCardCvv.setVisibility(View.GONE);

        LinearLayout.LayoutParams params1_5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_5.gravity = Gravity.LEFT;
        params1_5.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params1_6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_6.gravity = Gravity.RIGHT;
        params1_6.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout layoutCardCvvContent = new LinearLayout(this);
        layoutCardCvvContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardCvvContent.setLayoutParams(params1_6);
        layoutCardCvvContent.setPadding(10, 5, 0, 0);

        TextView txCardCvv = new TextView(this);
        txCardCvv.setGravity(Gravity.LEFT);
        txCardCvv.setTextSize(18);
        txCardCvv.setText("C   V  V  2");
        txCardCvv.setTextColor(Color.parseColor("#ff50494a"));

        edCardCvv = new CleanEditText(this);
        edCardCvv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        edCardCvv.setGravity(Gravity.CENTER_VERTICAL);
        edCardCvv.setTextSize(18);
        edCardCvv.setTextColor(Color.parseColor("#ff50494a"));
        edCardCvv.setEllipsize(null);
        edCardCvv.setEms(10);
        edCardCvv.setSingleLine();
        // The CVV input is limited to 3 digits.
        InputFilter[] filters_cvv = {new InputFilter.LengthFilter(3)};
        edCardCvv.setFilters(filters_cvv);
        edCardCvv.setInputType(InputType.TYPE_CLASS_NUMBER);
        SpannableString ssCvv = new SpannableString("信用卡背面3位CVV2码");
        AbsoluteSizeSpan ss_cvv = new AbsoluteSizeSpan(14, true);
        ssCvv.setSpan(ss_cvv, 0, ssCvv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edCardCvv.setHint(new SpannedString(ssCvv));

        layoutCardCvv.addView(txCardCvv, params1_5);
        layoutCardCvvContent.addView(edCardCvv, params1_6);
        layoutCardCvv.addView(layoutCardCvvContent);

        contentLayout.addView(layoutCardCvv);

        LinearLayout layoutBorder06 = new LinearLayout(this);
        layoutBorder06.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params23_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img23_1 = new ImageView(this);
        img23_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder06.addView(img23_1, params23_1);
        contentLayout.addView(layoutBorder06);

        // 姓名
        layoutCardName = new LinearLayout(this);
        layoutCardName.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardName.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutCardName.setPadding(10, 0, 0, 0);
        layoutCardName.setVisibility(View.GONE);

        LinearLayout.LayoutParams params1_7 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_7.gravity = Gravity.LEFT;
        params1_7.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params1_8 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_8.gravity = Gravity.RIGHT;
        params1_8.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout layoutCardNameContent = new LinearLayout(this);
        layoutCardNameContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutCardNameContent.setLayoutParams(params1_8);
        layoutCardNameContent.setPadding(10, 5, 0, 0);

        // This local shadows the txCardName field, so only this row's label uses the name-field
        // text. The field still refers to the bank-and-type label.
        TextView txCardName = new TextView(this);
        txCardName.setGravity(Gravity.LEFT);
        txCardName.setTextSize(18);
        txCardName.setText("姓        名");
        txCardName.setTextColor(Color.parseColor("#ff50494a"));

        edCardName = new CleanEditText(this);
        edCardName.setBackgroundColor(Color.parseColor("#FFFFFF"));
        edCardName.setGravity(Gravity.CENTER_VERTICAL);
        edCardName.setTextSize(18);
        edCardName.setTextColor(Color.parseColor("#ff50494a"));
        edCardName.setEllipsize(null);
        edCardName.setEms(10);
        edCardName.setSingleLine();

        layoutCardName.addView(txCardName, params1_7);
        layoutCardNameContent.addView(edCardName, params1_8);
        layoutCardName.addView(layoutCardNameContent);

        contentLayout.addView(layoutCardName);

        LinearLayout layoutBorder07 = new LinearLayout(this);
        layoutBorder07.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params24_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img24_1 = new ImageView(this);
        img24_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder07.addView(img24_1, params24_1);
        contentLayout.addView(layoutBorder07);

        // 身份证号
        layoutIdCode = new LinearLayout(this);
        layoutIdCode.setOrientation(LinearLayout.HORIZONTAL);
        layoutIdCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutIdCode.setPadding(10, 0, 0, 0);
        layoutIdCode.setVisibility(View.GONE);

        LinearLayout.LayoutParams params1_9 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_9.gravity = Gravity.LEFT;
        params1_9.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params1_10 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_10.gravity = Gravity.RIGHT;
        params1_10.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout layoutIdCodeContent = new LinearLayout(this);
        layoutIdCodeContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutIdCodeContent.setLayoutParams(params1_10);
        layoutIdCodeContent.setPadding(10, 5, 0, 0);

        TextView txIdCode = new TextView(this);
        txIdCode.setGravity(Gravity.LEFT);
        txIdCode.setTextSize(18);
        txIdCode.setText("身份证号");
        txIdCode.setTextColor(Color.parseColor("#ff50494a"));

        edCardIdCode = new CleanEditText(this);
        edCardIdCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
        edCardIdCode.setGravity(Gravity.CENTER_VERTICAL);
        edCardIdCode.setTextSize(18);
        edCardIdCode.setTextColor(Color.parseColor("#ff50494a"));
        edCardIdCode.setEllipsize(null);
        edCardIdCode.setEms(10);
        edCardIdCode.setSingleLine();

        layoutIdCode.addView(txIdCode, params1_9);
        layoutIdCodeContent.addView(edCardIdCode, params1_10);
        layoutIdCode.addView(layoutIdCodeContent);

        contentLayout.addView(layoutIdCode);

        LinearLayout layoutBorder08 = new LinearLayout(this);
        layoutBorder08.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params25_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img25_1 = new ImageView(this);
        img25_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder08.addView(img25_1, params25_1);
        contentLayout.addView(layoutBorder08);

        // 手机号
        layoutMobileNo = new LinearLayout(this);
        layoutMobileNo.setOrientation(LinearLayout.HORIZONTAL);
        layoutMobileNo.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutMobileNo.setPadding(10, 0, 0, 0);

        LinearLayout.LayoutParams params1_11 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_11.gravity = Gravity.LEFT;
        params1_11.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params1_12 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_12.gravity = Gravity.RIGHT;
        params1_12.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout layoutMobileNoContent = new LinearLayout(this);
        layoutMobileNoContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutMobileNoContent.setLayoutParams(params1_12);
        layoutMobileNoContent.setPadding(10, 5, 0, 0);

        TextView txMobileNo = new TextView(this);
        txMobileNo.setGravity(Gravity.LEFT);
        txMobileNo.setTextSize(18);
        txMobileNo.setText("手机号码");
        txMobileNo.setTextColor(Color.parseColor("#ff50494a"));

        edMobileNo = new CleanEditText(this);
        edMobileNo.setBackgroundColor(Color.parseColor("#FFFFFF"));
        edMobileNo.setGravity(Gravity.CENTER_VERTICAL);
        edMobileNo.setTextSize(18);
        edMobileNo.setTextColor(Color.parseColor("#ff50494a"));
        edMobileNo.setEllipsize(null);
        edMobileNo.setEms(10);
        edMobileNo.setSingleLine();
        // Disabled because the number comes from the intent. judgeMobileSign and onActivityResult
        // fill it in from there.
        edMobileNo.setEnabled(false);

        layoutMobileNo.addView(txMobileNo, params1_11);
        layoutMobileNoContent.addView(edMobileNo, params1_12);
        layoutMobileNo.addView(layoutMobileNoContent);

        contentLayout.addView(layoutMobileNo);

        LinearLayout layoutBorder09 = new LinearLayout(this);
        layoutBorder09.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params26_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img26_1 = new ImageView(this);
        img26_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layoutBorder09.addView(img26_1, params26_1);
        contentLayout.addView(layoutBorder09);

        // 验证码
        layoutValidateCode = new LinearLayout(this);
        layoutValidateCode.setOrientation(LinearLayout.HORIZONTAL);
        layoutValidateCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutValidateCode.setPadding(10, 0, 0, 0);

        LinearLayout.LayoutParams params1_13 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_13.gravity = Gravity.LEFT;
        params1_13.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params1_14 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_14.gravity = Gravity.RIGHT;
        params1_14.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout layoutValidateCodeContent = new LinearLayout(this);
        layoutValidateCodeContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutValidateCodeContent.setLayoutParams(params1_14);
        layoutValidateCodeContent.setPadding(10, 5, 0, 0);

        TextView txValidateCode = new TextView(this);
        txValidateCode.setGravity(Gravity.LEFT);
        txValidateCode.setTextSize(18);
        txValidateCode.setText("验  证  码");
        txValidateCode.setTextColor(Color.parseColor("#ff50494a"));

        edValidateCode = new CleanEditText(this);
        edValidateCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
        edValidateCode.setGravity(Gravity.CENTER_VERTICAL);
        edValidateCode.setTextSize(18);
        edValidateCode.setTextColor(Color.parseColor("#ff50494a"));
        edValidateCode.setEms(6);
        edValidateCode.setSingleLine();
        InputFilter[] filters_code = {new InputFilter.LengthFilter(6)};
        edValidateCode.setFilters(filters_code);
        edValidateCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        SpannableString ssCode = new SpannableString("短信验证码");
        AbsoluteSizeSpan ssCodeSize = new AbsoluteSizeSpan(14, true);
        ssCode.setSpan(
                ssCodeSize, 0, ssCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edValidateCode.setHint(new SpannedString(ssCode));

        LinearLayout layout_View_border = new LinearLayout(this);
        layout_View_border.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params31_1 = new LinearLayout.LayoutParams(
                50, LinearLayout.LayoutParams.FILL_PARENT);
        ImageView img31_1 = new ImageView(this);
        img31_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        layout_View_border.addView(img31_1, params31_1);

        LinearLayout.LayoutParams params1_16 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1_14.gravity = Gravity.RIGHT;
        params1_14.gravity = Gravity.CENTER_VERTICAL;
        params1_14.setMargins(0, 0, 0, 0);

        LinearLayout layoutCodeContent = new LinearLayout(this);
        layoutCodeContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutCodeContent.setPadding(10, 15, 0, 0);
        txGetValidateCode = new TextView(this);
        txGetValidateCode.setTextSize(18);
        txGetValidateCode.setText("获取验证码");
        txGetValidateCode.setTextColor(Color.parseColor("#4EC7F3"));
        // Id 100003 is the get-code case. Its click listener is attached in onCreate, not here.
        txGetValidateCode.setId(100003);

        layoutValidateCode.addView(txValidateCode, params1_13);
        layoutValidateCodeContent.addView(edValidateCode, params1_14);
        layoutValidateCode.addView(layoutValidateCodeContent);

        layoutCodeContent.addView(txGetValidateCode, params1_16);
        layoutValidateCode.addView(layoutCodeContent);

        contentLayout.addView(layoutValidateCode);

        lay_View_border009 = new LinearLayout(this);
        lay_View_border009.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params27_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img27_1 = new ImageView(this);
        img27_1.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        lay_View_border009.addView(img27_1, params27_1);
        contentLayout.addView(lay_View_border009);

        LinearLayout layoutPrivacy = new LinearLayout(this);
        layoutPrivacy.setOrientation(LinearLayout.HORIZONTAL);
        layoutPrivacy.setPadding(10, 10, 0, 10);
        LinearLayout.LayoutParams params_img = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_img.gravity = Gravity.LEFT;
        params_img.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams params_link = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_link.gravity = Gravity.RIGHT;
        params_link.gravity = Gravity.CENTER_VERTICAL;
        checkBox = new CheckBox(this);
        checkBox.setText("我接受");
        // Starts checked, which matches the initial ischeck value of 1.
        checkBox.setChecked(true);

        checkBox.setTextSize(15);
        checkBox.setTextColor(Color.parseColor("#ff50494a"));
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        TextView txPrivacy = new TextView(this);
        txPrivacy.setTextSize(15);
        txPrivacy.setText("《云途快捷支付协议》");
        txPrivacy.setTextColor(Color.parseColor("#4EC7F3"));
        txPrivacy.setOnClickListener(clickListener);
        txPrivacy.setId(100004);

        layoutPrivacy.addView(checkBox, params_img);
        layoutPrivacy.addView(txPrivacy, params_link);

        contentLayout.addView(layoutPrivacy);
        
        layoutBtnSubimt = new LinearLayout(this);
        layoutBtnSubimt.setOrientation(LinearLayout.HORIZONTAL);
        layoutBtnSubimt.setPadding(0, 10, 0, 10);
        LinearLayout.LayoutParams params_btn = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                ValidateUtils.dpToPx(this, 45));
        params_btn.gravity = Gravity.CENTER;
        params_btn.setMargins(10, 30, 10, 10);
        btnSubmit = new Button(this);
        btnSubmit.setBackgroundColor(Color.parseColor("#258EE5"));
        btnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
        btnSubmit.setTextSize(18);
        btnSubmit.setText("立即支付");
        // Pay is driven by a touch listener instead of a click listener. The listener acts on
        // ACTION_UP and always returns false, so the button still gets its normal press handling.
        btnSubmit.setOnTouchListener(onTouchListener);

        layoutBtnSubimt.addView(btnSubmit, params_btn);
        contentLayout.addView(layoutBtnSubimt);

        scrollView.addView(contentLayout, params0_1);
        layoutRoot.addView(scrollView);
        setContentView(layoutRoot);

    }

    /**
     * Builds the content of the bound-card popup: a list of cards and an "add bank card" row with
     * id 4000. It assigns listViewp as a side effect, so the caller must call it before setting
     * the adapter.
     */
    final LinearLayout getPopupLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout layoutpop = new LinearLayout(this);
        layoutpop.setLayoutParams(params);
        layoutpop.setOrientation(LinearLayout.VERTICAL);
        layoutpop.setBackgroundColor(Color.parseColor("#FFFFFF"));

        listViewp = new ListView(this);
        listViewp.measure(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        listViewp.setPadding(5, 0, 5, 0);
        layoutpop.addView(listViewp);

        LinearLayout lay_View_border = new LinearLayout(this);
        lay_View_border.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView img2 = new ImageView(this);
        img2.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        lay_View_border.addView(img2, params_1);
        lay_View_border.setVisibility(View.GONE);
        layoutpop.addView(lay_View_border);

        LayoutParams params_txt = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout layoutAddCard = new LinearLayout(this);
        layoutAddCard.setLayoutParams(params_txt);
        layoutAddCard.setOrientation(LinearLayout.HORIZONTAL);
        layoutAddCard.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Id 4000 is the add-card case. It closes the popup, marks that a new card is being added
        // and fetches the bank list.
        layoutAddCard.setId(4000);
        layoutAddCard.setOnClickListener(clickListener);

        TextView txAdd = new TextView(this);
        txAdd.setGravity(Gravity.LEFT);
        txAdd.setTextSize(18);
        txAdd.setText(" 新增银行卡");
        txAdd.setPadding(10, 10, 0, 10);
        txAdd.setTextColor(Color.parseColor("#ff50494a"));
        layoutAddCard.addView(txAdd);
        layoutpop.addView(layoutAddCard);

        return layoutpop;
    }

    // 界面点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The switch matches only ids set in getlayoutView and getPopupLayout. Any other id,
            // including the agreement link's 100004, falls to default and does nothing.
            switch (v.getId()) {
                case 200001:
                    finish();
                    break;
                case 100003:
                    // 首次发送验证码，之后重新发送
                    if (isSendMsg) {
                        getMobileMsgRepeat();
                    } else {
                        getMobileMsgFirst();
                    }
                    break;
                case 100010:
                    getBankList();
                    break;
                case 300001:
                case 3:
                    // The popup opens only when a card is bound and the list exists. Otherwise the
                    // bank list is fetched so a card can be chosen from it.
                    if (Bind && bankInfoList != null) {
                        // A new focusable popup is built on every tap, anchored under the
                        // selection row.
                        popupWindow = new PopupWindow(getPopupLayout(),
                                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
                        List<String> names = new ArrayList<String>();
                        for (ItemOption option : bankInfoList) {
                            // Each row is the bank name joined directly to the account id with no
                            // separator. For example, bank "A" with account "1234" shows as
                            // "A1234". The rows are added in list order, so a row's position
                            // matches its index in bankInfoList.
                            names.add(option.getBankName() + option.getActId());
                        }
                        listViewp.setAdapter(new ArrayAdapter<String>(WelsaliaPayActivity.this,
                                android.R.layout.simple_list_item_1, names));
                        listViewp.setOnItemClickListener(itemClickListener);
                        popupWindow.showAsDropDown(layoutCardSelect);
                    } else {
                        getBankList();
                    }
                    break;
                case 4000:
                    // The popup is closed and cleared before the list request, so the back key
                    // does not try to dismiss a popup that no longer exists.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    isAddNewCard = true;
                    getBankList();
                    break;
                default:
                    break;
            }
        }

    };

    // 选择已绑定的银行卡
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The clicked position is used directly as an index into bankInfoList, which is safe
            // because the adapter was filled from that list in the same order.
            bankInfo = bankInfoList.get(position);
            listBankName = bankInfo.getBankName();
            listCardId = bankInfo.getActId();
            // Only the account id is shown in the selection text, and the bank name is kept in
            // listBankName.
            txSelect.setText(listCardId);
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            // Marks that a bound card was picked and cancels any add-card intent set earlier by
            // the id 4000 row.
            isSelectCard = true;
            isAddNewCard = false;
        }
    };

    /**
     * Each call makes a new single-thread executor and shuts it down at once. shutdown still lets
     * the submitted task finish, and the thread ends afterwards. Every call starts its own
     * request, so rapid repeats can run side by side.
     */
    private void getMobileSign() {
        ExecutorService singleThreadExecutor = Executors
                .newSingleThreadExecutor();
        singleThreadExecutor
                .execute(new SignTask(this));
        singleThreadExecutor.shutdown();
    }

    /**
     * This call and the three below follow the same one-executor-per-call pattern, each with a
     * different task type.
     */
    final void getMobileMsgFirst() {
        ExecutorService singleThreadExecutor = Executors
                .newSingleThreadExecutor();
        singleThreadExecutor
                .execute(new MobileMsgTask(this));
        singleThreadExecutor.shutdown();
    }

    final void getMobilePay() {
        ExecutorService singleThreadExecutor = Executors
                .newSingleThreadExecutor();
        singleThreadExecutor
                .execute(new PayVerifyTask(this));
        singleThreadExecutor.shutdown();
    }

    /**
     * 重新发送短信验证码
     */
    final void getMobileMsgRepeat() {
        ExecutorService singleThreadExecutor = Executors
                .newSingleThreadExecutor();
        singleThreadExecutor
                .execute(new MobileMsgRepeatTask(this));
        singleThreadExecutor.shutdown();
    }

    /**
     * 获取银行列表
     */
    final void getBankList() {
        ExecutorService singleThreadExecutor = Executors
                .newSingleThreadExecutor();
        singleThreadExecutor
                .execute(new BankListTask(this));
        singleThreadExecutor.shutdown();
    }

    /**
     * 签名数据源
     */
    final String getSource() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("gateway_id:\"").append(gateWayId).append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\",");
        sb.append("mobile_num:\"").append(mobileNumber).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 处理签约信息查询结果
     */
    final void judgeMobileSign() {
        if (mobileSignModel != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String status = mobileSignModel.getIsSuccess();
            String sign = mobileSignModel.getDigitalSign();
            bankInfoList = new ArrayList<ItemOption>();
            bankInfoList = mobileSignModel.getOptions();
            if (bankInfoList != null && !bankInfoList.isEmpty()) {
                // The loop overwrites the four card fields on every pass, so they end up holding
                // the last card's values. With three cards, index 2 wins, and bankInfo also ends
                // on that entry.
                for (int i = 0; i < bankInfoList.size(); i++) {
                    bankInfo = bankInfoList.get(i);
                    bankCode = bankInfo.getBankCode();
                    bankActId = bankInfo.getActId();
                    cardType = bankInfo.getCardType();
                    bindId = bankInfo.getBindId();
                }
            }
            // The signed content depends on the status: a non-"T" status signs status plus error
            // code, and "T" signs status plus token. Both failure paths return before the views
            // change.
            if (!"T".equals(status)) {
                String validSignContent = status + mobileSignModel.getErrorCode();
                // If the error response fails verification, the screen shows an illegal-data
                // message. If it passes, the screen shows the server's mapped error text. Either
                // way the method stops.
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                } else {
                    showDialog(getErrorDesc(mobileSignModel.getErrorCode()));
                    return;
                }
            } else {
                String validSignContent = status + mobileSignModel.getToken();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                }
                // This is the one judge method that stores the token only after verification
                // passes. The others store it before checking.
                AppConfig.token = mobileSignModel.getToken();
            }

            // A bound view needs a non-empty list and a non-null bank code and account id on the
            // last card. Any other case takes the unbound branch.
            if (bankInfoList != null && !bankInfoList.isEmpty()
                    && bankCode != null && bankActId != null) {
                Bind = true;
                layoutCardNo.setVisibility(View.GONE);
                layoutCardDate.setVisibility(View.GONE);
                layoutCardCvv.setVisibility(View.GONE);
                layoutCardName.setVisibility(View.GONE);
                layoutIdCode.setVisibility(View.GONE);
                // Card type "1" becomes the credit-card label and anything else the debit-card
                // label. The label overwrites the cardType field.
                if (bankInfo.getCardType().equals("1")) {
                    cardType = "信用卡";
                } else {
                    cardType = "借记卡";
                }
                // The label joins the bank name and the card-type text with no separator, and the
                // selection text shows the account id.
                txCardName.setText(bankInfo.getBankName() + (cardType));
                txSelect.setText(bankInfo.getActId());

                edMobileNo.setText(mobileNumber);
                edMobileNo.setEnabled(false);
                txBankType.setVisibility(TextView.GONE);
            } else {
                // The unbound view also hides the mobile and SMS code rows, so nothing can be
                // typed until a card is chosen from the bank list and onActivityResult shows the
                // rows.
                Bind = false;
                layoutCardNo.setVisibility(View.GONE);
                layoutCardDate.setVisibility(View.GONE);
                layoutCardCvv.setVisibility(View.GONE);
                layoutCardName.setVisibility(View.GONE);
                layoutIdCode.setVisibility(View.GONE);
                layoutMobileNo.setVisibility(View.GONE);
                layoutValidateCode.setVisibility(View.GONE);
            }
        } else {
            // A null model gets a failure message, and the progress dialog is not dismissed on
            // this path.
            showDialog("查询签约信息失败，请稍后再试！");
        }
    }

    /**
     * 处理发送短信验证码的结果
     */
    final void judgeMobileMsgFrist() {
        if (welsaliaMobileMsgModel != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String status = welsaliaMobileMsgModel.getIsSuccess();
            if (status.equals("T")) {
                isSendMsg = true;
            }
            String sign = welsaliaMobileMsgModel.getDigitalSign();
            AppConfig.token = welsaliaMobileMsgModel.getToken();
            // The failure signature covers status plus token plus error code. A bad signature goes
            // to showDialog, and a good one shows the server error through showDialogNoExit.
            if (!"T".equals(status)) {
                String validSignContent = status
                        + welsaliaMobileMsgModel.getToken()
                        + welsaliaMobileMsgModel.getErrorCode();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                } else {
                    showDialogNoExit(getErrorDesc(welsaliaMobileMsgModel
                            .getErrorCode()));
                    return;
                }
            } else {
                time.start();
                // The success signature covers status, token, merchant code, order id and order
                // amount, in that order. Changing the order changes the content being verified.
                String validSignContent = status
                        + welsaliaMobileMsgModel.getToken()
                        + welsaliaMobileMsgModel.getMerchantCode()
                        + welsaliaMobileMsgModel.getOrderId()
                        + welsaliaMobileMsgModel.getOrderAmount();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                }
            }
        }
    }

    /**
     * Handles a resend the same way as the first send, but a successful resend is verified over
     * status plus token only, and isSendMsg is left as it was.
     */
    final void judgeMobileMsgRepeat() {
        if (welsaliaMobileMsgRepeatModel != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String status = welsaliaMobileMsgRepeatModel.getIsSuccess();
            String sign = welsaliaMobileMsgRepeatModel.getDigitalSign();
            AppConfig.token = welsaliaMobileMsgRepeatModel.getToken();
            if (!"T".equals(status)) {
                String validSignContent = status
                        + welsaliaMobileMsgRepeatModel.getToken()
                        + welsaliaMobileMsgRepeatModel.getErrorCode();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                } else {
                    showDialogNoExit(getErrorDesc(welsaliaMobileMsgRepeatModel
                            .getErrorCode()));
                    return;
                }
            } else {
                // The countdown starts again before the signature check, so get-code is disabled
                // for another minute even if verification then fails.
                time.start();
                String validSignContent = status
                        + welsaliaMobileMsgRepeatModel.getToken();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                }
            }
        }
    }

    /**
     * Handles the pay response. On a verified success it copies the order values into the pay*
     * fields, opens PayResultActivity with them and finishes this screen.
     */
    final void judgePayResult() {
        if (payMsg != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String status = payMsg.getIsSuccess();
            String sign = payMsg.getDigitalSign();
            AppConfig.token = payMsg.getToken();
            // The failure signature covers status plus token plus error code, and the screen stays
            // open to show the error.
            if (!"T".equals(status)) {
                String validSignContent = status + payMsg.getToken()
                        + payMsg.getErrorCode();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                } else {
                    showDialogNoExit(getErrorDesc(payMsg.getErrorCode()));
                    return;
                }
            } else {
                // The success signature covers status, merchant code, order id, order number and
                // amount, with no token in it.
                String validSignContent = status + payMsg.getMerchantCode()
                        + payMsg.getOrderId() + payMsg.getOrderNo()
                        + payMsg.getOrderAmount();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialog("数据非法");
                    return;
                }
            }

            if (payMsg != null) {
                // The result screen's merchant-name extra gets the merchant code from the
                // response. The display name goes separately under "merchantname".
                payMerchantName = payMsg.getMerchantCode();
                payOrderNo = payMsg.getOrderNo();
                payOrderDate = payMsg.getDate();
                payOrderAmount = payMsg.getOrderAmount();
                payIsSuccess = payMsg.getIsSuccess();
            }
            Intent intent = new Intent(WelsaliaPayActivity.this,
                    PayResultActivity.class);
            intent.putExtra("payMerchantName", payMerchantName);
            intent.putExtra("payOrderNo", payOrderNo);
            intent.putExtra("payOrderDate", payOrderDate);
            intent.putExtra("payOrderAmount", payOrderAmount);
            intent.putExtra("payIsSuccess", payIsSuccess);
            intent.putExtra("merchantname", merchantname);
            intent.putExtra("ActivityName", ActivityName);
            // finish comes straight after startActivity, so going back from the result screen does
            // not return here.
            startActivity(intent);
            finish();
        }
    }

    /**
     * 返回银行列表信息
     */
    final void judgeBankListResult() {
        if (welsaliaBankList != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String status = welsaliaBankList.getIsSuccess();
            String sign = welsaliaBankList.getDigitalSign();
            AppConfig.token = welsaliaBankList.getToken();
            if (!"T".equals(status)) {
                // The failure signature covers the status alone. After a successful check, the
                // mapped error is shown and the screen stays open.
                String validSignContent = status;
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialogNoExit("数据非法");
                    return;
                }
                showDialogNoExit(getErrorDesc(welsaliaBankList.getErrorCode()));
            } else {
                // Success is verified over status plus token.
                String validSignContent = status + welsaliaBankList.getToken();
                boolean verify = CommUtils.verify(validSignContent, sign);
                if (!verify) {
                    showDialogNoExit("数据非法");
                    return;
                }
                bankNameList = welsaliaBankList.getItems();
                Intent intent = new Intent(WelsaliaPayActivity.this,
                        BankCardListActivity.class);
                Bundle bundle = new Bundle();
                // The cast needs the list returned by getItems to be Serializable at runtime.
                // Otherwise it throws here.
                bundle.putSerializable("bankNameList",
                        (Serializable) bankNameList);
                intent.putExtras(bundle);
                // Started with request code 1, but onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
            }
        } else {
            // A null model shows a message meaning data fetch failed, and the progress dialog
            // stays open on this path.
            showDialogNoExit("数据获取失败，请稍后在试");
        }
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    // Back first closes an open popup and clears the field. Only when no popup is
                    // showing does it finish the activity. Either way the key is consumed.
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        finish();
                    } else {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点击立即支付
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The checks run in this order: agreement ticked, card fields valid when no card is
            // bound, SMS code not empty. The first failure shows a message and stops the pay call.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (ischeck != 1) {
                    showDialogNoExit("请勾选同意《云途快捷支付协议》");
                    return false;
                }
                // With a bound card, isValidation is skipped entirely, and the card fields keep
                // whatever values they held before.
                if (!Bind && !isValidation()) {
                    return false;
                }
                String strVeryCode = edValidateCode.getText().toString()
                        .trim();
                if (isNull(strVeryCode)) {
                    showDialogNoExit("验证码不能为空");
                    return false;
                }
                // verifyCode must be set before getMobilePay, because the pay source builders read
                // this field instead of the input.
                verifyCode = strVeryCode;
                getMobilePay();
            }
            return false;
        }

    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // Maps the checkbox state to 1 or 0 for the submit check.
            if (isChecked) {
                ischeck = 1;
            } else {
                ischeck = 0;
            }
        }

    };

    /**
     * 不绑卡走此方法
     */
    final String getMobileMsgNoBindCreditSource() {
        String bankCode = null, docuType = null;
        if (!isNull(edCardIdCode.getText().toString())) {
            cardID = edCardIdCode.getText().toString();
        } else {
            showDialogNoExit("身份证号为不为空");
        }
        if (!isNull(edCardNo.getText().toString())) {
            actId = edCardNo.getText().toString();
            if (!ValidateUtils.isBankCardNumber(actId)) {
                showDialogNoExit("银行卡号格式不正确！");
            } else {
                // A well-formed card number is also stored in the shared AppConfig.lastCardNo.
                AppConfig.lastCardNo = actId;
            }
        } else {
            showDialogNoExit("银行卡号不能为空！");
        }

        if (!isNull(edCardDate.getText().toString())) {
            expire = edCardDate.getText().toString();
            // Because the input filter caps entry at 4 digits, only exactly four digits reach the
            // swap below.
            if (expire.length() < 4) {
                showDialogNoExit("信用卡有效期格式不正确！");
            } else {
                // 输入为月年，转换为年月
                String month = expire.substring(0, 2);
                String year = expire.substring(2, 4);
                expireStr = year + month;
                if (!ValidateUtils.isValidExpiry(expireStr)) {
                    showDialogNoExit("信用卡有效期格式不正确！");
                }
            }
        } else {
            showDialogNoExit("信用卡有效期不能为空！");
        }
        if (!isNull(edCardName.getText().toString())) {
            realName = edCardName.getText().toString();
        } else {
            showDialogNoExit("姓名不能为空！");
        }
        if (!isNull(edCardCvv.getText().toString())) {
            cvv = edCardCvv.getText().toString();
        } else {
            showDialogNoExit("cvv2码不能为空！");
        }
        // If no bank was picked, the local bankCode stays null and is sent as the word null. The
        // local also shadows the bankCode field.
        if (!isNull(selectBankCode)) {
            bankCode = selectBankCode;
        }
        // The card-type label maps to "1" for credit and "0" for anything else. An empty label
        // leaves docuType null.
        if (!isNull(selectedCardType)) {
            if (selectedCardType.equals("信用卡")) {
                docuType = "1";
            } else {
                docuType = "0";
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("order_key:\"").append(orderKey).append("\",");
        sb.append("card_type:\"").append(docuType).append("\",");
        // The channel value joins gateway and channel with a bar. For example, gateway "G" and
        // channel "C" give "G|C".
        sb.append("channel_code_id:\"").append(gateWayId + "|" + channelId)
                .append("\",");
        sb.append("bank_code:\"").append(bankCode).append("\",");
        sb.append("id_code:\"").append(cardID).append("\",");
        sb.append("mobile_num:\"").append(mobileNumber).append("\",");
        sb.append("real_name:\"").append(realName).append("\",");
        sb.append("act_id:\"").append(actId).append("\",");
        sb.append("expire:\"").append(expireStr).append("\",");
        sb.append("cvv:\"").append(cvv).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the SMS request for an unbound card without expiry or CVV, with card_type fixed to
     * "0". Fields are updated only from non-empty inputs, so an empty box leaves the previous
     * value in the request.
     */
    final String getMobileMsgNoBindSource() {
        if (!isNull(edCardIdCode.getText().toString())) {
            cardID = edCardIdCode.getText().toString();
        }
        if (!isNull(edCardNo.getText().toString())) {
            actId = edCardNo.getText().toString();
        }
        if (!isNull(edCardName.getText().toString())) {
            realName = edCardName.getText().toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("order_key:\"").append(orderKey).append("\",");
        sb.append("card_type:\"").append("0").append("\",");
        sb.append("channel_code_id:\"").append(gateWayId + "|" + channelId)
                .append("\",");
        sb.append("bank_code:\"").append(selectBankCode).append("\",");
        sb.append("id_code:\"").append(cardID).append("\",");
        sb.append("mobile_num:\"").append(mobileNumber).append("\",");
        sb.append("real_name:\"").append(realName).append("\",");
        sb.append("act_id:\"").append(actId).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the pay request for an unbound card. It needs welsaliaMobileMsgModel to be non-null,
     * because the order id comes from the first SMS response.
     */
    final String getMobileNoBindPaySource() {
        String docuType = null;
        if (!isNull(selectedCardType)) {
            if (selectedCardType.equals("信用卡")) {
                docuType = "1";
            } else {
                docuType = "0";
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("order_id:\"").append(welsaliaMobileMsgModel.getOrderId())
                .append("\",");
        sb.append("mobile_num:\"").append(mobileNumber).append("\",");
        sb.append("card_type:\"").append(docuType).append("\",");
        sb.append("verify_code:\"").append(verifyCode).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the pay request for a bound card. The raw card type from bankInfo is sent unchanged,
     * unlike the unbound path, which maps a label to a code.
     */
    final String getMobilePaySource() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("order_id:\"").append(welsaliaMobileMsgModel.getOrderId())
                .append("\",");
        sb.append("mobile_num:\"").append(mobileNumber).append("\",");
        sb.append("card_type:\"").append(bankInfo.getCardType()).append("\",");
        sb.append("verify_code:\"").append(verifyCode).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the SMS request for a bound card from bankInfo, either the last card from the signing
     * query or the one picked in the popup. Here channel_code_id is just the gateway id, with no
     * "|channel" suffix.
     */
    final String getMobileMsgSource() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("order_key:\"").append(orderKey).append("\",");
        sb.append("card_type:\"").append(bankInfo.getCardType()).append("\",");
        sb.append("channel_code_id:\"").append(gateWayId).append("\",");
        sb.append("bank_code:\"").append(bankInfo.getBankCode()).append("\",");
        sb.append("mobile_num:\"").append(mobileNumber).append("\",");
        sb.append("bind_id:\"").append(bankInfo.getBindId()).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * The resend request uses the order id from the first SMS response, so it needs that response
     * to be present.
     */
    final String getMobileMsgSourceRepeat() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\",");
        sb.append("order_id:\"").append(welsaliaMobileMsgModel.getOrderId())
                .append("\",");
        sb.append("mobile_num:\"").append(mobileNumber).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * The bank-list request carries only order number, merchant code and current token.
     */
    final String getBankListSource() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("order_no:\"").append(merchantOrder.getOrderNo())
                .append("\",");
        sb.append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                .append("\",");
        sb.append("token:\"").append(AppConfig.token).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 验证输入内容
     */
    final boolean isValidation() {

        if (!isNull(edCardNo.getText().toString())) {
            actId = edCardNo.getText().toString();
            if (!ValidateUtils.isBankCardNumber(actId)) {
                showDialogNoExit("银行卡号格式不正确！");
                return false;
            }
        } else {
            showDialogNoExit("银行卡号不能为空！");
            return false;
        }
        if (!isNull(edCardDate.getText().toString())) {
            expire = edCardDate.getText().toString();
            if (expire.length() < 4) {
                showDialogNoExit("信用卡有效期格式不正确！");
                return false;
            }
            // 输入为月年，转换为年月
            String month = expire.substring(0, 2);
            String year = expire.substring(2, 4);
            expireStr = year + month;
            if (!ValidateUtils.isValidExpiry(expireStr)) {
                showDialogNoExit("信用卡有效期格式不正确！");
                return false;
            }
        } else {
            showDialogNoExit("信用卡有效期不能为空！");
            return false;
        }

        if (!isNull(edCardCvv.getText().toString())) {
            cvv = edCardCvv.getText().toString();
        } else {
            showDialogNoExit("cvv2码不能为空！");
            return false;
        }

        if (!isNull(edCardName.getText().toString())) {
            realName = edCardName.getText().toString();
        } else {
            showDialogNoExit("姓名不能为空！");
            return false;
        }

        if (!isNull(edCardIdCode.getText().toString())) {
            cardID = edCardIdCode.getText().toString();
            if (!ValidateUtils.isIdCardNumber(cardID)) {
                showDialogNoExit("身份证号格式不正确！");
                return false;
            }
        } else {
            showDialogNoExit("身份证号为不为空！");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialogs and cancels the countdown so no tick tries to update a view after the
        // activity is gone.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (promptDialog != null) {
            promptDialog.cancel();
            promptDialog = null;
        }
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only result code 1 counts as a pick, whatever the request code. Any other result leaves
        // the hidden fields and the selection unchanged.
        if (resultCode == 1) {
            layoutCardNo.setVisibility(View.VISIBLE);
            layoutCardDate.setVisibility(View.VISIBLE);
            layoutCardCvv.setVisibility(View.VISIBLE);
            layoutCardName.setVisibility(View.VISIBLE);
            layoutIdCode.setVisibility(View.VISIBLE);
            layoutMobileNo.setVisibility(View.VISIBLE);
            layoutValidateCode.setVisibility(View.VISIBLE);
            if (!isNull(mobileNumber)) {
                edMobileNo.setText(mobileNumber);
                edMobileNo.setEnabled(false);
            }
            // 判断是否添加卡 0 没有增加卡 1 增加卡
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "bankList", Context.MODE_PRIVATE);
            String isAddCard = sharedPreferences.getString("isAddCard", "");
            txCardName.setVisibility(View.VISIBLE);
            if (isAddCard.equals("1")) {
                txCardName.setText("银行及类型");
                SharedPreferences sharedPref = getSharedPreferences("bankList",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("isAddCard", "0");
                editor.commit();
            }
            txBankType.setVisibility(TextView.VISIBLE);

            // The picked card's display text, type label, bank code and channel id come back as
            // extras. The no-bind source builders read the last three.
            txSelect.setText(data.getStringExtra("nameType"));
            selectedCardType = data.getStringExtra("cardType");
            selectBankCode = data.getStringExtra("bankCode");
            channelId = data.getStringExtra("channelId");
        }
    }

    // 验证码倒计时
    class TimeCount extends CountDownTimer {

        /**
         * Nested countdown that locks the get-code text while it runs. The time field is built
         * from the top-level class of the same name, so this nested one is not what onCreate
         * starts.
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disables the text on every tick and shows the whole seconds left using integer
            // division. For example, 45,300 ms remaining shows as 45 followed by the seconds
            // character.
            txGetValidateCode.setClickable(false);
            txGetValidateCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the get-code text and makes it tappable again.
            txGetValidateCode.setText("获取验证码");
            txGetValidateCode.setClickable(true);
        }
    }

}
