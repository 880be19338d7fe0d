/*
 * Handles RQF_INSTALL_CHECK on its looper's thread by closing the helper's progress dialog and
 * showing the install confirmation for the path in msg.obj. Other codes are ignored and exceptions
 * are only printed.
 */
package com.calnolor.heepay.service;

import android.os.Handler;
import android.os.Message;

final class InstallHandler extends Handler
{
  private HeepayServiceHelper helper;

  InstallHandler(HeepayServiceHelper helper)
  {
    this.helper = helper;
  }

  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    try
    {
      if (msg.what == HeepaySDKConstant.RQF_INSTALL_CHECK)
      {
        this.helper.closeProgress();
        String apkPath = (String)msg.obj;
        this.helper.showInstallConfirmDialog(this.helper.mContext, apkPath);
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
