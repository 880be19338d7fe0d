package com.calnolor.heepay.service;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
  DialogDismissListener(HeepayServiceHelper paramHeepayServiceHelper)
  {
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
