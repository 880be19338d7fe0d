/*
 * Runs the pay screen as a chain of server steps, driven by callbacks and the single next button.
 * After the certificate fetch comes preSign. Each OnlineResult goes to mSignStep, which signs at
 * once, asks for card input or asks for a code. Each VerifyResult goes to mVerifyStep, which
 * either asks for the password once more or ends with the trade status. onClick picks the button's
 * action from mPwdCheck, mVerifyType and signType, in that order, and any failure shows a toast
 * and leaves the screen as it is.
 */
package com.talrinor.wepay.kuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrinor.maframe.ResultNotifier;
import com.talrinor.wepay.R;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.WePay;
import com.talrinor.wepay.kuang.entity.BankCardDetail;
import com.talrinor.wepay.kuang.entity.BankCardInfo;
import com.talrinor.wepay.kuang.entity.CardVerifyInput;
import com.talrinor.wepay.kuang.entity.CertificateResult;
import com.talrinor.wepay.kuang.entity.OnlineResult;
import com.talrinor.wepay.kuang.entity.VerifyResult;
import com.talrinor.wepay.kuang.online.OnlineSignService;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 支付页: 读 tradeInfo, 取证书, 预签约, 按服务器给的签约类型签约, 短信或支付密码验证,
 * 需要时再校验支付密码, 最后以 payResult 把交易状态返回给调用者.
 */
public class WePayActivity extends Activity implements View.OnClickListener
{
    /**
     * Read from the intent in onCreate and passed to every service call; its merchantMobile also
     * prefills the mobile box.
     */
    private TradeInfo mTradeInfo;

    private OnlineSignService mService;

    private final SignParams mSignParams = new SignParams();

    /**
     * The last bound card the server sent; kept across replies that omit it.
     */
    private BankCardInfo mBankCardInfo;

    /**
     * Stays null unless the user submitted the new-card form, so the sign and verify calls get
     * null otherwise.
     */
    private BankCardDetail mBankCardDetail;

    /**
     * 已发过签约, 再签约用 redispatchSign.
     */
    private boolean mSignSent;

    /**
     * 签约后的验证方式: "sms" 或 "pwd".
     */
    private String mVerifyType;

    /**
     * 待校验支付密码的验证结果.
     */
    private VerifyResult mPwdCheck;

    /**
     * All seven boxes share one layout and show decides which are visible; mCode is reused for the
     * SMS code, the card password and the later pay-password check.
     */
    private EditText mMobile, mCardNum, mIdCard, mUserName, mValid, mCvv, mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wepay_activity_pay);
        mMobile = (EditText) findViewById(R.id.wepay_mobile);
        mCardNum = (EditText) findViewById(R.id.wepay_card_num);
        mIdCard = (EditText) findViewById(R.id.wepay_id_card);
        mUserName = (EditText) findViewById(R.id.wepay_user_name);
        mValid = (EditText) findViewById(R.id.wepay_valid);
        mCvv = (EditText) findViewById(R.id.wepay_cvv);
        mCode = (EditText) findViewById(R.id.wepay_code);
        findViewById(R.id.wepay_next).setOnClickListener(this);
        // Hides every box until the server's first reply says what to ask for.
        show();

        // A missing extra gives null here and the next line throws, so the caller must pass a
        // TradeInfo under WePay.TRADE_INFO.
        mTradeInfo = (TradeInfo) getIntent().getSerializableExtra(WePay.TRADE_INFO);
        mMobile.setText(mTradeInfo.merchantMobile);
        mService = new OnlineSignService(this);
        // preSign starts only after the certificate fetch succeeds; a failure stops the flow at
        // the toast.
        mService.fetchCertificate(certificateMD5(), new Step<CertificateResult>()
        {
            @Override
            public void notifySuccess(CertificateResult result)
            {
                mService.preSign(mTradeInfo, mSignStep);
            }
        });
    }

    /**
     * 预签约和签约的结果: 待验证时显示验证码框, 否则按签约类型签约或显示要填的卡信息.
     */
    private final ResultNotifier<OnlineResult> mSignStep = new Step<OnlineResult>()
    {
        @Override
        public void notifySuccess(OnlineResult result)
        {
            // Each value is kept only when present, so a later reply without bankCardInfo or
            // preSignSource does not clear the earlier one.
            if (result.bankCardInfo != null)
                mBankCardInfo = result.bankCardInfo;
            if (result.preSignSource != null)
                mSignParams.preSignSource = result.preSignSource;
            // A verify type means signing is done and a code is needed; signType is left
            // unchanged.
            if (result.verifyType != null)
            {
                mVerifyType = result.verifyType;
                show(mCode);
                return;
            }
            // Any type other than the two card types, such as PRESIGN, asks only for mobile and
            // card number.
            mSignParams.signType = result.signType;
            // A bound card needs no input: the trade's mobile is used and signing goes out at
            // once. Example: preSign returns signByBindBankCard with a card, sign() sends it, and
            // a reply with verifyType "sms" then shows the code box.
            if ("signByBindBankCard".equals(result.signType))
            {
                mSignParams.cardHolderMobile = mTradeInfo.merchantMobile;
                sign();
            }
            else if ("signByNewBankCard".equals(result.signType))
                show(mMobile, mCardNum, mIdCard, mUserName, mValid, mCvv);
            else
                show(mMobile, mCardNum);
        }
    };

    /**
     * 验证结果: 需要时校验支付密码, 否则返回交易状态.
     */
    private final ResultNotifier<VerifyResult> mVerifyStep = new Step<VerifyResult>()
    {
        @Override
        public void notifySuccess(VerifyResult result)
        {
            // Keeping result gives onClick its token and maskMobile; the box is cleared so the
            // code just typed is not sent again as the password.
            if (result.needPayPwd)
            {
                mPwdCheck = result;
                mCode.setText("");
                show(mCode);
                return;
            }
            // payStatus goes back unchanged under WePay.PAY_RESULT; RESULT_OK only says the flow
            // ended, and the trade state is in payStatus.
            setResult(RESULT_OK, new Intent().putExtra(WePay.PAY_RESULT, result.payStatus));
            finish();
        }
    };

    @Override
    public void onClick(View v)
    {
        String code = mCode.getText().toString();
        // mPwdCheck is tested first because mVerifyType stays set after the code check, and the
        // password step must take over.
        if (mPwdCheck != null)
        {
            mService.verifyPayPassword(mSignParams.cardHolderMobile, mPwdCheck.token, mPwdCheck.maskMobile,
                    mTradeInfo, code, mVerifyStep);
        }
        else if (mVerifyType != null)
        {
            CardVerifyInput input = new CardVerifyInput();
            // "pwd" puts the input in payPwd; any other type, such as "sms", puts it in checkcode.
            if ("pwd".equals(mVerifyType))
                input.payPwd = code;
            else
                input.checkcode = code;
            // mBankCardDetail is null unless the new-card form was sent, so a bound-card
            // verification carries only mBankCardInfo.
            mService.verifySmsCode(mSignParams.cardHolderMobile, mBankCardInfo, null, null, mBankCardDetail, input,
                    mTradeInfo, mVerifyStep);
        }
        else
        {
            // The boxes are read even when hidden; for a new card the holder and card fields go
            // into a fresh BankCardDetail, replacing any earlier one.
            mSignParams.cardHolderMobile = mMobile.getText().toString();
            mSignParams.bankCardNum = mCardNum.getText().toString();
            if ("signByNewBankCard".equals(mSignParams.signType))
            {
                mBankCardDetail = new BankCardDetail();
                mBankCardDetail.bankCardNum = mSignParams.bankCardNum;
                mBankCardDetail.idCard = mIdCard.getText().toString();
                mBankCardDetail.userName = mUserName.getText().toString();
                mBankCardDetail.valid = mValid.getText().toString();
                mBankCardDetail.cvv = mCvv.getText().toString();
            }
            sign();
        }
    }

    private void sign()
    {
        // The first sign goes through dispatchSign, and every later one, after the user corrects
        // input, goes through redispatchSign.
        if (mSignSent)
            mService.redispatchSign(mSignParams, mBankCardInfo, mBankCardDetail, mTradeInfo, mSignStep);
        else
            mService.dispatchSign(mSignParams, mBankCardInfo, mBankCardDetail, mTradeInfo, mSignStep);
        // Set as soon as the call is made, before any reply, so even a failed first attempt makes
        // the next one a redispatch.
        mSignSent = true;
    }

    /**
     * 只显示给出的输入框.
     */
    private void show(View... inputs)
    {
        // Hiding all seven first makes the call absolute: show() with no arguments leaves nothing
        // visible.
        for (View input : new View[] { mMobile, mCardNum, mIdCard, mUserName, mValid, mCvv, mCode })
            input.setVisibility(View.GONE);
        for (View input : inputs)
            input.setVisibility(View.VISIBLE);
    }

    /**
     * 本应用签名证书的 MD5.
     */
    @SuppressWarnings("deprecation")
    private String certificateMD5()
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // All signing certificates are hashed in array order into one digest.
            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null)
                for (Signature signature : signatures)
                    md5.update(signature.toByteArray());
            // Signum 1 keeps the number positive, and %032x pads it to 32 hex digits, so a digest
            // that starts with zero bytes keeps its leading zeros.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        }
        catch (Exception e)
        {
            // Any failure sends an empty string instead of a hash.
            return "";
        }
    }

    /**
     * 失败时显示服务器的信息.
     */
    private abstract class Step<T> implements ResultNotifier<T>
    {
        @Override
        public void notifyFailure(int resultCode, String message)
        {
            // The result code is not shown; the screen stays as it was, so the user can press next
            // again.
            Toast.makeText(WePayActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }
}
