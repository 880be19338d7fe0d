/*
 * Lazily creates one shared instance that holds the application context, so no activity is held
 * after it ends. getDrawable maps the numeric ids to drawables and returns null for any other id.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welsalia.merchant.R;

/** The pay screen's images by their numbers: 1002 the arrow, 2014 a row's background. */
public final class ResourceManager {
	private static ResourceManager instance;

	private final Context context;

	private ResourceManager(Context context) {
		this.context = context;
	}

	public static synchronized ResourceManager getInstance(Context context) {
		if (instance == null) {
			// Later calls ignore their context; the first caller's application context stays.
			instance = new ResourceManager(context.getApplicationContext());
		}
		return instance;
	}

	public Drawable getDrawable(int id) {
		switch (id) {
		case 1002:
			return context.getResources().getDrawable(R.drawable.unionpay_arrow);
		case 2014:
			return context.getResources().getDrawable(R.drawable.unionpay_row);
		default:
			return null;
		}
	}
}
