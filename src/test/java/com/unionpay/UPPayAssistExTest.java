/*
 * Tests UPPayAssistEx's start path: getting launch configs from UnionPayBackend, saving them in
 * UPUtils.PREFS only when the reply matches the current mode and or value, and trying the config
 * entries in sort order before falling back to PayActivity. startPay sets the configs the backend
 * will serve, calls startPayByJAR and waits until either an activity has been started or an alert
 * dialog is showing. click then presses one of that dialog's buttons. UPPayAssistEx's static
 * fields and UnionPayBackend.configs are shared by every test, which is why configs is reset after
 * each one.
 */
package com.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.unionpay.uppay.PayActivity;
import com.unionpay.utils.UPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.StubServer;
import stubs.UnionPayBackend;

@RunWith(RobolectricTestRunner.class)
public class UPPayAssistExTest {
    /**
     * No activity starts for this entry; the tests expect the retry dialog to appear instead.
     */
    private static final String ABSENT = "{\"sort\":1,\"package\":\"org.example.absent\",\"class\":\"org.example.absent.Pay\"}";

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    /** The stand-in serves no launch entries again, as other parts' tests expect. */
    @After
    public void noEntries() {
        UnionPayBackend.configs = "[]";
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeps before each idle so that messages sent from background threads are on the main
        // looper when it runs; the message "timed out" marks a failed wait.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs whatever the button click posted, so the next assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity startPay(String configs, String tn) throws InterruptedException {
        UnionPayBackend.configs = configs;
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UPPayAssistEx.startPayByJAR(caller, PayActivity.class, null, null, tn, "00");
        // Either outcome ends the wait: an entry or PayActivity has been started, or a dialog is
        // showing and needs a click.
        await(() -> shadowOf(caller).peekNextStartedActivity() != null 
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return caller;
    }

    @Test
    public void startPayByJarSavesTheCheckedConfigsLaunchesThePayScreenAndGetsItsResult() throws Exception {
        String tn = UnionPayBackend.newOrder("银联测试商户", "12.50");
        Activity caller = startPay("[]", tn);

        SharedPreferences prefs = caller.getSharedPreferences(UPUtils.PREFS, 0);
        // The saved configs value is JSON whose configs field is Base64; decoding it gives back
        // the "[]" the backend served.
        assertEquals("[]", new String(Base64.decode(new JSONObject(prefs.getString("configs", null)).getString("configs"), 0)));
        assertEquals("00", prefs.getString("mode", null));
        Intent launched = shadowOf(caller).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals(tn, launched.getStringExtra("tn"));

        // PayActivity is built from the launched intent; going back before paying must return
        // cancel as pay_result.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, launched).setup().get();
        pay.onBackPressed();
        assertEquals("cancel", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void onlyConfigsSignedForThisModeAndOrValueAreSaved() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UnionPayBackend.configs = "[" + ABSENT + "]";
        // Posts to the backend directly to get a genuine reply issued for mode 00 and or value
        // or1.
        String reply = UPUtils.post("/unionpay/config", "mode=00&or=or1");
        // Replaces only the configs payload and keeps every other field of the reply, so the
        // content no longer matches what the reply was issued for.
        JSONObject altered = new JSONObject(reply).put("configs", Base64.encodeToString("[]".getBytes(), Base64.NO_WRAP));
        UPPayAssistEx.appContext = caller;
        // Sets the static state that handleMessage reads, as if startPayByJAR had already run.
        UPPayAssistEx.launched = true;
        SharedPreferences prefs = caller.getSharedPreferences(UPUtils.PREFS, 0);

        // The three rejected cases are a wrong or value, a wrong mode and an altered payload;
        // after each one the prefs must still hold no configs.
        String[][] rejected = {{"00", "or2", reply}, {"01", "or1", reply}, {"00", "or1", altered.toString()}};
        for (String[] c : rejected) {
            UPPayAssistEx.mode = c[0];
            UPPayAssistEx.orValue = c[1];
            // Message 1002 carries the config reply as its obj and is handled synchronously here.
            new PayMessageCallback().handleMessage(Message.obtain(null, 1002, c[2]));
            assertNull(prefs.getString("configs", null));
        }
        // orValue is still or1 from the last rejected case, so putting mode back to 00 is enough
        // for the genuine reply to be saved.
        UPPayAssistEx.mode = "00";
        new PayMessageCallback().handleMessage(Message.obtain(null, 1002, reply));
        assertEquals(reply, prefs.getString("configs", null));
        assertEquals("or1", prefs.getString("or", null));
    }

    @Test
    public void entriesLaunchInSortOrderAndRetryTriesTheNext() throws Exception {
        String wap = "{\"sort\":2,\"class\":\"com.unionpay.UPPayWapActivity\",\"url\":\"/unionpay/wap\"}";
        // The wap entry has sort 2 and ABSENT has sort 1 but is listed second, so launching
        // follows sort and not list order: ABSENT is tried first and fails.
        Activity caller = startPay("[" + wap + "," + ABSENT + "]", "1");

        // Nothing has started yet, because the first entry failed and the dialog is waiting for a
        // choice.
        assertNull(shadowOf(caller).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent launched = shadowOf(caller).getNextStartedActivity();
        assertEquals(UPPayWapActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("/unionpay/wap", launched.getStringExtra("url"));
    }

    @Test
    public void pastTheLastEntryThePayActivityLaunchesAndCloseGivesUp() throws Exception {
        Activity caller = startPay("[" + ABSENT + "]", "1");
        // Past the last entry, the neutral button launches PayActivity, while the negative button
        // on a fresh attempt finishes the caller.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(PayActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());

        caller = startPay("[" + ABSENT + "]", "1");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(caller.isFinishing());
    }
}
