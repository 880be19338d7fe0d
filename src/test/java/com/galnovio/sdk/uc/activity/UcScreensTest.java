/*
 * Tests the user-centre screens (login, splash, game info, web view and the Weibo page) under
 * Robolectric against the shared stub server, and provides waitFor and signIn to the charge tests.
 * waitFor is how every test lets background answers land: it idles the main looper in a loop until
 * a condition holds. signIn stores the session that LoginActivity picks up, so it must run before
 * the activity is built.
 */
package com.galnovio.sdk.uc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.uc.User;
import com.galnovio.sdk.uc.net.Api;
import com.galnovio.sdk.uc.util.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UcScreensTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns without idling;
        // otherwise each pass checks the 10 s deadline, idles the main looper, then sleeps 20 ms
        // to give background threads time.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A user that the stand-in user centre signed in, saved as the session. */
    public static User signIn(String account) throws Exception {
        // Every account signs in with the same fixed password, and the server's JSON becomes the
        // User saved as the session.
        User user = new User(Api.post("login", "account", account, "password", "secret1"));
        PrefUtil.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    @Test
    public void adBannerShowsTheDownloadedImageAndOpensItsLink() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final File cache = new File(activity.getCacheDir(), "ad.png");
        // The banner downloads in the background, so the test waits until the cached file has
        // bytes.
        waitFor(() -> cache.length() > 0);
        ImageView ad = (ImageView) activity.adLayout.getChildAt(0);
        assertNotNull(ad.getDrawable());
        // The height keeps the banner's 666 by 354 ratio in integer division: a width of 666 gives
        // 354, and a width of 333 gives 177.
        assertEquals(activity.adLayout.getWidth() * 354 / 666, ad.getLayoutParams().height);

        ad.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StubServer.shared().url() + "/galnovio/ad/page", web.getStringExtra("key_url"));
    }

    @Test
    public void savedSessionSignsInWithItsTokenAfterTheAd() throws Exception {
        signIn("autoplayer");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A saved session sets autoLogin; one second of idle lets the delayed sign-in start, and
        // the screen finishes once the token is accepted.
        assertTrue(activity.autoLogin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(activity::isFinishing);
    }

    @Test
    public void signInErrorsKeepTheFormOpen() throws Exception {
        signIn("someplayer");
        // The saved session is replaced by one whose token the server rejects, so the automatic
        // sign-in fails with code 3.
        PrefUtil.saveUser(RuntimeEnvironment.getApplication(), new User(new org.json.JSONObject(
                "{\"uid\":1,\"name\":\"x\",\"token\":\"stale\",\"complete\":true}")));
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final TextView state = (TextView) activity.findViewById(BaseUtils.get_R_id(activity, "gfan_login_state"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> state.getText().toString().equals("登录失败（3）"));

        ((TextView) activity.findViewById(BaseUtils.get_R_id(activity, "gfan_account"))).setText("someplayer");
        ((TextView) activity.findViewById(BaseUtils.get_R_id(activity, "gfan_password"))).setText("wrong12");
        // A wrong password fails with code 2 and leaves the button enabled for another try.
        activity.findViewById(BaseUtils.get_R_id(activity, "gfan_bt_login")).performClick();
        waitFor(() -> state.getText().toString().equals("登录失败（2）"));
        assertTrue(activity.findViewById(BaseUtils.get_R_id(activity, "gfan_bt_login")).isEnabled());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void splashClosesItself() {
        GfanSplashActivity activity = Robolectric.setupActivity(GfanSplashActivity.class);
        assertTrue(!activity.isFinishing());
        // Two seconds of main-looper time run the splash's delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameInfoShowsTheStoredHtmlChecksTheVersionAndCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The HTML is stored under content before start; the screen loads it as data, and its
        // version check shows the new-version toast.
        context.getSharedPreferences("galnovio_uc", Context.MODE_PRIVATE).edit().putString("content", "<b>新服开启</b>").commit();
        SynGameInfoActivity activity = Robolectric.buildActivity(SynGameInfoActivity.class,
                new Intent().putExtra("uid", 10001L)).setup().get();
        WebView web = (WebView) activity.findViewById(BaseUtils.get_R_id(activity, "webview"));
        assertEquals("<b>新服开启</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        waitFor(() -> "发现新版本 2.0".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(BaseUtils.get_R_id(activity, "game_info_close")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewLoadsItsUrlAndReturnCloses() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("key_url", "http://127.0.0.1/page")).setup().get();
        WebView web = (WebView) activity.findViewById(BaseUtils.get_R_id(activity, "gfan_wv"));
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        activity.findViewById(BaseUtils.get_R_id(activity, "gfan_bt_return")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weiboPageBridgeHandsTheAccountOnAndCloses() throws Exception {
        WeiboLoignActivity activity = Robolectric.setupActivity(WeiboLoignActivity.class);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The web view is the last child of the content view.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(StubServer.shared().url() + "/uc_server/weibo_login/jump.php", page);

        // what the stand-in page hands to the bridge once the Weibo name is signed in
        String html = new String(Api.read(new URL(page + "?name=fan01").openStream()), "UTF-8");
        Matcher call = Pattern.compile("weibologinCallback\\.onLogin\\('(.*)'\\)").matcher(html);
        assertTrue(html, call.find());
        ((WeiboLoginCallback) shadowOf(web).getJavascriptInterface("weibologinCallback")).onLogin(call.group(1));

        // The bridge finishes with RESULT_OK, returns the user in the result and saves it as the
        // session.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("weibo_fan01", ((User) shadowOf(activity).getResultIntent().getSerializableExtra("user")).name);
        assertEquals("weibo_fan01", PrefUtil.getUser(activity).name);
    }
}
