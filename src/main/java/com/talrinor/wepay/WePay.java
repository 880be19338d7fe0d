/*
 * Starts the payment screen for a merchant order. pay first runs checkTradeInfo and returns the
 * first error message it finds. If every check passes, pay sets blank optional fields to empty
 * strings on the caller's own TradeInfo. It then launches WePayActivity for a result, with the
 * order under the TRADE_INFO extra. A null return from pay means the activity was started.
 */
package com.talrinor.wepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrinor.wepay.util.ValidateUtil;
import com.talrinor.wepay.kuang.ui.WePayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class WePay {
    
    /**
     * 交易信息参数名
     */
    public static final String TRADE_INFO = "tradeInfo";
    /**
     * 交易结果参数名
     */
    public static final String PAY_RESULT = "payResult";
    
    /**
     * Returns a localized error string when the order is invalid, and then nothing is launched.
     * Returns null once startActivityForResult has been called; requestCode is handed back to the
     * caller's onActivityResult.
     */
    public static String pay(Activity activity, TradeInfo tradeInfo, int requestCode) {
        // Uses the application context only to read the error strings from resources.
        String result = checkTradeInfo(activity.getApplicationContext(), tradeInfo);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // Optional fields that are null or empty become "", so the requests built later never
        // carry null for them. This mutates the caller's tradeInfo in place.
        if (TextUtils.isEmpty(tradeInfo.token)) {
            tradeInfo.token = "";
        }
        if (TextUtils.isEmpty(tradeInfo.merchantJdPin)) {
            tradeInfo.merchantJdPin = "";
        }
        if(TextUtils.isEmpty(tradeInfo.merchantOuterOrderNum)){
            tradeInfo.merchantOuterOrderNum="";
        }
        if(TextUtils.isEmpty(tradeInfo.merchantUserId)){
            tradeInfo.merchantUserId="";
        }
        if (TextUtils.isEmpty(tradeInfo.merchantMobile)) {
            tradeInfo.merchantMobile = "";
        }
        if (TextUtils.isEmpty(tradeInfo.merchantRemark)) {
            tradeInfo.merchantRemark = "";
        }
        if (TextUtils.isEmpty(tradeInfo.tradeDescription)) {
            tradeInfo.tradeDescription = "";
        }

        Intent intent = new Intent();
        intent.setClass(activity, WePayActivity.class);
        intent.putExtra(TRADE_INFO, tradeInfo);
        activity.startActivityForResult(intent, requestCode);
        return null;
    }

    
    /**
     * Runs the checks in a fixed order and returns the message of the first one that fails; null
     * means every check passed. merchantMobile is optional, but when it is present it must pass
     * ValidateUtil.isMobile.
     */
    private static String checkTradeInfo(Context context, TradeInfo tradeInfo){
        
        if(TextUtils.isEmpty(tradeInfo.merchantSign)) {
            return context.getResources().getString(R.string.wepay_verify_merchantsign_error);
        }
        if(!TextUtils.isEmpty(tradeInfo.merchantMobile) && !ValidateUtil.isMobile(tradeInfo.merchantMobile)) {
            return context.getResources().getString(R.string.wepay_verify_mobile_error);
        }
        if(TextUtils.isEmpty(tradeInfo.merchantNum)) {
            return context.getResources().getString(R.string.wepay_verify_merchantnum_error);
        }
        if(TextUtils.isEmpty(tradeInfo.tradeNum)) {
            return context.getResources().getString(R.string.wepay_verify_tradenum_error);
        }
        if(TextUtils.isEmpty(tradeInfo.tradeName)) {
            return context.getResources().getString(R.string.wepay_verify_tradename_error);
        }
        // Null is tested on its own because SimpleDateFormat.parse throws NullPointerException for
        // null, not ParseException, and only ParseException is caught below.
        if(tradeInfo.tradeTime==null) {
            return context.getResources().getString(R.string.wepay_verify_tradetime_error);
        }
        try{
            // Only success matters; the parsed Date is thrown away. The format is lenient by
            // default and parses from the start of the string, so "2x" fails, while out-of-range
            // fields roll over and text after a matching prefix is ignored.
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tradeInfo.tradeTime);
        }catch(ParseException e){
            return context.getResources().getString(R.string.wepay_verify_tradetime_error);
        }
        
        // tradeAmount is a long, so zero and every negative value are rejected here.
        if(tradeInfo.tradeAmount<=0) {
            return context.getResources().getString(R.string.wepay_verify_tradeamount_error);
        }
        
        if(TextUtils.isEmpty(tradeInfo.currency)) {
            return context.getResources().getString(R.string.wepay_verify_currency_error);
        }
        if(TextUtils.isEmpty(tradeInfo.notifyUrl)) {
            return context.getResources().getString(R.string.wepay_verify_notifyUrl_error);
        }
        return null;
        
    }

}
