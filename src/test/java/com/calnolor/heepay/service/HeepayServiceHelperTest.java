/*
 * Drives HeepayServiceHelper against HeepayServer and a HeepayService that tests install into the
 * Robolectric context. It covers the check for whether the service app is present, the
 * download-and-install dialogs when it is not, the update check, and payments made by binding the
 * remote service. The helper answers by posting Messages to hostHandler, which copies each one
 * into host so tests can read what and obj in arrival order. Work that finishes off the main
 * thread is awaited with waitFor, which alternates real sleeps with draining the main looper; work
 * posted only to the main looper is run with idle.
 */
package com.calnolor.heepay.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.HeepayServer;
import stubs.StubServer;
import stubs.heepay.HeepayService;

@RunWith(RobolectricTestRunner.class)
public class HeepayServiceHelperTest {
    /**
     * The bytes the server publishes as the package; the download test compares the saved file
     * with them byte for byte.
     */
    private static final byte[] APK = "pay service app 1.0".getBytes();

    private Activity activity;
    private HeepayServiceHelper helper;
    private final List<Message> host = new ArrayList<>();
    private final Handler hostHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Copied with Message.obtain because the looper recycles a Message once handleMessage
            // returns, which would clear what and obj in the stored one.
            host.add(Message.obtain(msg));
        }
    };

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    @Before
    public void setUp() {
        // Each test starts with version 1 published along with the package; tearDown publishes it
        // again so tests that publish another version, or no package at all, do not affect later
        // ones.
        HeepayServer.publish(1, "1.0", APK);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new HeepayServiceHelper(activity);
    }

    @After
    public void tearDown() {
        HeepayServer.publish(1, "1.0", APK);
    }

    @Test
    public void installedServiceAppIsReported() {
        HeepayService.install(activity);
        helper.isHeepayServiceInstalled(hostHandler);
        idle();
        // With the app installed, the helper posts 1048581 and shows no dialog; the missing-app
        // test below expects 1048582 instead.
        assertEquals(1048581, host.get(0).what);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void missingServiceAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        helper.isHeepayServiceInstalled(hostHandler);
        // With nothing installed, the helper posts 1048582 and, after asking the server, shows the
        // download dialog; waitFor is needed because that answer comes back off the main thread.
        waitFor(() -> title("安全支付服务最新版本下载"));
        assertEquals(1048582, host.get(0).what);
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> title("安全支付服务安装"));
        // Confirming the download writes the package to the cache directory under this name, and
        // only then does the install dialog appear.
        File apk = new File(activity.getCacheDir(), "HeepayService.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        click(AlertDialog.BUTTON_POSITIVE);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer is handed a file URI for that path, together with the package-archive MIME
        // type.
        assertEquals("file://" + apk.getAbsolutePath(), installer.getData().toString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void failedVersionCheckShowsTheFailureToast() {
        // Publishing no package makes the version check fail, which the helper reports only
        // through this toast.
        HeepayServer.publish(1, "1.0", null);
        helper.isHeepayServiceInstalled(hostHandler);
        waitFor(() -> "下载失败，请重试...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onlyANewerServerVersionIsAnUpdate() {
        HeepayServer.publish(3, "3.0", APK);
        PackageInfo info = new PackageInfo();
        info.versionCode = 2;
        // Server version 3 against installed version 2 returns the download URL; against installed
        // version 3 it returns null, so an equal version is not an update.
        assertTrue(helper.checkNewUpdate(info).endsWith("/heepay/Download/Android_PaySdkService.apk"));
        info.versionCode = 3;
        assertNull(helper.checkNewUpdate(info));
    }

    @Test
    public void payReturnsTheServiceAnswerAndItsResultCallback() throws Exception {
        HeepayService.install(activity);
        HeepayService.setPaid("T1");
        // pay returns true once the bind starts; the answers arrive later as two messages: the
        // result JSON under 1048579, then the what value passed to pay (here 1048578) carrying the
        // bill status as a string.
        assertTrue(helper.pay(order("T1"), hostHandler, 1048578));
        waitFor(() -> host.size() == 2);
        JSONObject result = new JSONObject((String) host.get(0).obj);
        assertEquals(1048579, host.get(0).what);
        assertEquals(1, result.getInt("bill_status"));
        assertEquals("T1", result.getString("token_id"));
        assertEquals(2, result.getInt("pay_type"));
        assertEquals(1048578, host.get(1).what);
        assertEquals("1", host.get(1).obj);

        // a later payment binds the unbound service again and reports back too; unpaid this time
        assertTrue(helper.pay(order("T2"), hostHandler, 1048578));
        waitFor(() -> host.size() == 4);
        // One service intent with the service's action is recorded per payment.
        assertEquals(HeepayService.ACTION, shadowOf(activity).getNextStartedService().getAction());
        assertEquals(HeepayService.ACTION, shadowOf(activity).getNextStartedService().getAction());
        assertEquals(0, new JSONObject((String) host.get(2).obj).getInt("bill_status"));
        assertEquals("0", host.get(3).obj);
    }

    @Test
    public void paymentWhileOneRunsIsRefusedAndLeavesItsCallbackAlone() {
        HeepayService.install(activity);
        List<Message> other = new ArrayList<>();
        Handler otherHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                other.add(msg);
            }
        };
        assertTrue(helper.pay(order("T3"), hostHandler, 1048578));
        // A second pay while the first is still open returns false, and its handler never hears
        // anything; the first payment still completes to host.
        assertFalse(helper.pay(order("T4"), otherHandler, 1048578));
        waitFor(() -> host.size() == 2);
        assertEquals(1048579, host.get(0).what);
        assertTrue(other.isEmpty());
    }

    @Test
    public void failedBindLeavesTheNextPaymentFree() {
        ShadowApplication app = shadowOf(activity.getApplication());
        // bindService throws, so pay returns false; the next pay for the same token must succeed,
        // which would fail if the refused bind had left the helper marked as busy.
        app.setThrowInBindService(new SecurityException("not allowed"));
        assertFalse(helper.pay(order("T5"), hostHandler, 1048578));
        app.setThrowInBindService(null);
        HeepayService.install(activity);
        assertTrue(helper.pay(order("T5"), hostHandler, 1048578));
        waitFor(() -> host.size() == 2);
    }

    @Test
    public void serviceFailingToPayIsUnboundAndAnswersNull() {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Routes the service intent to a binder whose goToPay throws RemoteException.
        app.setComponentNameAndServiceForBindServiceForIntent(new Intent(HeepayService.ACTION).setPackage(HeepayService.PACKAGE),
                new ComponentName(HeepayService.PACKAGE, "Failing"), new IRemoteHeepayService.Stub() {
                    public String goToPay(Bundle payInfo) throws RemoteException {
                        throw new RemoteException("service died");
                    }
                    public void registerCallback(IRemoteServiceCallback cb) {
                    }
                    public void unregisterCallback(IRemoteServiceCallback cb) {
                    }
                });
        // pay still returns true because the bind itself succeeds; the failure shows up as one
        // message with the caller's what and a null obj, with no 1048579 result and no connection
        // left bound.
        assertTrue(helper.pay(order("T6"), hostHandler, 1048578));
        waitFor(() -> host.size() == 1);
        assertEquals(1048578, host.get(0).what);
        assertNull(host.get(0).obj);
        assertTrue(app.getBoundServiceConnections().isEmpty());
        // the next payment binds the service again
        HeepayService.install(activity);
        assertTrue(helper.pay(order("T7"), hostHandler, 1048578));
        // Three messages in all: the single failure message plus the pair from this successful
        // payment.
        waitFor(() -> host.size() == 3);
    }

    @Test
    public void resultCallbackCarriesPayTypeOnlyForStatusZeroOrOne() throws Exception {
        // Setting callbackHandler directly lets PayResultCallback be tested without a payment.
        helper.callbackHandler = hostHandler;
        Bundle failed = new Bundle();
        failed.putString("token_id", "");
        failed.putInt("status", -1);
        failed.putInt("pay_type", 2);
        // Status -1 yields only bill_status, leaving out pay_type and token_id; a bundle with
        // nothing in it gives an empty JSON object.
        new PayResultCallback(helper).startActivity(failed);
        new PayResultCallback(helper).startActivity(new Bundle());
        idle();
        assertEquals(1048579, host.get(0).what);
        assertEquals("{\"bill_status\":-1}", host.get(0).obj);
        assertEquals("{}", host.get(1).obj);
    }

    /**
     * An order with a token, amount 10.00 and pay_type 2, the value the payment test reads back in
     * the result JSON.
     */
    private static Bundle order(String tokenId) {
        Bundle order = new Bundle();
        order.putString("token_id", tokenId);
        order.putString("total_amt", "10.00");
        order.putInt("pay_type", 2);
        return order;
    }

    /**
     * Returns false when no dialog exists, when it is hidden, or when its title differs, so
     * waitFor keeps trying until the expected dialog is up.
     */
    private static boolean title(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && title.equals(shadowOf(dialog).getTitle().toString());
    }

    /**
     * Idles after the click so that whatever the button posts to the main looper runs before the
     * next check.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 1000 rounds of 10 ms, about ten seconds, then asserts the condition so
        // that a timeout fails the test instead of passing silently.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
