/*
 * Checks UPPayWapActivity's JavaScript bridge. The activity loads its url extra, with the tn
 * appended, into a WebView and registers itself under the name "UPPay". It answers each bridge
 * call by loading an onBridgeResult URL carrying a code. The test calls the bridge directly and
 * idles the main looper after each call, because the answers are posted there.
 */
package com.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UPPayWapActivityTest {

    @Test
    public void bridgeResultsReachThePageAndEndInAPayResult() {
        UPPayWapActivity activity = Robolectric.buildActivity(UPPayWapActivity.class, new Intent()
                .putExtra("url", "/unionpay/wap").putExtra("tn", "42")).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        // The relative url extra is resolved against StubServer's base URL and the tn is added as
        // a query parameter.
        assertEquals(StubServer.shared().url() + "/unionpay/wap?tn=42", page.getLastLoadedUrl());
        UPPayWapActivity bridge = (UPPayWapActivity) page.getJavascriptInterface("UPPay");

        bridge.call("paying", "true");
        shadowOf(Looper.getMainLooper()).idle();
        // A paying call is answered with code 0, and while paying is true a back press does not
        // finish the screen.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("onBridgeResult(\"{\\\"code\\\":\\\"0\\\""));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        bridge.call("payResult", "{\"resultCode\":\"fail\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A fail result without resultData is answered with code 1 and does not close the screen.
        assertFalse(activity.isFinishing());
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("onBridgeResult(\"{\\\"code\\\":\\\"1\\\""));

        bridge.call("payResult", "{\"resultCode\":\"fail\",\"resultData\":\"{\\\"paid\\\":false}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A result that includes resultData finishes the screen and hands its resultCode back as
        // pay_result.
        assertTrue(activity.isFinishing());
        assertEquals("fail", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
    }
}
