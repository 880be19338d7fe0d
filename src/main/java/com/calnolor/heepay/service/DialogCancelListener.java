/*
 * Dismisses a dialog when it is cancelled, for example by the back key.
 */
package com.calnolor.heepay.service;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
  public final void onCancel(DialogInterface dialog)
  {
    dialog.dismiss();
  }
}
