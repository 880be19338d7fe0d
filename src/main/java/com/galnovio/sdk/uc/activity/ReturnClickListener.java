/*
 * Closes the WebViewActivity it was built with whenever the view it is attached to is clicked.
 */
package com.galnovio.sdk.uc.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class ReturnClickListener implements OnClickListener {
	private WebViewActivity activity;

	ReturnClickListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
