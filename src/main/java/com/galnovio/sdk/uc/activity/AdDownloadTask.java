/*
 * Runs off the main thread. It posts to the ad path, saves the ad's link, and downloads and
 * decodes the image. It then sends message 0, carrying the bitmap and the target image view, to
 * the login screen's handler.
 */
package com.galnovio.sdk.uc.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovio.sdk.uc.net.Api;
import com.galnovio.sdk.uc.util.PrefUtil;

import org.json.JSONObject;

import java.net.URL;
import java.util.HashMap;

/**
 * Fetches the ad from the server: keeps its link for AdClickListener and hands its image to the
 * login screen's handler.
 */
final class AdDownloadTask extends Thread {
	private AdViewRunnable runnable;

	AdDownloadTask(AdViewRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		try {
			JSONObject ad = Api.post("ad");
			// Saved before the image is fetched, so a failed download still leaves the link stored
			// while no message is sent.
			PrefUtil.setADURL(runnable.activity.getApplicationContext(), ad.getString("url"));
			Bitmap bitmap = BitmapFactory.decodeStream(new URL(ad.getString("image")).openStream());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("bitmap", bitmap);
			map.put("imageview", runnable.imageView);
			runnable.activity.handler.obtainMessage(0, map).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
