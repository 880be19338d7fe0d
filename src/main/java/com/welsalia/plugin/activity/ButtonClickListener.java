/*
 * Dispatches clicks on the pay screen by view id: closing the page, opening the saved-card popup
 * or refetching the bank list, requesting or resending the SMS code, switching to adding a new
 * card, and opening the agreement page. It reads and writes flags shared on the activity (Bind,
 * isSelectCard, isAddNewCard, isSendMsg) and records "isSelect" and "isAddCard" in the "bankList"
 * preferences file. Network work is started through the activity's getBankList and getMobileMsg
 * methods. Their results arrive later as handler messages, and the failure messages close the
 * dialog that is shown here.
 */
package com.welsalia.plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welsalia.plugin.adapter.BankInfoAdapter;
import com.welsalia.plugin.bean.ItemOption;
import com.welsalia.plugin.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

class ButtonClickListener implements OnClickListener {

    final WelsaliaPayActivity activity;
    /**
     * Kept as a field and reused by the agreement-page case, and it is null until that case runs.
     */
    Intent intent;

    ButtonClickListener(WelsaliaPayActivity activity) {
        this.activity = activity;
        intent = null;
    }

    @Override
    public void onClick(View v) {
        // An id that matches no case is ignored.
        switch (v.getId()) {
            case 200001://退出支付页面
                activity.finish();
                break;

            case 300001: //点击我的银行卡列表显示窗口
                // isSelectCard and the "isSelect" reset are written before the network check, so
                // they change even when the click stops offline.
                activity.isSelectCard = true;
                SharedPreferences isPref = activity.getSharedPreferences("bankList", Context.MODE_PRIVATE);//默认未选择
                Editor editorIsSele = isPref.edit();
                editorIsSele.putString("isSelect", "0");
                editorIsSele.commit();

                //网络连接是否正常
                if (!activity.isNetWorkConnected()) {
                    activity.showDialogNoExit("无法连接网络,请检查网络配置");
                    return;
                }

                //如果界面显示为绑定卡时，弹出列表，直接可选择，否则重新获取列表
                if (activity.Bind) {
                    if (activity.bankInfoList != null && !activity.bankInfoList.isEmpty()
                            && activity.bankInfoList.size() > 1) {
                        // The border only appears when there are at least two cards.
                        activity.lay_View_border009.setVisibility(View.VISIBLE);
                    }
                    // A new popup is built on every click, and it is focusable and
                    // outside-touchable with a background set, so a tap outside can dismiss it.
                    activity.popupWindow = new PopupWindow(activity.getPopupLayout(),
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    activity.popupWindow.setFocusable(true);
                    activity.popupWindow.setOutsideTouchable(true);
                    activity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    activity.popupWindow.showAtLocation(activity.layoutRoot, Gravity.BOTTOM, 0, 0);
                    if (activity.bankInfoList != null && !activity.bankInfoList.isEmpty()) {
                        List<String> cardLabels = new ArrayList<String>();
                        for (ItemOption option : activity.bankInfoList) {
                            cardLabels.add(option.getBankName() + option.getCardType() + "     |    " + option.getActId());
                        }
                        // BankItemClickListener reads bankInfoList by row position, so the adapter
                        // is given that same list.
                        BankInfoAdapter adapter = new BankInfoAdapter(activity.bankInfoList, activity);
                        activity.listViewp.setAdapter(adapter);
                        activity.listViewp.setOnItemClickListener(activity.itemClickListener);
                    }
                } else {
                    activity.dialog.show();
                    activity.getBankList();//获取银行列表
                }
                break;

            case 100003://获取短信验证码点击
                if (!activity.isNetWorkConnected()) {
                    activity.showDialogNoExit("无法连接网络,请检查网络配置");
                    return;
                }
                //如果是绑定卡直接获取短信验证码，没绑定卡先验证信息是否正确
                if (activity.Bind) {
                    activity.dialog.show();
                    //已发送过短信时重发验证码
                    if (activity.isSendMsg && !activity.isSelectCard && !activity.isAddNewCard) {
                        activity.getMobileMsgRepeat();//重发验证码请求
                    } else {
                        activity.getMobileMsgFirst();//获取短信验证码和标识
                    }
                } else {
                    // For a new card, nothing is sent until isValidation accepts the entered
                    // details.
                    if (activity.isValidation()) //必要信息是否完整
                    {
                        activity.dialog.show();
                        AppConfig.cardNo = activity.edCardNo.getText().toString();//卡号
                        //已发送过短信且卡号未变时重发验证码
                        if (activity.isSendMsg && AppConfig.lastCardNo.equals(AppConfig.cardNo)) {
                            activity.getMobileMsgRepeat();//重发验证码请求
                        } else {
                            activity.getMobileMsgFirst();//获取短信验证码和标识
                            // The countdown starts only on this first-code path for an unbound
                            // card, while the resend and bound-card paths leave the timer alone.
                            activity.time.start();
                        }
                    }
                }
                break;

            case 4000: //点击添加银行卡
                // With Bind false, MobileMsgTask and PayVerifyTask build their no-bind signature
                // sources.
                activity.Bind = false;
                //是否点击过添加银行卡
                SharedPreferences isAddCard = activity.getSharedPreferences("bankList",
                        Context.MODE_PRIVATE);
                Editor editlAddCard = isAddCard.edit();
                editlAddCard.putString("isAddCard", "1");
                editlAddCard.commit();
                if (activity.popupWindow != null) {
                    activity.popupWindow.dismiss();
                }
                // Unlike the other fetches, this case neither checks the network nor shows the
                // dialog before requesting the list.
                activity.getBankList();//获取银行列表
                break;

            case 100004: //跳转到协议页面
                if (!activity.isNetWorkConnected()) {
                    activity.showDialogNoExit("无法连接网络,请检查网络配置");
                    return;
                }
                intent = new Intent(activity, AgreeMentActivity.class);
                activity.startActivity(intent);
                break;

            case 100010:
                //点击选择银行列表，设置为已选择
                SharedPreferences isSelect = activity.getSharedPreferences("bankList",
                        Context.MODE_PRIVATE);
                Editor editorSelect = isSelect.edit();
                // "isSelect" becomes "1" before the network check, so it is recorded even if the
                // fetch is then refused.
                editorSelect.putString("isSelect", "1");
                editorSelect.commit();

                if (!activity.isNetWorkConnected()) {
                    activity.showDialogNoExit("无法连接网络,请检查网络配置");
                    return;
                }
                activity.dialog.show();
                activity.getBankList();
                break;
        }
    }
}
