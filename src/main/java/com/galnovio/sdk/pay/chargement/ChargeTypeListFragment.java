/*
 * Builds the type list in code, one button per type with its index as view id, and the amount form
 * from the app's layout resources. A click records the view and passes its id to selectType.
 * selectType opens the form through ChargeActivity.showViewByType only for a signed-in user with a
 * complete account. The amount form's confirm button hands the entered text to the charge helper.
 */
package com.galnovio.sdk.pay.chargement;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;

/**
 * The charge screen's list of recharge types, and the amount form of a type paid by amount.
 */
final class ChargeTypeListFragment {
    /**
     * Labels in the same order as typeList; showListView reads them by the same index, so the
     * array it shows may hold at most five entries.
     */
    private static final String[] TYPE_NAMES = {"支付宝", "G币", "mo9先玩后付", "手机充值卡", "骏卡"};

    ChargeActivity chargeActivity;
    String[] typeList = {"alipay", "g", "mo9", "phonecard", "junka"};
    /** The list item picked last; its id is its index in typeList. */
    View selectedItem;
    Button confirmButton;
    TextView tipText;

    ChargeTypeListFragment(ChargeActivity pActivity) {
        chargeActivity = pActivity;
    }

    void showListView(String[] pTypes) {
        LinearLayout list = new LinearLayout(chargeActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        User user = chargeActivity.mPaymentInfo.getUser();
        TextView account = new TextView(chargeActivity);
        // Shows the account name, marked when the account is not complete, or a not-signed-in
        // line.
        account.setText(user == null ? "未登录" : "账号：" + user.name + (user.complete ? "" : "（未完善）"));
        list.addView(account);
        for (int i = 0; i < pTypes.length; i++) {
            Button item = new Button(chargeActivity);
            item.setId(i);
            item.setText(TYPE_NAMES[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View pView) {
                    selectedItem = pView;
                    // The id is the index set above, so it selects typeList's entry even when
                    // another array was passed to showListView.
                    selectType(pView.getId());
                }
            });
            list.addView(item);
        }
        chargeActivity.setContentView(list);
    }

    /** Opens a type's form for a signed-in user with a complete account; else asks for those first. */
    void selectType(int pId) {
        User user = chargeActivity.mPaymentInfo.getUser();
        if (user == null) {
            GfanUCenter.login(chargeActivity, new ChargeTypeLoginCallback(this));
        } else if (!user.complete) {
            GfanUCenter.completeAccount(chargeActivity, user, new ChargeTypeAccountCallback(this));
        } else {
            chargeActivity.showViewByType(typeList[pId]);
        }
    }

    void showAmountView() {
        chargeActivity.setContentView(BaseUtils.get_R_Layout(chargeActivity, "gfan_charge_amount"));
        // Cleared on each showing; this form's confirm is wired through its layout's view instead.
        confirmButton = null;
        tipText = (TextView) chargeActivity.findViewById(BaseUtils.get_R_id(chargeActivity, "charge_tip"));
        final EditText amount = (EditText) chargeActivity.findViewById(BaseUtils.get_R_id(chargeActivity, "charge_amount"));
        amount.addTextChangedListener(new ChargeAmountWatcher(this));
        chargeActivity.findViewById(BaseUtils.get_R_id(chargeActivity, "confirm_btn_pay")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Only the amount pair is passed; the helper adds the token and type pairs in
                // front.
                chargeActivity.chargeHelper.charge("amount", amount.getText().toString());
            }
        });
    }
}
