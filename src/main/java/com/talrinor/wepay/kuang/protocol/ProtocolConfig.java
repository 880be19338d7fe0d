/*
 * Registers the sign-up protocol: each request class with its server path and the result class its
 * reply fills. Several requests share OnlineResult or VerifyResult, so their replies are read the
 * same way.
 */
package com.talrinor.wepay.kuang.protocol;

import com.talrinor.wepay.core.protocol.ProtocolGroup;
import com.talrinor.wepay.kuang.entity.CertificateResult;
import com.talrinor.wepay.kuang.entity.OnlineResult;
import com.talrinor.wepay.kuang.entity.VerifyResult;

/**
 * 签约协议: 请求类 → 服务器路径, 结果类.
 */
public class ProtocolConfig extends ProtocolGroup
{
    public ProtocolConfig()
    {
        // The request class is the key, so each class maps to one path; PreSignRequest adds no
        // fields, yet its own class is what selects the preSign path.
        add(CertificateRequest.class, "/wepay/certificate", CertificateResult.class);
        add(PreSignRequest.class, "/wepay/preSign", OnlineResult.class);
        add(SignCardRequest.class, "/wepay/signCard", OnlineResult.class);
        add(NewCardSignRequest.class, "/wepay/newCardSign", OnlineResult.class);
        add(BindBankCardRequest.class, "/wepay/bindBankCard", OnlineResult.class);
        add(SmsSignRequest.class, "/wepay/smsSign", VerifyResult.class);
        add(CardSmsRequest.class, "/wepay/cardSms", VerifyResult.class);
        add(PayPwdSignRequest.class, "/wepay/payPwdSign", VerifyResult.class);
        add(PayPwdVerifyRequest.class, "/wepay/payPwdVerify", VerifyResult.class);
    }
}
