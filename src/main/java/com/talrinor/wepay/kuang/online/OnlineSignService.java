/*
 * Builds and sends the network requests that sign a bank card for a payment. Each method copies
 * the merchant and trade fields from TradeInfo, plus card and user input, into one protocol
 * request object. It then passes that object to onlineExecute with the caller's ResultNotifier;
 * fetchCertificate instead runs a CertificateTask. dispatchSign chooses among bindCardSms,
 * signWithNewCard and signWithBankCard by signType. verifySmsCode chooses the follow-up request
 * from which card object and which input are present. Wherever a guard fails, the method returns
 * without sending a request or calling the callback.
 */
package com.talrinor.wepay.kuang.online;

import android.content.Context;
import android.text.TextUtils;

import com.talrinor.maframe.ResultNotifier;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.core.protocol.ProtocolRegistry;
import com.talrinor.wepay.core.online.OnlineServiceBase;
import com.talrinor.wepay.kuang.entity.BankCardDetail;
import com.talrinor.wepay.kuang.entity.BankCardInfo;
import com.talrinor.wepay.kuang.entity.CardVerifyInput;
import com.talrinor.wepay.kuang.entity.CertificateResult;
import com.talrinor.wepay.kuang.entity.OnlineResult;
import com.talrinor.wepay.kuang.entity.VerifyResult;
import com.talrinor.wepay.kuang.protocol.BindBankCardRequest;
import com.talrinor.wepay.kuang.protocol.CardSmsRequest;
import com.talrinor.wepay.kuang.protocol.CertificateRequest;
import com.talrinor.wepay.kuang.protocol.NewCardSignRequest;
import com.talrinor.wepay.kuang.protocol.PayPwdSignRequest;
import com.talrinor.wepay.kuang.protocol.PayPwdVerifyRequest;
import com.talrinor.wepay.kuang.protocol.PreSignRequest;
import com.talrinor.wepay.kuang.protocol.ProtocolConfig;
import com.talrinor.wepay.kuang.protocol.SignCardRequest;
import com.talrinor.wepay.kuang.protocol.SmsSignRequest;
import com.talrinor.wepay.kuang.ui.SignParams;

/**
 * 网络通信,签约服务.
 * 
 */
public final class OnlineSignService extends OnlineServiceBase
{

    /**
     * 注册协议.
     */
    static
    {
        // Runs once when the class is initialized, so ProtocolConfig is registered before any
        // instance can send a request.
        ProtocolRegistry.addProtocol(new ProtocolConfig());
    }

    /**
     * 构造器.
     * 
     * @param ctx
     */
    public OnlineSignService(Context ctx)
    {
        // The base class keeps the context; fetchCertificate later reads it back as mContext.
        super(ctx);
    }

    /**
     * 签约预请求.
     * 
     * @param merchantInfo
     * @param callback
     */
    public final void preSign(TradeInfo merchantInfo, ResultNotifier<OnlineResult> callback)
    {
        // A null order returns silently, so the callback is not called and the caller gets no
        // notification.
        if (merchantInfo == null)
            return;

        // The pre-sign request carries only merchant and trade fields, with no card or cardholder
        // data.
        PreSignRequest request = new PreSignRequest();

        request.merchantToken = merchantInfo.token;
        request.merchantJdPin = merchantInfo.merchantJdPin;
        request.merchantOuterOrderNum=merchantInfo.merchantOuterOrderNum;
        request.merchantMobile=merchantInfo.merchantMobile;
        request.merchantUserId=merchantInfo.merchantUserId;
        request.merchantSign = merchantInfo.merchantSign;
        request.merchantNum = merchantInfo.merchantNum;
        request.merchantRemark = merchantInfo.merchantRemark;
        request.merchantTradeNum = merchantInfo.tradeNum;
        request.merchantTradeName = merchantInfo.tradeName;
        request.merchantTradeDescription = merchantInfo.tradeDescription;
        request.merchantTradeTime = merchantInfo.tradeTime;
        request.merchantTradeAmount = merchantInfo.tradeAmount;
        request.merchantCurrency = merchantInfo.currency;
        request.merchantNotifyUrl = merchantInfo.notifyUrl;

        // The base class sends the request; the outcome reaches the caller only through callback.
        onlineExecute(request, callback);
    }

    /**
     * 签约请求，提交持卡人手机号和银行卡号.
     * 
     * @param uiCardHolderMobile
     * 
     * @param uiBankCardNum
     * 
     * @param uiPreSignSource
     * @param merchantInfo
     * @param useSms
     * @param callback
     */
    public final void bindCardSms(String uiCardHolderMobile, String uiBankCardNum, String uiPreSignSource,
            TradeInfo merchantInfo, Boolean useSms, ResultNotifier<OnlineResult> callback)
    {
        // Same silent return as preSign when there is no order.
        if (merchantInfo == null)
            return;

        SignCardRequest request = new SignCardRequest();

        // Passed through as given; dispatchSign always passes true here.
        request.uiUseSms = useSms;

        request.merchantToken = merchantInfo.token;
        request.uiCardHolderMobile = uiCardHolderMobile;
        request.merchantJdPin = merchantInfo.merchantJdPin;
        request.merchantOuterOrderNum=merchantInfo.merchantOuterOrderNum;
        request.merchantMobile=merchantInfo.merchantMobile;
        request.merchantUserId=merchantInfo.merchantUserId;
        request.uiBankCardNum = uiBankCardNum;
        request.merchantSign = merchantInfo.merchantSign;
        request.merchantNum = merchantInfo.merchantNum;
        request.merchantRemark = merchantInfo.merchantRemark;
        request.merchantTradeNum = merchantInfo.tradeNum;
        request.merchantTradeName = merchantInfo.tradeName;
        request.merchantTradeDescription = merchantInfo.tradeDescription;
        request.merchantTradeTime = merchantInfo.tradeTime;
        request.merchantTradeAmount = merchantInfo.tradeAmount;
        request.merchantCurrency = merchantInfo.currency;
        request.merchantNotifyUrl = merchantInfo.notifyUrl;
        // The pre-sign source comes from the UI and is sent unchanged.
        request.uiPreSignSource = uiPreSignSource;

        onlineExecute(request, callback);
    }

    /**
     * 按签约类型发起签约.
     * 
     * @param signParams
     * @param bankCardInfo
     * @param bankCardDetail
     * @param merchantInfo
     * @param callback
     */
    public final void dispatchSign(SignParams signParams, BankCardInfo bankCardInfo, BankCardDetail bankCardDetail,
            TradeInfo merchantInfo, ResultNotifier<OnlineResult> callback)
    {
        // signParams itself must be non-null, since signType is read before any check. An empty
        // signType, or one that matches none of the three names below, sends nothing. When both
        // card objects are null, mobile and card number must both be present. For example,
        // signType "PRESIGN" with both cards null and an empty mobile returns with no request.
        // "signByBindBankCard" reaches signWithBankCard with null CVV and validity, and that
        // method still returns silently if bankCardInfo is null.
        if (merchantInfo == null || TextUtils.isEmpty(signParams.signType))
            return;

        // 既无已绑卡也无新卡信息时，手机号和卡号必须都有.
        if (bankCardDetail == null && bankCardInfo == null
                && (TextUtils.isEmpty(signParams.cardHolderMobile) || TextUtils.isEmpty(signParams.bankCardNum)))
            return;

        // 预签约类型.
        if (signParams.signType.equals("PRESIGN"))
            bindCardSms(signParams.cardHolderMobile, signParams.bankCardNum, signParams.preSignSource,
                    merchantInfo, true, callback);
        // 新卡签约
        else if (signParams.signType.equals("signByNewBankCard"))
            signWithNewCard(signParams.cardHolderMobile, signParams.backupHolderMobile,
                    merchantInfo, bankCardDetail, true, signParams.preSignSource, callback);
        // 已有银行卡签约
        else if (signParams.signType.equals("signByBindBankCard"))
            signWithBankCard(signParams.cardHolderMobile, null, null, bankCardInfo, merchantInfo, true, callback);
    }

    /**
     * 同 dispatchSign.
     * 
     * @param signParams
     * @param bankCardInfo
     * @param bankCardDetail
     * @param merchantInfo
     * @param callback
     */
    public final void redispatchSign(SignParams signParams, BankCardInfo bankCardInfo, BankCardDetail bankCardDetail,
            TradeInfo merchantInfo, ResultNotifier<OnlineResult> callback)
    {
        // Delegates unchanged, so the same guards and branch choice apply.
        dispatchSign(signParams, bankCardInfo, bankCardDetail, merchantInfo, callback);
    }

    /**
     * 已绑卡签约.
     * 
     * 
     * @param uiCardHolderMobile
     * @param uiBankCardCvv
     * @param uiBankCardValid
     * @param bankCardInfo
     * @param merchantInfo
     * @param useSms
     * @param callback
     */
    public final void signWithBankCard(String uiCardHolderMobile, String uiBankCardCvv, String uiBankCardValid,
            BankCardInfo bankCardInfo, TradeInfo merchantInfo, Boolean useSms, ResultNotifier<OnlineResult> callback)
    {
        // Needs both the order and a stored card; if either is missing it returns silently.
        if (merchantInfo == null || bankCardInfo == null)
            return;

        BindBankCardRequest request = new BindBankCardRequest();
        // A stored card is identified to the server by source, id and type, not by its card
        // number.
        request.uiBankCardSource = bankCardInfo.bankCardSource;
        request.uiBankCardId = bankCardInfo.bankCardId;
        request.uiBankCardType = bankCardInfo.bankCardType;
        request.uiUseSms = useSms;
        request.uiCardHolderMobile = uiCardHolderMobile;
        // CVV and validity may be null; dispatchSign passes null for both.
        request.uiBankCardCvv = uiBankCardCvv;
        request.uiBankCardValid = uiBankCardValid;

        request.merchantToken = merchantInfo.token;
        request.merchantMobile = merchantInfo.merchantMobile;
        request.merchantJdPin = merchantInfo.merchantJdPin;
        request.merchantOuterOrderNum=merchantInfo.merchantOuterOrderNum;
        request.merchantUserId=merchantInfo.merchantUserId;
        request.merchantSign = merchantInfo.merchantSign;
        request.merchantNum = merchantInfo.merchantNum;
        request.merchantRemark = merchantInfo.merchantRemark;
        request.merchantTradeNum = merchantInfo.tradeNum;
        request.merchantTradeName = merchantInfo.tradeName;
        request.merchantTradeDescription = merchantInfo.tradeDescription;
        request.merchantTradeTime = merchantInfo.tradeTime;
        request.merchantTradeAmount = merchantInfo.tradeAmount;
        request.merchantCurrency = merchantInfo.currency;
        request.merchantNotifyUrl = merchantInfo.notifyUrl;

        onlineExecute(request, callback);
    }

    /**
     * 新卡签约.
     * 
     * @param uiCardHolderMobile
     * @param backupHolderMobile
     * @param merchantInfo
     * @param bankCardDetail
     * @param useSms
     * @param _uiPreSignSource
     * @param callback
     */
    public final void signWithNewCard(String uiCardHolderMobile, String backupHolderMobile,
            TradeInfo merchantInfo, BankCardDetail bankCardDetail, Boolean useSms,
            String _uiPreSignSource, ResultNotifier<OnlineResult> callback)
    {
        // Needs the order and full new-card details; otherwise it returns silently.
        if (merchantInfo == null || bankCardDetail == null)
            return;

        NewCardSignRequest request = new NewCardSignRequest();

        request.uiUseSms = useSms;
        // bankCardDetail
        if (bankCardDetail != null)
        {
            // bankCardDetail is non-null here because of the return above, so every card field is
            // always copied.
            request.uiCardHolderIdCard = bankCardDetail.idCard;
            request.uiCardHolderName = bankCardDetail.userName;
            request.uiBankCodeEn = bankCardDetail.bankCodeEn;
            request.uiBankCardNum = bankCardDetail.bankCardNum;
            request.uiBankCardType = bankCardDetail.bankCardType;
            request.uiBankCardValid = bankCardDetail.valid;
            request.uiBankCardCvv = bankCardDetail.cvv;
            request.uiCardBankName = bankCardDetail.bankName;
        }
        // Carries the pre-sign source forward from the earlier pre-sign step.
        request.uiPreSignSource = _uiPreSignSource;
        request.uiCardHolderMobile = uiCardHolderMobile;

        request.merchantToken = merchantInfo.token;
        request.merchantMobile = merchantInfo.merchantMobile;
        request.merchantJdPin = merchantInfo.merchantJdPin;
        request.merchantOuterOrderNum=merchantInfo.merchantOuterOrderNum;
        request.merchantUserId=merchantInfo.merchantUserId;
        request.merchantSign = merchantInfo.merchantSign;
        request.merchantNum = merchantInfo.merchantNum;
        request.merchantRemark = merchantInfo.merchantRemark;
        request.merchantTradeNum = merchantInfo.tradeNum;
        request.merchantTradeName = merchantInfo.tradeName;
        request.merchantTradeDescription = merchantInfo.tradeDescription;
        request.merchantTradeTime = merchantInfo.tradeTime;
        request.merchantTradeAmount = merchantInfo.tradeAmount;
        request.merchantCurrency = merchantInfo.currency;
        request.merchantNotifyUrl = merchantInfo.notifyUrl;
        
        // Only the new-card request carries a backup mobile.
        request.backupHolderMobile=backupHolderMobile;

        onlineExecute(request, callback);
    }

    /**
     * 执行短信或支付密码验证.
     * 
     * @param uiCardHolderMobile
     * @param bankCardInfo
     * @param uiBankCardCvv
     * @param uiBankCardValid
     * @param bankCardDetail
     * @param input
     * @param merchantInfo
     * @param callback
     */
    public final void verifySmsCode(String uiCardHolderMobile, BankCardInfo bankCardInfo, String uiBankCardCvv,
            String uiBankCardValid, BankCardDetail bankCardDetail, CardVerifyInput input, TradeInfo merchantInfo,
            ResultNotifier<VerifyResult> callback)
    {
        // Needs the order, the verify input and at least one card object; the checks return
        // silently otherwise.
        if (merchantInfo == null || input == null)
            return;

        if (bankCardDetail == null && bankCardInfo == null)
            return;

        // new card
        if (bankCardDetail != null && !TextUtils.isEmpty(input.checkcode))
        {
            // The new-card SMS path is taken when bankCardDetail is present and checkcode is
            // non-empty. It wins even if bankCardInfo and a pay password are also supplied.
            SmsSignRequest request = new SmsSignRequest();

            request.merchantToken = merchantInfo.token;
            request.merchantMobile = merchantInfo.merchantMobile;

            request.uiCardHolderMobile = uiCardHolderMobile;
            request.merchantJdPin = merchantInfo.merchantJdPin;
            request.merchantOuterOrderNum=merchantInfo.merchantOuterOrderNum;
            request.merchantUserId=merchantInfo.merchantUserId;
            request.merchantSign = merchantInfo.merchantSign;
            request.merchantNum = merchantInfo.merchantNum;
            request.merchantRemark = merchantInfo.merchantRemark;
            request.merchantTradeNum = merchantInfo.tradeNum;
            request.merchantTradeName = merchantInfo.tradeName;
            request.merchantTradeDescription = merchantInfo.tradeDescription;
            request.merchantTradeTime = merchantInfo.tradeTime;
            request.merchantTradeAmount = merchantInfo.tradeAmount;
            request.merchantCurrency = merchantInfo.currency;
            request.merchantNotifyUrl = merchantInfo.notifyUrl;

            request.uiBirthday = input.birthday;
            // checkcode is known to be non-empty here, so the "" fallback is only reached if the
            // guard above changes.
            request.uiSms = input.checkcode == null ? "" : input.checkcode;

            // bankCardDetail
            if (bankCardDetail != null)
            {
                request.uiCardHolderIdCard = bankCardDetail.idCard;
                request.uiCardHolderName = bankCardDetail.userName;
                request.uiBankCodeEn = bankCardDetail.bankCodeEn;
                request.uiBankCardNum = bankCardDetail.bankCardNum;
                request.uiBankCardType = bankCardDetail.bankCardType;
                request.uiBankCardValid = bankCardDetail.valid;
                request.uiBankCardCvv = bankCardDetail.cvv;
            }

            onlineExecute(request, callback);
            
            // The return stops the bound-card branches below from sending a second request.
            return;
        }

        // From here on a stored card is required. For example, a new card with an empty checkcode
        // and no bankCardInfo ends here with no request.
        if (bankCardInfo == null)
            return;

        // paypwd
        if (!TextUtils.isEmpty(input.payPwd))
        {
            // The password branch is checked before the SMS branch, so when both payPwd and
            // checkcode are non-empty, only the password request is sent.
            PayPwdSignRequest request = new PayPwdSignRequest();

            request.uiBankCardSource = bankCardInfo.bankCardSource;
            request.uiBankCardId = bankCardInfo.bankCardId;
            request.uiBankCardType = bankCardInfo.bankCardType;

            request.uiCardHolderMobile = uiCardHolderMobile;

            request.merchantToken = merchantInfo.token;
            request.merchantMobile = merchantInfo.merchantMobile;
            request.merchantJdPin = merchantInfo.merchantJdPin;
            request.merchantOuterOrderNum=merchantInfo.merchantOuterOrderNum;
            request.merchantUserId=merchantInfo.merchantUserId;
            request.merchantSign = merchantInfo.merchantSign;
            request.merchantNum = merchantInfo.merchantNum;
            request.merchantRemark = merchantInfo.merchantRemark;
            request.merchantTradeNum = merchantInfo.tradeNum;
            request.merchantTradeName = merchantInfo.tradeName;
            request.merchantTradeDescription = merchantInfo.tradeDescription;
            request.merchantTradeTime = merchantInfo.tradeTime;
            request.merchantTradeAmount = merchantInfo.tradeAmount;
            request.merchantCurrency = merchantInfo.currency;
            request.merchantNotifyUrl = merchantInfo.notifyUrl;

            request.uiBankCardCvv = uiBankCardCvv;
            request.uiBankCardValid = uiBankCardValid;

            request.uiBirthday = input.birthday;
            // payPwd is non-empty here, so the "" fallback matches the SMS case above.
            request.uiPwd = input.payPwd == null ? "" : input.payPwd;

            onlineExecute(request, callback);
            
            return;
        }
        // SMS verification for a stored card. If both payPwd and checkcode are empty, nothing is
        // sent and the callback is not called.
        if (!TextUtils.isEmpty(input.checkcode))
        {
            // sms
            CardSmsRequest request = new CardSmsRequest();

            request.uiBankCardSource = bankCardInfo.bankCardSource;
            request.uiBankCardId = bankCardInfo.bankCardId;
            request.uiBankCardType = bankCardInfo.bankCardType;

            request.uiCardHolderMobile = uiCardHolderMobile;

            request.merchantToken = merchantInfo.token;
            request.merchantMobile = merchantInfo.merchantMobile;
            request.merchantJdPin = merchantInfo.merchantJdPin;
            request.merchantOuterOrderNum=merchantInfo.merchantOuterOrderNum;
            request.merchantUserId=merchantInfo.merchantUserId;
            request.merchantSign = merchantInfo.merchantSign;
            request.merchantNum = merchantInfo.merchantNum;
            request.merchantRemark = merchantInfo.merchantRemark;
            request.merchantTradeNum = merchantInfo.tradeNum;
            request.merchantTradeName = merchantInfo.tradeName;
            request.merchantTradeDescription = merchantInfo.tradeDescription;
            request.merchantTradeTime = merchantInfo.tradeTime;
            request.merchantTradeAmount = merchantInfo.tradeAmount;
            request.merchantCurrency = merchantInfo.currency;
            request.merchantNotifyUrl = merchantInfo.notifyUrl;

            request.uiBankCardCvv = uiBankCardCvv;
            request.uiBankCardValid = uiBankCardValid;

            request.uiBirthday = input.birthday;
            request.uiSms = input.checkcode == null ? "" : input.checkcode;

            onlineExecute(request, callback);
            
            return;
        }
    }

    /**
     * 执行支付密码验证.
     * 
     * @param uiMoblie
     * @param merchantToken
     * @param maskMobile
     * @param merchantInfo
     * @param uiPayPwd
     * @param callback
     */
    public final void verifyPayPassword(String uiMoblie, String merchantToken, String maskMobile,
            TradeInfo merchantInfo, String uiPayPwd,
            ResultNotifier<VerifyResult> callback)
    {

        // Precondition: merchantInfo must be non-null, since it is read directly with no guard,
        // unlike the other methods.
        PayPwdVerifyRequest request = new PayPwdVerifyRequest();

        request.merchantToken = merchantInfo.token;
        request.merchantJdPin = merchantInfo.merchantJdPin;
        request.merchantSign = merchantInfo.merchantSign;
        request.merchantNum = merchantInfo.merchantNum;
        // Overwrites the token set above. A non-empty merchantToken argument wins; null or ""
        // falls back to merchantInfo.token. For example, "abc" is sent as is, while "" sends the
        // order's token.
        request.merchantToken = !TextUtils.isEmpty(merchantToken) ? merchantToken : merchantInfo.token;
        request.uiMoblie = uiMoblie;
        request.uiPayPwd = uiPayPwd;
        // The masked mobile is sent exactly as the caller supplies it.
        request.maskMobile = maskMobile;

        onlineExecute(request, callback);
    }

    /**
     * 获取证书信息.
     * 
     * @param sdkCertificateMD5
     * @param callback
     */
    public final void fetchCertificate(String sdkCertificateMD5, ResultNotifier<CertificateResult> callback)
    {
        // The certificate request carries only the SDK certificate digest, with no order data.
        CertificateRequest request = new CertificateRequest();
        request.sdkCertificateMD5 = sdkCertificateMD5;

        // 异步执行.
        CertificateTask task = new CertificateTask(this, callback, request, callback);
        // Runs asynchronously through the task with the context kept by the base class, not
        // through onlineExecute.
        task.execute(this.mContext);
    }
}
