/*
 * Button listener that just closes its dialog; it keeps no reference to the helper it receives.
 */
package com.calnolor.heepay.service;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
  DialogDismissListener(HeepayServiceHelper helper)
  {
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
