/*
 * Wraps AlertDialog in a builder that changes a single dialog instance as each setter is called,
 * rather than collecting settings first. show displays the dialog and, if asked, centres its
 * message. QueryResultListener uses it for the retry prompt, with a title, a message, two buttons
 * and no cancel.
 */
package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The SDK's prompt: title, message, up to two buttons and an optional check box.
 */
public class CommonDialog extends AlertDialog {

    /**
     * Package-private, so outside code gets a dialog only through Builder.
     */
    CommonDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * Created together with the builder, so every setter changes this same dialog.
         */
        private final CommonDialog dialog;
        private CheckBox checkBox;
        private boolean messageCenter;

        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setMessageCenter(boolean center) {
            // Only recorded here: it takes effect in show, because the message view exists only
            // once the dialog has been shown.
            messageCenter = center;
            return this;
        }

        /**
         * Adds a check box with the given text below the message.
         */
        public Builder setCheckMesssageTips(String tips) {
            // Calling this again replaces the view with a new box, and getCheckStat then reads
            // only the newest box.
            checkBox = new CheckBox(dialog.getContext());
            checkBox.setText(tips);
            dialog.setView(checkBox);
            return this;
        }

        public boolean getCheckStat() {
            // Returns false when no check box was added.
            return checkBox != null && checkBox.isChecked();
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // setButton with the same constant replaces an earlier positive button.
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public CommonDialog show() {
            dialog.show();
            if (messageCenter) {
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
            // The dialog is returned so callers can dismiss it later.
            return dialog;
        }
    }
}
