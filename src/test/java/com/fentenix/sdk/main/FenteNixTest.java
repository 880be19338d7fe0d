/*
 * Checks FenteNix's entry points: init's appId check, its saved config and statistics event,
 * startPay's rejection of bad calls through the result callback, getAcid, and the isCanLoading
 * throttle. The 510 ms pauses separate calls that would otherwise fall inside the throttle window.
 */
package com.fentenix.sdk.main;

import static com.fentenix.PayFlow.await;
import static com.fentenix.PayFlow.host;
import static com.fentenix.PayFlow.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.fentenix.PayFlow.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.FenteNixServer;

@RunWith(RobolectricTestRunner.class)
public class FenteNixTest {

    @Test
    public void initNeedsAnAppIdAndReportsItsStatistics() {
        Activity host = host();
        FenteNix.init(host, "");
        // An empty appId is refused with a toast, and init is then called again with a real one.
        assertEquals("appId不能为空  ", ShadowToast.getTextOfLatestToast());
        FenteNix.init(host, "7001");
        // Init stores mark_landscape as 1 in the fentenix_config preferences.
        assertEquals(1, host.getSharedPreferences("fentenix_config", 0).getInt("mark_landscape", 0));
        // The init event reaches the server asynchronously, so the test waits for it instead of
        // checking at once.
        await(() -> FenteNixServer.events().contains("7001:init"));
    }

    @Test
    public void startPayReportsBadCallsToTheCallback() {
        Activity host = host();
        FenteNix.init(host, "1001");
        Results results = new Results();
        // An empty order string is refused at once with code 3.
        FenteNix.startPay(host, "", results);
        assertEquals("3||startPay paramUrl 参数不能为空", results.last());
        pause(510);
        // A malformed percent escape fails during parsing and comes back as 999.
        FenteNix.startPay(host, "cporderid=%zz", results);
        assertEquals("999||系统异常", results.last());
        // There is no pause since the previous call, so this one is refused as a duplicate even
        // though its order is valid.
        FenteNix.startPay(host, "cporderid=S1&waresname=gold&price=600", results);
        assertEquals("3||请勿重复提交", results.last());
        pause(510);
        // Unlike the three refusals above, this one arrives asynchronously, so the fourth result
        // is awaited.
        FenteNix.startPay(host, "cporderid=S2&waresname=gold&price=0", results);
        await(() -> results.got.size() == 4);
        assertEquals("3||订单参数错误", results.last());
    }

    @Test
    public void acidAndThrottleAnswer() {
        Activity host = host();
        FenteNix.init(host, "1001");
        assertEquals("您还没有打标", FenteNix.getAcid());
        Bundle metaData = new Bundle();
        metaData.putString("ACID", "A12");
        // getAcid reads the ACID meta-data at call time, so setting it after init changes the next
        // answer.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("A12", FenteNix.getAcid());

        pause(510);
        // After the pause, the first call is allowed and an immediate second one is refused.
        assertTrue(FenteNix.isCanLoading());
        assertFalse(FenteNix.isCanLoading());
    }
}
