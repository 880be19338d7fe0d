/*
 * Checks SdkCore.fetch, which waits up to the given timeout for the backend's answer to a key and
 * returns it as a ConnectResult. The result is also posted to the handler given to the
 * constructor, but only when it is valid. UPPayAssistExTest.await pumps the main looper until the
 * post arrives.
 */
package com.unionpay.sdk;

import static com.unionpay.UPPayAssistExTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;
import stubs.UnionPayBackend;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    @Test
    public void fetchWaitsForTheKeysResultAndPassesOnlyAValidOneOn() throws Exception {
        final List<Object> notified = new ArrayList<Object>();
        // The handler records each message's obj, so the test can compare it with the object fetch
        // returned.
        SdkCore core = new SdkCore(new Handler(Looper.getMainLooper(), msg -> notified.add(msg.obj)));
        String tn = UnionPayBackend.newOrder("银联测试商户", "3.00");

        ConnectResult result = core.fetch(tn, 5000);
        assertTrue(result.text, result.isValid() && result.text.contains("\"paid\":false"));
        await(() -> !notified.isEmpty());
        // The posted object is the very ConnectResult that fetch returned, not a copy with equal
        // content.
        assertEquals(result, notified.get(0));

        ConnectResult unknown = new SdkCore(new Handler(Looper.getMainLooper(), msg -> notified.add(msg.obj)))
                .fetch("no-such-key", 5000);
        assertFalse(unknown.isValid());
        // Waits 3.5 s and then idles so that any delayed post from the second core would run; the
        // count staying at 1 shows the invalid result was not passed on.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notified.size());
    }
}
