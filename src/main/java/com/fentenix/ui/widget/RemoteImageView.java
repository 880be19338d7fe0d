/*
 * An ImageView that fetches its picture from a URL on a background thread and sets it on the
 * view's thread through post. It shows or hides a given container depending on whether a URL is
 * given.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.utils.Logger;

/**
 * An image loaded from a URL, shown in a container.
 */
public class RemoteImageView extends ImageView {

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows container and loads url into this view; with no url the container is hidden.
     */
    public void setImage(final String url, View container) {
        if (TextUtils.isEmpty(url)) {
            container.setVisibility(View.GONE);
            return;
        }
        // The container becomes visible before the image arrives, and stays visible if loading
        // fails.
        container.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] data = HttpReqTask.open(url, null);
                    // decodeByteArray returns null for bytes that are not an image, and
                    // setImageBitmap(null) then leaves the view empty.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // post runs the bitmap update on the thread that owns this view, since views
                    // may be changed only there.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged, and the view keeps whatever it showed before.
                    Logger.error("image not loaded " + url + " " + e);
                }
            }
        }.start();
    }
}
