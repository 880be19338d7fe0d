/*
 * Opens the ad link saved in preferences in WebViewActivity when the ad is tapped, and does
 * nothing when no link is saved.
 */
package com.galnovio.sdk.uc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.galnovio.sdk.uc.util.PrefUtil;

final class AdClickListener implements OnClickListener {
    private LoginActivity activity;

    AdClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        String url = PrefUtil.getADURL(activity.getApplicationContext());
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        // The extra name "key_url" has to match the one WebViewActivity reads.
        intent.putExtra("key_url", url);
        activity.startActivity(intent);
    }
}
