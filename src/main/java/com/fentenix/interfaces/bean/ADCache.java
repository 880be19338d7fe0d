/*
 * A lazily made singleton that holds one ad image URI for callers to set and read; it keeps
 * whatever was set last, null included.
 */
package com.fentenix.interfaces.bean;

/**
 * The ad image URL of the current cashier, or null when it has none.
 */
public class ADCache {

    private static ADCache instance;

    private String adUri;

    public static synchronized ADCache getInstance() {
        if (instance == null) {
            instance = new ADCache();
        }
        return instance;
    }

    public String getADUri() {
        return adUri;
    }

    public void setADUri(String adUri) {
        this.adUri = adUri;
    }
}
