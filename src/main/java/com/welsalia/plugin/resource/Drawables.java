/*
 * Lists absolute resource paths, all under one package folder, for the plugin's images. The fields
 * are public, static and not final, so any code can reassign them at run time.
 */
package com.welsalia.plugin.resource;

/**
 * 插件图片 (classpath paths for DrawableUtils.loadDrawable)
 */
public class Drawables {
    public static String backImage = "/com/welsalia/plugin/resource/back.png";
    public static String detailImage = "/com/welsalia/plugin/resource/detail.png";
    public static String dialogBgImage = "/com/welsalia/plugin/resource/dialog_bg.png";
    public static String itemClickTrueImage = "/com/welsalia/plugin/resource/item_click_true.png";
    public static String logoImage = "/com/welsalia/plugin/resource/logo.png";
    public static String progressImage = "/com/welsalia/plugin/resource/progress.png";
    public static String topTitleBgImage = "/com/welsalia/plugin/resource/top_title_bg.png";
}
