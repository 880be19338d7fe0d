/*
 * Shows the outcome of a payment on a screen built entirely in code, and passes a SUCCESS or
 * FAILED status to back() when the user lifts a finger from the confirm button. onCreate builds
 * the view tree first, which creates the text views it then fills from the launching intent's
 * extras. The raw payment flag is rewritten into a display label, and the confirm button's touch
 * listener tests that label, not the raw flag. The hardware back key is swallowed, so the confirm
 * button is the visible way off the screen.
 */
package com.welsalia.plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.bean.Config;
import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.DrawableUtils;
import com.welsalia.plugin.util.ValidateUtils;

public class PayResultActivity extends WelsaliaBaseActivity {

    /**
     * These text views are created inside getlayoutView, so they stay null until that method has
     * run in onCreate.
     */
    private TextView txt_amount;

    private TextView txPayResult;
    private TextView txMerchantName;
    private TextView txMerOrderNo;
    private TextView txOrderDateDes;
    private Config payMsg;

    /**
     * 支付结果
     */
    String payResult;
    /**
     * Copied straight from intent extras; each is null when its extra is absent, and the TextView
     * it feeds then shows empty text.
     */
    private String merchantName;
    private String merOrderNo;
    private String orderDate;
    private String orderAmount;
    /**
     * Static, so every instance shares the name from the most recent launch; it is passed to
     * back() together with the status string.
     */
    static String ActivityName;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the extras are read, because it creates txPayResult and the other text
        // views that the block below writes to.
        getlayoutView();
        context = this;
        ExitApplication.getInstance().addActivity(this);
        //快捷定义Intent
        Intent intent = getIntent();
        // With no intent every field stays null, including payResult, and the null check in the
        // confirm button's listener then makes a release do nothing.
        if (intent != null) {
            // The raw flag is replaced by a display label, so after this block payResult never
            // holds "T" or "F".
            payResult = intent.getStringExtra("payIsSuccess");
            //支付状态判定
            if ("T".equals(payResult)) {
                payResult = "支付成功";
            } else {
                payResult = "支付失败";
            }
            merchantName = intent.getStringExtra("merchantname");
            merOrderNo = intent.getStringExtra("payOrderNo");
            orderDate = intent.getStringExtra("payOrderDate");
            orderAmount = intent.getStringExtra("payOrderAmount");
            ActivityName = intent.getStringExtra("ActivityName");
            txPayResult.setText(payResult);
            txMerchantName.setText(merchantName);
            txMerOrderNo.setText(merOrderNo);
            txOrderDateDes.setText(orderDate);
            txt_amount.setText(orderAmount);
        }
    }

    /**
     * Bound only to the header back image, whose id 200001 is the case label here; that image is
     * created with visibility GONE.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 200001:
                    //判断状态
                    if (!isNull(payResult)) {
                        if (payResult.equals("T")) {
                            back("SUCCESS", ActivityName);
                        } else if (payResult.equals("F")) {
                            back("FAILED", ActivityName);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 以编程方式布局
     */
    private void getlayoutView() {
        //控制间距
        int padding = ValidateUtils.dpToPx(this, 30.0F);
        //控制布局宽度
        int layoutWidth = ValidateUtils.dpToPx(this, 240.0F);
        int layoutHeight = ValidateUtils.dpToPx(this, 120.0F);

        //设置布局显示居中
        LayoutParams params0 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        params0.gravity = Gravity.CENTER;

        LinearLayout layout_all = new LinearLayout(this);
        layout_all.setLayoutParams(params0);
        layout_all.setOrientation(LinearLayout.VERTICAL);
        layout_all.setBackgroundColor(Color.parseColor("#f2f2f2"));

        //头部布局
        RelativeLayout tLayout_head = new RelativeLayout(this);
        // The header is a RelativeLayout so the back image, the title and the logo can be pinned
        // to the left, the centre and the right of one 40dp bar.
        tLayout_head.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), PayResultActivity.class, Drawables.topTitleBgImage));
        LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(this, 40.0F));
        tLayout_head.setLayoutParams(paramsTop);

        RelativeLayout.LayoutParams param_back_btn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param_back_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param_back_btn.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins and paddings given as plain ints, here and below, are raw pixels rather than dp,
        // so the spacing they produce shrinks on denser screens.
        param_back_btn.leftMargin = 10;
        //返回键
        ImageView buttonback = new ImageView(this);
        buttonback.setScaleType(ImageView.ScaleType.CENTER);
        buttonback.setAdjustViewBounds(true);
        buttonback.setPadding(15, 10, 0, 10);
        // This id has to match the case label in clickListener, or a click on the image does
        // nothing.
        buttonback.setId(200001);
        buttonback.setVisibility(View.GONE);
        buttonback.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), PayResultActivity.class, Drawables.backImage));
        buttonback.setOnClickListener(clickListener);

        //标题栏
        RelativeLayout.LayoutParams pramas_center = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pramas_center.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView topTitle = new TextView(this);
        topTitle.setText("订单支付");
        topTitle.setTextSize(18);
        topTitle.setTextColor(Color.parseColor("#FFFFFF"));
        topTitle.setId(1000002);
        topTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams pramas_right = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pramas_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pramas_right.addRule(RelativeLayout.CENTER_VERTICAL);
        pramas_right.rightMargin = 10;
        //右侧按钮顶部logo
        ImageView payLogo = new ImageView(this);
        payLogo.setScaleType(ImageView.ScaleType.CENTER);
        payLogo.setAdjustViewBounds(true);
        payLogo.setId(100001);
        payLogo.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), PayResultActivity.class, Drawables.logoImage));
        // The three header children are added with their own RelativeLayout params, which carry
        // the left, centre and right rules set above.
        tLayout_head.addView(buttonback, param_back_btn);
        tLayout_head.addView(topTitle, pramas_center);

        tLayout_head.addView(payLogo, pramas_right);
        layout_all.addView(tLayout_head);


        //支付工具
        LayoutParams paramslayout = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
        paramslayout.topMargin = padding;
        paramslayout.bottomMargin = padding;
        paramslayout.leftMargin = padding;
        paramslayout.rightMargin = padding;
        paramslayout.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams paramslayoutSWE = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramslayoutSWE.gravity = Gravity.LEFT;
        paramslayoutSWE.setMargins(10, 10, 0, 0);

        // This row holds only the result label; it is filled in onCreate with the success or
        // failure text.
        LinearLayout PayWay = new LinearLayout(this);
        PayWay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        PayWay.setOrientation(LinearLayout.HORIZONTAL);
        PayWay.setPadding(0, 20, 0, 20);

        txPayResult = new TextView(this);
        txPayResult.setGravity(Gravity.LEFT);
        txPayResult.setTextSize(18);
        txPayResult.setTextColor(Color.parseColor("#4EC7F3"));

        PayWay.addView(txPayResult, paramslayoutSWE);

        layout_all.addView(PayWay);

        //分割线
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
        // Fills the row's width at 1 pixel high; the ImageView's grey background is the visible
        // divider line.
        LinearLayout.LayoutParams linearLayoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        ImageView imageView4 = new ImageView(this);
        imageView4.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        linearLayout4.addView(imageView4, linearLayoutParams4);

        layout_all.addView(linearLayout4);

        LinearLayout s1_Layout_tittle1 = new LinearLayout(this);
        s1_Layout_tittle1.setBackgroundColor(Color.parseColor("#FFFFFF"));
        s1_Layout_tittle1.setOrientation(LinearLayout.HORIZONTAL);
        s1_Layout_tittle1.setPadding(0, 10, 0, 0);

        // The amount row is created here but is filled and attached only after the date row. That
        // order gives the on-screen sequence: result, merchant name, order number, order date,
        // amount.
        LinearLayout s1_Layout_tittle3 = new LinearLayout(this);
        s1_Layout_tittle3.setBackgroundColor(Color.parseColor("#FFFFFF"));
        s1_Layout_tittle3.setOrientation(LinearLayout.HORIZONTAL);
        s1_Layout_tittle3.setPadding(0, 10, 0, 0);

        //商家名称
        LinearLayout.LayoutParams paramsSNE = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsSNE.gravity = Gravity.LEFT;
        paramsSNE.setMargins(10, 10, 0, 0);

        TextView textView_1 = new TextView(this);
        textView_1.setGravity(Gravity.LEFT);
        textView_1.setTextSize(18);
        textView_1.setText("商家名称：");
        textView_1.setTextColor(Color.parseColor("#ff50494a"));

        txMerchantName = new TextView(this);
        txMerchantName.setGravity(Gravity.LEFT);
        txMerchantName.setTextSize(18);
        txMerchantName.setTextColor(Color.parseColor("#ff50494a"));

        // The same params object serves both the label and the value, so both get the 10px left
        // and top margins.
        s1_Layout_tittle1.addView(textView_1, paramsSNE);

        s1_Layout_tittle1.addView(txMerchantName, paramsSNE);

        layout_all.addView(s1_Layout_tittle1);


        LinearLayout s1_Layout_tittle2 = new LinearLayout(this);
        s1_Layout_tittle2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        s1_Layout_tittle2.setOrientation(LinearLayout.HORIZONTAL);
        s1_Layout_tittle2.setPadding(0, 10, 0, 0);

        //商家单号
        LinearLayout.LayoutParams paramsSON = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsSON.gravity = Gravity.LEFT;
        paramsSON.setMargins(10, 10, 0, 0);

        TextView textView_2 = new TextView(this);
        textView_2.setGravity(Gravity.LEFT);
        textView_2.setTextSize(18);
        textView_2.setText("商家单号：");
        textView_2.setTextColor(Color.parseColor("#ff50494a"));

        txMerOrderNo = new TextView(this);
        txMerOrderNo.setGravity(Gravity.LEFT);
        txMerOrderNo.setTextSize(18);
        txMerOrderNo.setTextColor(Color.parseColor("#ff50494a"));

        s1_Layout_tittle2.addView(textView_2, paramsSON);
        s1_Layout_tittle2.addView(txMerOrderNo, paramsSON);

        layout_all.addView(s1_Layout_tittle2);

        //下单时间
        LinearLayout s1_Layout_payDate = new LinearLayout(this);
        s1_Layout_payDate.setBackgroundColor(Color.parseColor("#FFFFFF"));
        s1_Layout_payDate.setOrientation(LinearLayout.HORIZONTAL);
        s1_Layout_payDate.setPadding(0, 10, 0, 0);

        // Same pattern as the merchant and order-number rows: a fixed label followed by a value
        // view that onCreate fills later.
        LinearLayout.LayoutParams paramsPayDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsPayDate.gravity = Gravity.LEFT;
        paramsPayDate.setMargins(10, 10, 0, 0);

        TextView textView_payDate = new TextView(this);
        textView_payDate.setGravity(Gravity.LEFT);
        textView_payDate.setTextSize(18);
        textView_payDate.setText("下单时间：");
        textView_payDate.setTextColor(Color.parseColor("#ff50494a"));

        txOrderDateDes = new TextView(this);
        txOrderDateDes.setGravity(Gravity.LEFT);
        txOrderDateDes.setTextSize(18);
        txOrderDateDes.setTextColor(Color.parseColor("#ff50494a"));

        s1_Layout_payDate.addView(textView_payDate, paramsPayDate);
        s1_Layout_payDate.addView(txOrderDateDes, paramsPayDate);

        layout_all.addView(s1_Layout_payDate);

        //合计行
        LayoutParams paramsT3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsT3.gravity = Gravity.LEFT;
        paramsT3.setMargins(10, 10, 0, 0);

        TextView txTitle3 = new TextView(this);
        txTitle3.setGravity(Gravity.LEFT);
        txTitle3.setTextSize(18);
        txTitle3.setTextColor(Color.parseColor("#ff50494a"));

        txTitle3.setText("订单金额：");

        txt_amount = new TextView(this);
        txt_amount.setTextSize(18);
        txt_amount.setId(100002);
        txt_amount.setTextColor(Color.parseColor("#ff50494a"));

        s1_Layout_tittle3.addView(txTitle3, paramsT3);
        s1_Layout_tittle3.addView(txt_amount, paramsT3);
        // Attached only now, which places the amount below the order date even though its
        // container was built earlier.
        layout_all.addView(s1_Layout_tittle3);

        //分割线
        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        linearLayout3.addView(imageView, linearLayoutParams3);

        layout_all.addView(linearLayout3);

        //确认按钮
        LayoutParams paramsButton = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ValidateUtils.dpToPx(this, 45.0F));
        paramsButton.gravity = Gravity.CENTER;
        paramsButton.setMargins(10, 30, 10, 10);

        LinearLayout linearLayout_confirm = new LinearLayout(this);
        linearLayout_confirm.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_confirm.setPadding(0, 0, 0, 0);

        Button bt_confirm = new Button(this);
        bt_confirm.setBackgroundColor(Color.parseColor("#258EE5"));

        // The status is sent from this touch listener on ACTION_UP rather than from an onClick
        // handler, and the pressed colour is handled here as well.
        bt_confirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Darkens the button while the finger is down and restores the base colour on
                // ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#0170D9"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#258EE5"));
                    //判断状态
                    if (!isNull(payResult)) {
                        // Compares against the labels set in onCreate. For example, an extra of
                        // "T" becomes 支付成功 and leads to back("SUCCESS", ActivityName), while any
                        // other value becomes 支付失败 and leads to back("FAILED", ActivityName).
                        if (payResult.equals("支付成功")) {
                            back("SUCCESS", ActivityName);

                        } else if (payResult.equals("支付失败")) {
                            back("FAILED", ActivityName);
                        }
                    }

                }
                // Returning false leaves the event unconsumed, so the Button's own touch handling
                // still runs after this listener.
                return false;
            }
        });
        bt_confirm.setTextColor(Color.parseColor("#FFFFFF"));
        bt_confirm.setTextSize(18);
        bt_confirm.setText("返回商戶");

        linearLayout_confirm.addView(bt_confirm, paramsButton);

        layout_all.addView(linearLayout_confirm);
        // The whole programmatic tree becomes the content view here; no XML layout is inflated.
        setContentView(layout_all);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so the system does not finish the activity;
            // every other key falls through to super.
            case KeyEvent.KEYCODE_BACK:
                //什么也不做
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
