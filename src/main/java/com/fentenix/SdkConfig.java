/*
 * A lazily made singleton holds the context passed to init and a public appId that stays empty
 * until set. The static url() builds pay-server addresses for requests.
 */
package com.fentenix;

import android.content.Context;

import java.net.URI;

/**
 * The SDK's configuration: the application context and the appId given to FenteNix.init.
 */
public class SdkConfig {

    private static SdkConfig instance;

    public String appId = "";

    private Context context;

    /**
     * Synchronized, so two threads racing on first use still share one instance.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void init(Context appCtx) {
        context = appCtx;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The server address of the setting "pay.server" (default http://127.0.0.1:8800) in place of
     * the scheme, host and port of url; the path of url stays.
     */
    public static String url(String url) {
        URI server = URI.create(System.getProperty("pay.server", "http://127.0.0.1:8800"));
        // The query and fragment of url are dropped and only its raw path is kept; e.g. "/a/b?x=1"
        // keeps "/a/b". A malformed url throws IllegalArgumentException.
        return server.getScheme() + "://" + server.getRawAuthority() + URI.create(url).getRawPath();
    }
}
