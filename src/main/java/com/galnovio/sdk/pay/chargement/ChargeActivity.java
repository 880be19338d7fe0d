/*
 * Drives the recharge screen. onCreate builds the handler, the charge helper and both forms, loads
 * the payer, then opens either the requested type or the type list. The list and the forms take
 * turns on the screen through setContentView, and mViewStacks records which views were pushed. A
 * form opens only for a signed-in payer; otherwise sign-in starts and the chosen type waits in
 * mType.
 */
package com.galnovio.sdk.pay.chargement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import com.galnovio.sdk.pay.PaymentInfo;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;
import com.galnovio.sdk.uc.util.PrefUtil;

import java.util.Stack;

/**
 * The recharge screen. It shows the list of recharge types, or, when started with extra
 * "extra.charge.type", that type's form at once. The payer is the saved session's user; without
 * one the user signs in first.
 */
public class ChargeActivity extends Activity {
    static final String TAG = "ChargeActivity";
    /** The "query failed" dialog of a junka charge. */
    static final int DIALOG_QUERY_FAILED = 10;

    ChargeFlowHelper chargeHelper;
    /** Set once the Heepay service is found missing. */
    boolean queryDone;
    PaymentInfo mPaymentInfo = new PaymentInfo();
    String mType;
    /** The views shown, the type list at the bottom and the type's form above it. */
    Stack<String> mViewStacks = new Stack<String>();
    Handler handler;
    private ChargeTypeListFragment typeListFragment;
    private PhoneCardFragment phoneCardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The forms and the charge helper reach the handler and the helper through this activity's
        // fields, so both are set before any form is shown.
        handler = new ChargeActivityHandler(this);
        chargeHelper = new ChargeFlowHelper(this);
        typeListFragment = new ChargeTypeListFragment(this);
        phoneCardFragment = new PhoneCardFragment(this);
        mPaymentInfo.setUser(PrefUtil.getUser(this));
        if (getIntent().hasExtra("extra.charge.type")) {
            showViewByType(getIntent().getStringExtra("extra.charge.type"));
        } else {
            showTypeListView(true);
        }
    }

    /** Shows the type list; push puts it on the view stack. */
    void showTypeListView(boolean push) {
        if (push) {
            mViewStacks.push("list");
        }
        typeListFragment.showListView(typeListFragment.typeList);
    }

    /** Shows the form of a type, once the user has signed in. */
    void showViewByType(String type) {
        // Stored before the sign-in check, so the type is already recorded when sign-in is
        // started.
        mType = type;
        User user = mPaymentInfo.getUser();
        if (user == null) {
            GfanUCenter.login(this, new ChargeLoginCallback(this));
            return;
        }
        // a junka card is paid in the Heepay service, so completing the account is only offered
        if ("junka".equals(type) && !user.complete) {
            GfanUCenter.completeAccount(this, user, new ChargeAccountToastCallback(this));
        }
        // Reached only for a signed-in user; the sign-in branch returns without pushing anything.
        mViewStacks.push(type);
        // Phone cards get their own three-field form; every other type, junka included, uses the
        // amount form.
        if ("phonecard".equals(type)) {
            phoneCardFragment.show();
        } else {
            typeListFragment.showAmountView();
        }
    }

    /** Goes on with the charge that waited for the account completion. */
    void resumeCharge() {
        chargeHelper.send();
    }

    void prepareFinish() {
        // Only sets the result; the activity stays open until it is finished elsewhere.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Built for the legacy showDialog call in ChargeFlowHelper; other ids fall through to the
        // default, which builds no dialog.
        if (id == DIALOG_QUERY_FAILED) {
            return new AlertDialog.Builder(this).setMessage("充值结果查询失败，请稍后再试").setPositiveButton("确定", null).create();
        }
        return super.onCreateDialog(id);
    }
}
