/*
 * Sizes an ad ImageView to the ad layout's width, shows the cached ad.png if there is one or else
 * starts AdDownloadTask, and then adds the view to the layout.
 */
package com.galnovio.sdk.uc.activity;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import java.io.File;

final class AdViewRunnable implements Runnable {
	final LoginActivity activity;
	final ImageView imageView;

	AdViewRunnable(LoginActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		// Height keeps a 666:354 ratio with integer division: a width of 1080 gives 1080*354/666 =
		// 574, and an unmeasured width of 0 gives 0.
		imageView.setLayoutParams(new LayoutParams(activity.adLayout.getWidth(), activity.adLayout.getWidth() * 354 / 666));
		imageView.setScaleType(ScaleType.CENTER_CROP);
		try {
			File f = new File(activity.getCacheDir().getAbsolutePath() + "/ad.png");
			if (f.isFile() && f.length() > 0) {
				imageView.setImageURI(Uri.fromFile(f));
			} else {
				new AdDownloadTask(this).start();
			}
			activity.adLayout.addView(imageView);
		} catch (Exception e) {
			e.printStackTrace();
			activity.adLayout.setVisibility(View.GONE);
		}
	}
}
