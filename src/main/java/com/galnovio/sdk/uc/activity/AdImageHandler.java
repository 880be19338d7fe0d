/*
 * Handles two kinds of message for the login screen, and ignores both once the activity is
 * finishing. A what of 999 starts token verification when auto-login is on. Any other message
 * carries a downloaded ad bitmap, which is cached to ad.png and then shown.
 */
package com.galnovio.sdk.uc.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galnovio.sdk.uc.net.Api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

final class AdImageHandler extends Handler {
    private LoginActivity activity;

    AdImageHandler(LoginActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        if(this.activity.isFinishing()) {
            return;
        }


        if(msg.what == 999) {
            if(activity.autoLogin) {
                activity.changeState(1);
                // The state is switched to 1 before verifyToken runs, which gets the activity as
                // callback and the session's token.
                Api.verifyToken(activity.getApplicationContext(), activity, activity.session.getToken());
            }


            return;
        }


        HashMap map = (HashMap)msg.obj;
        Bitmap bitmap = (Bitmap)map.get("bitmap");
        ImageView image = (ImageView)map.get("imageview");

        FileOutputStream file = null;
        try {
        	 // Caching to ad.png lets AdViewRunnable show the ad later without downloading it
        	 // again. If the write fails, the error is only logged and the bitmap is still shown.
        	 file = new FileOutputStream(new File(activity.getCacheDir().getAbsolutePath() + "/ad.png"));
             bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(file != null){
				try {
					file.flush();
					file.close();
				} catch (IOException e) {
				}
			}
		}
        image.setImageBitmap(bitmap);
    }
}
