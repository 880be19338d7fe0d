/*
 * Builds Drawables for the plugin's views. loadDrawable reads a class-path image and hands it to
 * NinePatchUtils, which returns a stretchable NinePatchDrawable when the image carries nine-patch
 * edge marks and a BitmapDrawable otherwise. createStateDrawable maps the pressed, focused and
 * default view states to solid colours.
 */
package com.welsalia.plugin.util;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.InputStream;

/**
 * Drawable工具类
 * 处理各种Drawable资源的创建、加载和管理
 * 包括普通Drawable、NinePatch、StateListDrawable等
 */
public class DrawableUtils {

    /**
     * 从类路径资源加载Drawable
     */
    public static Drawable loadDrawable(Resources res, Class<?> cls, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            // A missing resource gives a null stream, which try-with-resources accepts without
            // closing. Any exception while decoding is swallowed, so the caller simply gets null.
            try (InputStream inp = cls.getResourceAsStream(path)) {
                return NinePatchUtils.decodeDrawable(res, inp);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 创建状态Drawable (适用于按钮等状态变化)
     */
    public static StateListDrawable createStateDrawable(int color, int clickColor, int focusColor) {
        StateListDrawable sld = new StateListDrawable();
        Drawable normal = null, click = null, focus = null;
        
        if (color != -1) {
            normal = new ColorDrawable(color);
        }
        if (clickColor != -1) {
            click = new ColorDrawable(clickColor);
        }
        if (focusColor != -1) {
            focus = new ColorDrawable(focusColor);
        }
        
        // StateListDrawable uses the first entry whose states all match, so this order matters. A
        // pressed enabled view gets clickColor, a focused enabled view gets focusColor, and any
        // other enabled view gets color. The empty set comes last and catches everything else. A
        // -1 argument leaves that entry's drawable null.
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, click);
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focus);
        sld.addState(new int[]{android.R.attr.state_enabled}, normal);
        sld.addState(new int[]{android.R.attr.state_focused}, focus);
        sld.addState(new int[]{}, normal);

        return sld;
    }
}
