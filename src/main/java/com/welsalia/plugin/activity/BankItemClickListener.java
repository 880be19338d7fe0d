/*
 * Handles a tap on a row of the saved-card popup. It copies the chosen ItemOption's bank name,
 * account id and card type into the activity's fields, then shows the name plus type label and the
 * account in the two text views. It also hides the five manual card-input layouts and closes the
 * popup. isAddNewCard is set on every tap, even when the list is empty.
 */
package com.welsalia.plugin.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class BankItemClickListener implements OnItemClickListener {

    final WelsaliaPayActivity activity;

    BankItemClickListener(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long arg3){
        // Set before the list check, so any tap forces ButtonClickListener's SMS branch to request
        // a first code instead of a resend.
        activity.isAddNewCard = true;
        if (activity.bankInfoList != null && !activity.bankInfoList.isEmpty()) {
            // position indexes bankInfoList directly, so the popup's adapter must list cards in
            // the same order as this list.
            activity.bankInfo = activity.bankInfoList.get(position);
            if (activity.bankInfo != null) {
                activity.listBankName = activity.bankInfo.getBankName();//卡名
                activity.listCardId = activity.bankInfo.getActId();//卡号
                //卡类型(1:信用卡,其他:借记卡)
                activity.listCartType = activity.bankInfo.getCardType();
                activity.bankInfo.setCardType(activity.listCartType);
                activity.bankInfo.setActId(activity.listCardId);
                // Card type "1" becomes 信用卡 and any other value becomes 借记卡. From here on listCartType
                // holds the label, not the code. getCardType() must be non-null.
                if (activity.listCartType.equals("1")) {
                    activity.listCartType = "信用卡";
                } else {
                    activity.listCartType = "借记卡";
                }
                //初始卡名称
                activity.txCardName.setText(activity.listBankName + activity.listCartType);
                //保存卡号
                activity.txSelect.setText(activity.bankInfo.getActId());
                // With a saved card chosen, none of the manual card-number, date, CVV, name or ID
                // inputs stay visible.
                activity.layoutCardNo.setVisibility(View.GONE);//卡号隐掉
                activity.layoutCardDate.setVisibility(View.GONE);//日期隐掉
                activity.layoutCardCvv.setVisibility(View.GONE);//CVV隐藏
                activity.layoutCardName.setVisibility(View.GONE);//姓名输入隐藏
                activity.layoutIdCode.setVisibility(View.GONE); //证件隐藏
                // popupWindow is null until the card-list button has built one, hence the check.
                if (activity.popupWindow != null) {
                    activity.popupWindow.dismiss();
                }
            }
        }
    }// end itemClick
}
