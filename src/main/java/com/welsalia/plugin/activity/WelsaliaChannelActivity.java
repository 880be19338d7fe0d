/*
 * Takes a merchant order passed as an XML string in the launching intent, checks it, asks a server
 * on a background thread which payment channel to use, and acts on the reply. onCreate parses and
 * validates the order and checks the network before calling getChannel. getChannel posts signed
 * parameters and hands the parsed reply back through handler, whose SUCCESS case runs judgeChannel
 * on the main thread. judgeChannel verifies the reply's signature, then starts the UnionPay
 * payment, forwards to OrderMessageActivity, or shows a dialog. Payment results that come back in
 * onActivityResult are passed to back together with the caller name held in ActivityName.
 */
package com.welsalia.plugin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.welsalia.plugin.bean.OrderRequest;
import com.welsalia.plugin.bean.PaymentRequest;
import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.CommUtils;
import com.welsalia.plugin.util.HttpRequester;
import com.welsalia.plugin.util.ParamValidator;
import com.welsalia.plugin.util.ResponseParser;
import com.welsalia.plugin.widget.WelsaliaFrameDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WelsaliaChannelActivity extends WelsaliaBaseActivity {
    private static final String TAG = WelsaliaChannelActivity.class.getSimpleName();
    /**
     * Message codes that the worker thread in getChannel sends to handler.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 0;
    private String xml;
    /**
     * Read from the intent in onCreate, copied into the intent for OrderMessageActivity, and
     * passed to back with each payment result.
     */
    public static String ActivityName;
    private Context context;
    /**
     * Set only when parsing succeeds in onCreate; getSource and the worker thread in getChannel
     * read it afterwards.
     */
    public OrderRequest merchantOrder;
    /**
     * Written by the worker thread before it sends SUCCESS and read by judgeChannel once that
     * message is handled, so the write comes before the read.
     */
    PaymentRequest channelModel;
    private WelsaliaFrameDialog promptDialog;

    /**
     * Built during field initialisation on the main thread, so its messages are handled there, and
     * judgeChannel and showDialog can touch the UI even though the worker thread sends the
     * messages.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    judgeChannel();
                    break;

                case ERROR:
                    // ERROR covers both a null response stream and any exception thrown while
                    // building, sending or parsing the request.
                    showDialog("数据获取失败，请稍后再试");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading screen is built in code and shown at once, so the spinner is visible while
        // the channel request runs.
        setContentView(getlayoutView());
        context = this;
        ExitApplication.getInstance().addActivity(this);
        Intent intent = getIntent();

        if (intent != null) {
            xml = intent.getStringExtra("xml");
            ActivityName = intent.getStringExtra("ActivityName");
        }
        // A null intent or a missing "xml" extra both leave xml null, so the error dialog is shown
        // and no further steps run.
        if (xml == null) {
            this.showDialog("商家请求报文不能为空");
            return;
        }
        // getBytes() with no argument encodes the XML with the platform default charset before it
        // is parsed.
        ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
        try {
            // If parsing throws, the method returns with merchantOrder unset, so validation and
            // the network request never run.
            merchantOrder = ResponseParser.parsePaymentRequest(bais);
        } catch (Exception e) {
            e.printStackTrace();
            this.showDialog("商家请求报文格式有误");
            return;
        }
        if (!ParamValidator.validateOrder(merchantOrder)) {
            // The dialog text is looked up in AppConfig.errorMessages using the key that
            // ParamValidator.lastError holds after validation fails.
            this.showDialog(AppConfig.errorMessages.get(ParamValidator.lastError));
            return;
        }
        // 检查网络连接
        if (!isNetWorkConnected()) {
            this.showDialog("无法连接网络,请检查网络配置");
            return;
        }

        // Each check above returns early, so the request starts only for a parsed, validated order
        // while the network is connected.
        getChannel();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a full-screen RelativeLayout with a centred vertical column that holds a spinner
     * above a grey loading message.
     */
    private RelativeLayout getlayoutView() {
        // 外层布局
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        try {
            // An IOException from opening the asset is caught and logged, and a null decode result
            // is skipped, so in either case the screen still appears, just without a background
            // image.
            InputStream is = getResources().getAssets().open("welsalia_bg.png");
            if (is != null) {
                Bitmap image = BitmapFactory.decodeStream(is);
                if (image != null) {
                    layout.setBackgroundDrawable(new BitmapDrawable(image));
                }
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 中部可显示布局
        LayoutParams relativeParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout layout2 = new LinearLayout(this);
        relativeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout2.setLayoutParams(relativeParam);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout.addView(layout2);
        // 顶部进度条布局
        android.widget.LinearLayout.LayoutParams linearParam = getLinearLayoutParam(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ProgressBar bar = new ProgressBar(this);
        linearParam.gravity = Gravity.CENTER;
        bar.setLayoutParams(linearParam);
        layout2.addView(bar);
        // 底部文字信息
        android.widget.LinearLayout.LayoutParams linearParam2 = getLinearLayoutParam(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tView = new TextView(this);
        linearParam2.gravity = Gravity.CENTER;
        // The margin is in raw pixels, while setTextSize(22) below uses scaled pixels by default.
        linearParam2.topMargin = 8;
        tView.setGravity(Gravity.CENTER);
        tView.setLayoutParams(linearParam2);
        tView.setTextColor(Color.parseColor("#999999"));
        tView.setTextSize(22);
        tView.setText("正在为您加载...");
        layout2.addView(tView);

        return layout;
    }

    private LinearLayout.LayoutParams getLinearLayoutParam(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * 生成用于 signature 参数的订单数据 JSON 串
     *
     * @return
     */
    final String getSource() {
        // Joins the order fields into a brace-wrapped string with unquoted keys and quoted values,
        // and adds extend_param only when the memo is not empty. Example: merchant_code M1,
        // order_no 42 and an empty memo give
        // {merchant_code:"M1",interface_version:"…",sign_type:"…",sign:"…",order_no:"42",order_amount:"…",product_name:"…"}
        // with no extend_param key.
        StringBuilder src = new StringBuilder();
        if (!merchantOrder.getMemo().equals("")) {
            src.append("{").append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                    .append("\",").append("interface_version:\"")
                    .append(merchantOrder.getInterfaceVersion()).append("\",")
                    .append("sign_type:\"").append(merchantOrder.getSignType()).append("\",")
                    .append("sign:\"").append(merchantOrder.getSign()).append("\",")
                    .append("order_no:\"").append(merchantOrder.getOrderNo()).append("\",")
                    .append("order_amount:\"").append(merchantOrder.getOrderAmount()).append("\",")
                    .append("product_name:\"").append(merchantOrder.getProductName()).append("\",")
                    .append("extend_param:\"").append(merchantOrder.getMemo()).append("\"")
                    .append("}");
        } else {
            src.append("{").append("merchant_code:\"").append(merchantOrder.getMerchantCode())
                    .append("\",").append("interface_version:\"")
                    .append(merchantOrder.getInterfaceVersion()).append("\",")
                    .append("sign_type:\"").append(merchantOrder.getSignType()).append("\",")
                    .append("sign:\"").append(merchantOrder.getSign()).append("\",")
                    .append("order_no:\"").append(merchantOrder.getOrderNo()).append("\",")
                    .append("order_amount:\"").append(merchantOrder.getOrderAmount()).append("\",")
                    .append("product_name:\"").append(merchantOrder.getProductName()).append("\"")
                    .append("}");

        }
        return src.toString();
    }

    private void getChannel() {
        // 后台线程请求渠道路由，结果通过 handler 返回
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("service_type", AppConfig.SERVICE_TYPE);
                    // The signature parameter is the getSource string passed through
                    // CommUtils.encrypt.
                    params.put("signature", CommUtils.encrypt(getSource()));
                    params.put("notify_url", merchantOrder.getNotifyUrl());
                    params.put("order_no", merchantOrder.getOrderNo());
                    params.put("order_time", merchantOrder.getOrderTime());
                    params.put("product_name", merchantOrder.getProductName());
                    String redo_flag = merchantOrder.getRedoFlag();
                    // Each optional field is added only when ParamValidator.isEmpty rejects it as
                    // empty, so the server receives no key at all rather than an empty value.
                    if (!ParamValidator.isEmpty(redo_flag))
                        params.put("redo_flag", redo_flag);
                    String product_code = merchantOrder.getProductCode();
                    if (!ParamValidator.isEmpty(product_code))
                        params.put("product_code", product_code);
                    String product_num = merchantOrder.getProductNum();
                    if (!ParamValidator.isEmpty(product_num))
                        params.put("product_num", product_num);
                    String product_desc = merchantOrder.getProductDesc();
                    if (!ParamValidator.isEmpty(product_desc))
                        params.put("product_desc", product_desc);
                    String extra_return_param = merchantOrder.getExtraReturnParam();
                    if (!ParamValidator.isEmpty(extra_return_param))
                        params.put("extra_return_param", extra_return_param);

                    InputStream resultStream = HttpRequester.post(AppConfig.CHANNEL_QUERY_URL, params, "utf-8");

                    if (resultStream != null) {
                        // channelModel is assigned before SUCCESS is sent, so judgeChannel sees
                        // the parsed reply.
                        channelModel = ResponseParser.parsePayResponse(resultStream);
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        handler.sendEmptyMessage(ERROR);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);

                }
            }
        });
        executor.shutdown();
    }

    final void judgeChannel() {
        // If channelModel is null, no branch runs and the loading screen stays up.
        if (null != channelModel) {
            String status = channelModel.getIsSuccess();
            String sign = channelModel.getDigitalSign();
            // "T" selects the gateway branches. Any other value is treated as an error whose text
            // comes from the error_code field.
            if (!"T".equals(status)) {
                // 验证签名
                if (!CommUtils.verify(status + channelModel.getErrorCode(), sign)) {
                    this.showDialog("数据非法");
                    return;
                }
                // getErrorDesc turns the error code into the message that is displayed.
                this.showDialog(getErrorDesc(channelModel.getErrorCode()));
            } else {

                // These two gateway IDs are reported as a business configuration error before any
                // signature check.
                if (AppConfig.GATEWAY_CONFIG_ERROR_1.equals(channelModel.getGatewayId())
                        || AppConfig.GATEWAY_CONFIG_ERROR_2.equals(channelModel.getGatewayId())) {
                    this.showDialog("业务配置有误，请联系业务人员");
                    return;
                } else if (AppConfig.GATEWAY_UNIONPAY_1.equals(channelModel.getGatewayId())
                        || AppConfig.GATEWAY_UNIONPAY_2.equals(channelModel.getGatewayId())) {
                    // This branch signs is_success, gatewayid and tn, in that order.
                    // tn holds the encrypted transaction number, which is decrypted only
                    // after verification.
                    if (!CommUtils.verify(status + channelModel.getGatewayId()
                            + channelModel.getTn(), sign)) {
                        this.showDialog("数据非法");
                        return;
                    }
                    // The transaction number is decrypted only after the signature over its
                    // encrypted form has passed.
                    String tn = CommUtils.decrypt(channelModel.getTn());
                    // Launches the UnionPay PayActivity with the decrypted transaction number; its
                    // result comes back to onActivityResult.
                    UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null,
                            null, tn, "00");
                } else if (AppConfig.GATEWAY_ORDER_MESSAGE.equals(channelModel.getGatewayId())) {
                    // This branch signs is_success, token, gatewayid and orderkey, in that
                    // order.
                    if (!CommUtils.verify(status + channelModel.getToken() + channelModel.getGatewayId()
                            + channelModel.getOrderKey(), sign)) {
                        this.showDialog("数据非法");
                        return;
                    }
                    // Passes on the original XML and caller name together with the reply's token,
                    // order key and merchant name, then finishes this activity so it leaves the
                    // back stack.
                    Intent intent = new Intent(this, OrderMessageActivity.class);
                    intent.putExtra("xml", xml);
                    intent.putExtra("ActivityName", ActivityName);
                    intent.putExtra("gateway_id", channelModel.getGatewayId());
                    intent.putExtra("orderkey", channelModel.getOrderKey());
                    intent.putExtra("token", channelModel.getToken());
                    intent.putExtra("merchantname", channelModel.getMerchantName());
                    startActivity(intent);
                    finish();
                } else {
                    // The server reported success, but its gateway ID matches none of the
                    // configured values.
                    this.showDialog("无对应的支付类型");
                }
            }
        }
    }

    /**
     * 显示一个普通Dialog
     */
    private void showNormalDialog() {
        // Both button listeners are empty, so either button only closes the dialog.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(
                this);
        normalDialog.setTitle("我是一个普通Dialog");
        normalDialog.setMessage("你要点击哪一个按钮呢?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data, back is not called.
        if (data == null) {
            return;
        }
        if (data != null) {
            // pay_result is compared without regard to case: "success" maps to SUCCESS, "fail" to
            // FAILED and "cancel" to UNPAY, and any other value leads to no call to back.
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {

                back("SUCCESS", ActivityName);
            } else if (str.equalsIgnoreCase("fail")) {
                // 支付失败！
                back("FAILED", ActivityName);

            } else if (str.equalsIgnoreCase("cancel")) {
                // 用户取消了支付
                back("UNPAY", ActivityName);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the prompt dialog if one exists so it does not outlive the activity's window,
        // then clears the field so a later call does not cancel it again.
        if (promptDialog != null) {
            promptDialog.cancel();
            promptDialog = null;
        }
    }
}
