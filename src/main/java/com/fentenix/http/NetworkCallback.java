package com.fentenix.http;

/**
 * The same callback under the name the pay screens use.
 */
public interface NetworkCallback extends com.fentenix.net.NetworkCallback {
}
