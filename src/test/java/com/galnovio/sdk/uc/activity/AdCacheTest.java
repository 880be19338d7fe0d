/*
 * Writes a blank 666 by 354 PNG into the cache directory before the login screen starts, then
 * checks that the ad banner's first child got a drawable from that file.
 */
package com.galnovio.sdk.uc.activity;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The cached ad is a PNG file that only the native graphics decode; this needs no server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdCacheTest {

    @Test
    public void adBannerShowsTheCachedImage() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            Bitmap.createBitmap(666, 354, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling runs the posted work that reads and decodes the cached file.
        ShadowLooper.idleMainLooper();
        assertNotNull(((android.widget.ImageView) activity.adLayout.getChildAt(0)).getDrawable());
    }
}
