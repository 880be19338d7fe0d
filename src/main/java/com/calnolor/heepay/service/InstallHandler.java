package com.calnolor.heepay.service;

import android.os.Handler;
import android.os.Message;

final class InstallHandler extends Handler
{
  private HeepayServiceHelper helper;

  InstallHandler(HeepayServiceHelper paramHeepayServiceHelper)
  {
    this.helper = paramHeepayServiceHelper;
  }

  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    try
    {
      if (paramMessage.what == HeepaySDKConstant.RQF_INSTALL_CHECK)
      {
        this.helper.closeProgress();
        String apkPath = (String)paramMessage.obj;
        this.helper.showInstallConfirmDialog(this.helper.mContext, apkPath);
      }
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
