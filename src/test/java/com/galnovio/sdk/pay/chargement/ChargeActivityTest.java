/*
 * Drives the charge screen under Robolectric against the shared stub server. Each test first saves
 * a session or deliberately starts signed out, then starts the screen with or without a charge
 * type. It then clicks through the type list, amount form, login screen and account-completion
 * dialog, waiting on the main looper for the toast, dialog or finish that ends the flow. The
 * helpers keep no state of their own: the session lives in the saved user and the stub user
 * centre, so completeSession or signIn must run before start whenever a test needs a signed-in
 * screen.
 */
package com.galnovio.sdk.pay.chargement;

import static com.galnovio.sdk.uc.activity.UcScreensTest.signIn;
import static com.galnovio.sdk.uc.activity.UcScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.ServiceConnector;
import com.galnovio.sdk.uc.User;
import com.galnovio.sdk.uc.activity.LoginActivity;
import com.galnovio.sdk.uc.net.Api;
import com.galnovio.sdk.uc.util.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.GalnovioUserCentre;
import stubs.StubServer;
import stubs.heepay.HeepayService;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {

    /**
     * Starts the shared stub server once for the class, before any test posts to it through Api.
     */
    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    /**
     * Signs in, then posts the completion step with the returned token and saves the user the
     * server sends back, so the screen sees a completed account and opens no completion dialog.
     */
    private static void completeSession(String account) throws Exception {
        User user = signIn(account);
        PrefUtil.saveUser(RuntimeEnvironment.getApplication(), new User(Api.post("complete", "token", user.token, "mobile", "13800000000")));
    }

    /**
     * A null type leaves the extra out, which opens the type list; a given type opens that type's
     * own form at once.
     */
    private static ChargeActivity start(String type) {
        Intent intent = new Intent();
        if (type != null) {
            intent.putExtra("extra.charge.type", type);
        }
        return Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
    }

    /**
     * Ids are resolved by resource name through BaseUtils.get_R_id; the cast fails if the named
     * view isn't a TextView.
     */
    private static TextView view(ChargeActivity activity, String name) {
        return (TextView) activity.findViewById(BaseUtils.get_R_id(activity, name));
    }

    /** Signs in on the login screen that the charge screen opened. */
    private static void signInOnLoginScreen(ChargeActivity activity, String account) throws Exception {
        // Only the started intent is checked; a separate login screen is then built, filled with
        // the account and the fixed password the stub accepts, and its finishing marks the sign-in
        // as done.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(BaseUtils.get_R_id(login, "gfan_account"))).setText(account);
        ((TextView) login.findViewById(BaseUtils.get_R_id(login, "gfan_password"))).setText("secret1");
        login.findViewById(BaseUtils.get_R_id(login, "gfan_bt_login")).performClick();
        waitFor(login::isFinishing);
    }

    /** Answers the account-completion dialog; a null number cancels it. */
    private static void answerCompletion(String mobile) {
        // Takes the most recent dialog, so this must run right after the completion dialog appears
        // and before any other dialog is shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (mobile == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) shadowOf(dialog).getView()).setText(mobile);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Idling lets the click's posted work run before the caller looks at toasts.
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void amountFormEnablesPayAndTheBillingAnswerIsUnpaid() throws Exception {
        // The first child is the account label and the payment types follow; six children are
        // asserted in all.
        completeSession("alipayer");
        ChargeActivity activity = start(null);
        ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup types = (ViewGroup) list.getChildAt(0);
        assertEquals("账号：alipayer", ((TextView) types.getChildAt(0)).getText().toString());
        assertEquals("支付宝", ((TextView) types.getChildAt(1)).getText().toString());
        assertEquals(6, types.getChildCount());

        // Picking the second child opens the amount form, where pay stays disabled until an amount
        // is typed.
        types.getChildAt(1).performClick();
        TextView amount = view(activity, "charge_amount");
        assertFalse(view(activity, "confirm_btn_pay").isEnabled());
        amount.setText("12");
        assertTrue(view(activity, "confirm_btn_pay").isEnabled());
        // An amount of 12 gives a tip of 120 G coins, ten per unit; clearing the field disables
        // pay and drops the tip back to the unit alone.
        assertEquals("元，可得120 G币", view(activity, "charge_tip").getText().toString());
        amount.setText("");
        assertFalse(view(activity, "confirm_btn_pay").isEnabled());
        assertEquals("元", view(activity, "charge_tip").getText().toString());

        amount.setText("5");
        view(activity, "confirm_btn_pay").performClick();
        // The stub server leaves the order unpaid, so the flow ends in a toast naming an order
        // number of G followed by digits.
        waitFor(() -> toast() != null && toast().matches("订单G\\d+未支付"));
    }

    @Test
    public void typeListSignsInThenCompletesTheAccountFirst() throws Exception {
        // No session is saved here, so clicking the view with id 1 sends the screen to the login
        // screen first.
        ChargeActivity activity = start(null);
        activity.findViewById(1).performClick();
        signInOnLoginScreen(activity, "newplayer");
        // signed in, the type is picked again, and the account is asked to complete
        answerCompletion("13800000001");
        waitFor(() -> "账号完善成功".equals(toast()));
        ViewGroup types = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("账号：newplayer", ((TextView) types.getChildAt(0)).getText().toString());
        // After completion the same type view is clicked again, which now sets mType to g and
        // shows the pay form.
        activity.findViewById(1).performClick();
        assertEquals("g", activity.mType);
        assertTrue(view(activity, "confirm_btn_pay") != null);
    }

    @Test
    public void givenTypeSignsInAndTheChargeAsksToCompleteTheAccount() throws Exception {
        // A given type with no session opens the login screen straight from start, with no click
        // on the list.
        ChargeActivity activity = start("mo9");
        signInOnLoginScreen(activity, "mo9player");
        view(activity, "charge_amount").setText("3");
        view(activity, "confirm_btn_pay").performClick();
        // Cancelling the completion dialog still lets the charge reach the unpaid toast, and the
        // failure toast is shown on the way.
        answerCompletion(null);
        // the charge goes on without the completion
        waitFor(() -> toast().matches("订单G\\d+未支付"));
        assertTrue(ShadowToast.showedToast("账号完善失败"));
    }

    @Test
    public void phoneCardBackReturnsToTheListOrClosesAGivenType() throws Exception {
        completeSession("cardplayer");
        ChargeActivity activity = start(null);
        // The view with id 3 pushes the phone-card form onto mViewStacks above the list; its back
        // button pops it and shows the list again.
        activity.findViewById(3).performClick();
        assertEquals("[list, phonecard]", activity.mViewStacks.toString());
        view(activity, "phonecard_back").performClick();
        assertEquals("[list]", activity.mViewStacks.toString());
        assertEquals("手机充值卡", ((TextView) activity.findViewById(3)).getText().toString());
        assertFalse(activity.isFinishing());

        // Started with the phonecard type there is no list beneath, so back finishes the screen.
        ChargeActivity given = start("phonecard");
        view(given, "phonecard_back").performClick();
        assertTrue(given.isFinishing());
    }

    @Test
    public void junkaOffersTheAccountCompletionAndPaysThroughHeepay() throws Exception {
        // A sign-in without the completion step, so starting the junka type opens the completion
        // dialog.
        signIn("junkaplayer");
        ChargeActivity activity = start("junka");
        // HeepayService.install takes the started activity, so it must follow start.
        HeepayService.install(activity);
        answerCompletion("13800000002");
        waitFor(() -> "账号完善成功".equals(toast()));
        // The saved payment info keeps complete false even after the completion toast reported
        // success.
        assertFalse(activity.mPaymentInfo.getUser().complete);

        view(activity, "charge_amount").setText("10");
        view(activity, "confirm_btn_pay").performClick();
        // unpaid in the pay service: the screen started for junka closes
        waitFor(activity::isFinishing);
    }

    @Test
    public void junkaHandlerActsOnEachResultCode() throws Exception {
        completeSession("codeplayer");
        final ChargeActivity activity = start(null);
        HeepayService.install(activity);
        // The view with id 4 opens the form that pays through the Heepay service.
        activity.findViewById(4).performClick();
        view(activity, "charge_amount").setText("10");
        view(activity, "confirm_btn_pay").performClick();
        // unpaid in the pay service (0): the screen opened from the list stays
        waitFor(() -> !shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
        // Text that isn't JSON, followed by a second message code, leaves the screen open and sets
        // queryDone.
        activity.handler.obtainMessage(1048579, "not json").sendToTarget();
        activity.handler.sendEmptyMessage(1048582);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertTrue(activity.queryDone);

        // A bill_status of -1 shows the query-failed dialog; it is dismissed so the next step can
        // see it showing again.
        activity.handler.obtainMessage(1048579, "{\"bill_status\":-1}").sendToTarget();
        ShadowLooper.idleMainLooper();
        AlertDialog queryFailed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("充值结果查询失败，请稍后再试", shadowOf(queryFailed).getMessage().toString());
        queryFailed.dismiss();

        // paid in the pay service (1): the server is asked, and the order hasn't arrived
        activity.handler.obtainMessage(1048579, "{\"bill_status\":1}").sendToTarget();
        // Status 1 asks the stub server, which hasn't marked the order paid, so the same
        // query-failed dialog is shown again.
        waitFor(queryFailed::isShowing);
        assertFalse(activity.isFinishing());

        // Once the stub marks the latest order paid, status 1 finishes the screen with the success
        // toast.
        GalnovioUserCentre.setPaid(GalnovioUserCentre.lastOrder());
        activity.handler.obtainMessage(1048579, "{\"bill_status\":1}").sendToTarget();
        waitFor(activity::isFinishing);
        assertEquals("充值成功", toast());
    }

    @Test
    public void failedSignInOnTheChargeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // other types: the screen stays as it is
        ChargeActivity card = start("phonecard");
        // Each case cancels login with back on a freshly built login screen.
        Robolectric.setupActivity(LoginActivity.class).onBackPressed();
        assertFalse(card.isFinishing());

        // a billing type given at start closes the screen, telling nobody while the game isn't connected
        ChargeActivity alipay = start("alipay");
        Robolectric.setupActivity(LoginActivity.class).onBackPressed();
        assertTrue(alipay.isFinishing());
        // The read defaults to true, so false proves the screen wrote login_flag.
        assertFalse(context.getSharedPreferences("galnovio_pay", Context.MODE_PRIVATE).getBoolean("login_flag", true));

        // from over the list, the connected game hears of it and the screen stays
        BroadcastReceiver game = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
            }
        };
        // Connecting a receiver counts as a connected game; it is disconnected before the asserts
        // so later tests start without it.
        ServiceConnector.getInstance(context).connect(game);
        ChargeActivity list = start(null);
        // showViewByType is called directly to ask for the g type from over the list.
        list.showViewByType("g");
        Robolectric.setupActivity(LoginActivity.class).onBackPressed();
        ServiceConnector.getInstance(context).disconnect(game);
        // The cancelled login empties mViewStacks but keeps the screen open, and exactly one pay
        // broadcast goes out, with type 3 and no user.
        assertTrue(list.mViewStacks.isEmpty());
        assertFalse(list.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(BaseUtils.getPayBroadcast(context), sent.get(0).getAction());
        assertEquals(3, sent.get(0).getIntExtra("com.galnovio.sdk.type", 0));
        assertNull(sent.get(0).getSerializableExtra("com.galnovio.sdk.user"));
    }
}
