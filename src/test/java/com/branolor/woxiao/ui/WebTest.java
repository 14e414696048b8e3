/*
 * Tests the in-app web screen and the ways it is reached. Coverage includes the WebView's URL and
 * session headers, the title bar, the ⋮ menu, back navigation, the page's JavaScript bridge (share
 * setup, QR scanning, file chooser, image preview, payment), scanning from conversations and
 * discover, and the agreement and about screens. WeChat traffic is observed by replacing WXPay's
 * wxApi field with a proxy that records every SendMessageToWX request in shared before forwarding
 * it. Bridge methods are invoked by reflection on a separate JavaBridge thread, as page script
 * would call them. Scanner results return through the caller's receiveResult, and idle() then lets
 * posted UI work finish.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.util.DesUtils;
import com.branolor.woxiao.ypay.wxpay.WXPay;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppTestBase {
    /**
     * Passed both to WXPay.getInstance and into the payment signature, so the signature computed
     * in the pay test matches what the screen checks.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Filled by the proxy in arrival order, so index 0 is the first share sent after watchWeChat.
     */
    private final List<SendMessageToWX.Req> shared = new ArrayList<>();

    @Test
    public void webPageCarriesSessionShowsTitleSharesAndGoesBack() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
        // The card-pack button on the settings tab opens WebAppActivity.
        main.findViewById(R.id.id_btn_cardpack).performClick();
        WebAppActivity web = (WebAppActivity) openNext();
        WebView view = web.findViewById(R.id.id_webapp_webview);
        ShadowWebView page = shadowOf(view);
        String myop = "https://subscribe.schoolapp.example/jxt/myop";
        assertEquals(myop, page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        // The sessionkey header carries the DES-encrypted session key; decrypting it must give the
        // stored key with whitespace trimmed.
        assertEquals(app.getMySharedPreference().getSessionKey().trim(), DesUtils.decryptDES(headers.get("sessionkey")));
        assertEquals("0", headers.get("usertype"));
        // The title bar keeps its initial text until the page reports a title through
        // onReceivedTitle.
        assertEquals("启明", title(web));
        // Recording the page in history makes view.getUrl return it, which the share and browser
        // items read.
        page.pushEntryToHistory(myop);
        page.getWebChromeClient().onReceivedTitle(view, "我的卡包");
        assertEquals("我的卡包", title(web));

        // The menu: WeChat friend (0), Moments (1), refresh, browser.
        watchWeChat(web);
        menu(web, R.id.id_popview_btn_wx);
        menu(web, R.id.id_popview_btn_pyq);
        assertEquals(2, shared.size());
        // Item order sets the scene: the friend item sends scene 0 and the Moments item scene 1.
        // Each share carries the page title and the current URL.
        for (int scene = 0; scene < 2; scene++) {
            SendMessageToWX.Req req = shared.get(scene);
            assertEquals(scene, req.scene);
            assertEquals("我的卡包", req.message.title);
            assertEquals(myop, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
        menu(web, R.id.id_popview_btn_rf);
        assertEquals(1, page.getReloadInvocations());
        menu(web, R.id.id_popview_btn_llq);
        // The browser item starts an ACTION_VIEW intent carrying the current page address.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(myop, browser.getDataString());

        // A link in the page keeps the headers; back goes back in history, then closes.
        String card = "https://subscribe.schoolapp.example/jxt/card?id=1";
        // Returning true means the screen loads the link itself, reusing the same header map, so
        // the session travels with every in-page link.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, card));
        assertEquals(card, page.getLastLoadedUrl());
        assertEquals(headers, page.getLastAdditionalHttpHeaders());
        page.pushEntryToHistory(card);
        // With two history entries, back calls goBack and shows the close button. With one entry
        // left, back finishes the screen with RESULT_OK.
        web.findViewById(R.id.id_action_bar_imagetextbutton_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(myop, view.getUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.id_action_bar_btn_close).getVisibility());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.id_action_bar_imagetextbutton_back).performClick();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void pageBridgeSharesScansAndPreviews() throws Exception {
        WebAppActivity web = openPage();
        WebView view = web.findViewById(R.id.id_webapp_webview);
        // openPage never logs in, so there is no session and the WebView gets no extra headers.
        assertNull(shadowOf(view).getLastAdditionalHttpHeaders()); // no session, no headers

        // setupShareLink, with the article's cover as the thumb.
        String sub = "7d1f0c2a-5b3e-4c8d-9a61-000000000101";
        String pkg = school.publishArticle(sub, "春季运动会", "报名开始了", png());
        String cover = "";
        // Finds the new package by its key and takes its first article's titleImage, used to build
        // the thumb address.
        for (schoolserver.School.Package p : school.school().subscription(sub).packages) {
            if (p.keyID.equals(pkg)) cover = p.articles.get(0).titleImage;
        }
        // setupShareLink takes title, description, page URL and thumb URL, in that order; they
        // replace the page title and address in the next share.
        js(web, "setupShareLink", "春季运动会", "报名开始了", "https://subscribe.schoolapp.example/sport",
                "https://mp.images.example/getImage?img=" + cover);
        watchWeChat(web);
        menu(web, R.id.id_popview_btn_wx);
        SendMessageToWX.Req req = shared.get(0);
        assertEquals("春季运动会", req.message.title);
        assertEquals("报名开始了", req.message.description);
        assertEquals("https://subscribe.schoolapp.example/sport", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);

        // scanQRCode: the scanner's text goes to the page's callback, as a string.
        js(web, "scanQRCode", "scan", new String[] {"qrCode"}, true, "onScanned");
        scan(web, "学号'3001");
        // The text is passed as a double-quoted JavaScript string, so the apostrophe in 学号'3001
        // survives unchanged into the call.
        assertEquals("javascript:onScanned(\"学号'3001\");", shadowOf(view).getLastLoadedUrl());
        // Without a callback: an address of this site opens here, another site's in the browser.
        js(web, "scanQRCode", "scan", new String[] {"qrCode"}, false, "");
        scan(web, "https://subscribe.schoolapp.example/jxt/card?id=2");
        assertEquals("https://subscribe.schoolapp.example/jxt/card?id=2", shadowOf(view).getLastLoadedUrl());
        js(web, "scanQRCode", "scan", new String[] {"qrCode"}, false, "");
        scan(web, "https://shop.example/item/9");
        // An address on another site leaves the WebView where it was and goes to the browser
        // through an ACTION_VIEW intent.
        assertEquals("https://subscribe.schoolapp.example/jxt/card?id=2", shadowOf(view).getLastLoadedUrl());
        assertEquals("https://shop.example/item/9", nextStarted().getDataString());

        // The page's file input: a cancelled chooser answers it with nothing.
        Robolectric.setupContentProvider(Media.class, "media");
        // Preset to a non-null array, so a null afterwards proves the callback ran and was given
        // null.
        final Uri[][] chosen = {{Uri.EMPTY}};
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null);
        shadowOf(web).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // imagePreview opens the viewer at the tapped image.
        js(web, "imagePreview", "https://img.example/b.jpg",
                new String[] {"https://img.example/a.jpg", "https://img.example/b.jpg", "https://img.example/c.jpg"});
        Activity viewer = openNext();
        assertTrue(viewer instanceof ViewPegerZomeImageActivity);
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.id_viewpager_zoomimage_index)).getText().toString());
    }

    @Test
    public void payRefusesBadRequestsAndNeverSucceeds() throws Exception {
        // The payment parameters as JSON. The screen verifies them against the signature argument
        // before starting a payment.
        String payInfo = "{\"timestamp\":\"1700000000\",\"sign\":\"S\",\"prepayid\":\"wx201\",\"partnerid\":\"1900000109\","
                + "\"noncestr\":\"5K8264ILTKCH16CQ\",\"package\":\"Sign=WXPay\"}";
        // The signature is the MD5 of payInfo followed by APP_ID, as lowercase hex. BigInteger
        // drops leading zeros, so a digest whose first byte is 0x0a prints as 31 characters and
        // the loop prepends one "0" to restore 32.
        String sign = new BigInteger(1, MessageDigest.getInstance("MD5").digest((payInfo + APP_ID).getBytes("UTF-8")))
                .toString(16);
        while (sign.length() < 32) sign = "0" + sign;

        WebAppActivity web = openPage();
        // Empty payment parameters are refused with 非法请求, and the screen closes.
        js(web, "yPayJsApi", "WXPay", "", "javascript:paid();", sign);
        assertEquals("非法请求", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());

        web = openPage();
        // A well-formed signature that does not match the parameters is refused in the same way.
        js(web, "yPayJsApi", "WXPay", payInfo, "javascript:paid();", "0123456789abcdef0123456789abcdef");
        assertEquals("非法请求", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());

        web = openPage();
        // A matching signature passes the check. The payment then reports 支付失败, the screen stays
        // open, and the success script is never loaded.
        js(web, "yPayJsApi", "WXPay", payInfo, "javascript:paid();", sign);
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertFalse("javascript:paid();".equals(shadowOf((WebView) web.findViewById(R.id.id_webapp_webview))
                .getLastLoadedUrl()));
    }

    @Test
    public void scannerFromConversationsAndDiscover() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        // The scan icon in the conversations title bar starts the scanner; an address it reads
        // opens WebAppActivity.
        main.findViewById(R.id.id_top_bar_include_message).findViewById(R.id.id_action_bar_scanqr).performClick();
        scan(main, "https://school-portal.example/notice/7");
        Intent opened = nextStarted();
        assertEquals(WebAppActivity.class.getName(), opened.getComponent().getClassName());
        WebAppActivity web = open(WebAppActivity.class, opened);
        assertEquals("学优", title(web));
        assertEquals("https://school-portal.example/notice/7",
                shadowOf((WebView) web.findViewById(R.id.id_webapp_webview)).getLastLoadedUrl());

        main.findViewById(R.id.id_tab_found).performClick();
        idle();
        main.findViewById(R.id.id_found_btn_scan).performClick();
        // Text that is not an address opens ActivityQRCodeValue, which shows the text in an
        // editable field.
        scan(main, "家长会 周五 15:00");
        Activity value = openNext();
        assertTrue(value instanceof ActivityQRCodeValue);
        assertEquals("家长会 周五 15:00", ((EditText) value.findViewById(R.id.id_qrcode_value_et)).getText().toString());
    }

    @Test
    public void discoverAboutAndUserAgreement() throws Exception {
        // The agreement, asked for on the login screen: 不同意 stores nothing, 同意 stores the acceptance.
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class).setAction("LOGIN"));
        // Runs twice: the first round taps 不同意, the second 同意.
        for (int tap : new int[] {R.id.tv_not_ido, R.id.tv_ido}) {
            // Moving focus from password to username opens the agreement screen while it has not
            // been accepted.
            login.findViewById(R.id.et_password).requestFocus();
            login.findViewById(R.id.et_username).requestFocus();
            Activity agreement = openNext();
            assertTrue(agreement instanceof UserAgreementActivity);
            WebView view = agreement.findViewById(R.id.id_webapp_webview);
            assertEquals("https://res.schoolapp.example/html/app_PrivacyProtocol/privacy_protocol_stud.html",
                    shadowOf(view).getLastLoadedUrl());
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, "用户协议");
            assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
            agreement.findViewById(tap).performClick();
            assertTrue(agreement.isFinishing());
            // The stored acceptance becomes true only after 同意 is tapped.
            assertEquals(tap == R.id.tv_ido, app.getMySharedPreference().getUserAgreement());
        }
        // Once accepted, the same focus change starts nothing.
        login.findViewById(R.id.et_password).requestFocus();
        login.findViewById(R.id.et_username).requestFocus();
        assertNull(nextStarted());

        MainActivity main = logIn("13800000001", "abc12345");
        main.findViewById(R.id.id_tab_found).performClick();
        idle();
        assertEquals("发现", ((TextView) main.findViewById(R.id.id_top_bar_include_found)
                .findViewById(R.id.id_action_bar_title)).getText().toString());
        // The leave button on the discover tab opens the web screen with title 请假管理 on the portal
        // page.
        main.findViewById(R.id.id_found_btn_qj).performClick();
        WebAppActivity leave = (WebAppActivity) openNext();
        assertEquals("请假管理", title(leave));
        assertEquals("https://school-portal.example/activiti/mng?f=stud",
                shadowOf((WebView) leave.findViewById(R.id.id_webapp_webview)).getLastLoadedUrl());

        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
        main.findViewById(R.id.id_btn_about).performClick();
        AboutActivity about = (AboutActivity) openNext();
        assertEquals("学优 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.tv_user_agreement).performClick();
        WebAppActivity privacy = (WebAppActivity) openNext();
        // The agreement opened from About loads from a different host than the one opened on the
        // login screen.
        assertEquals("https://static.schoolapp.example/html/app_PrivacyProtocol/privacy_protocol_stud.html",
                shadowOf((WebView) privacy.findViewById(R.id.id_webapp_webview)).getLastLoadedUrl());
    }

    /** The phone's media store: Android hands it the camera's output file when the chooser starts. */
    public static class Media extends ContentProvider {
        /**
         * call answers with an empty Bundle, and every other operation returns null, zero or true
         * without storing anything.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private WebAppActivity openPage() {
        // Opens the shop page with title 商城 directly, without logging in.
        return open(WebAppActivity.class, new Intent(app, WebAppActivity.class)
                .putExtra("OPEN_URL", "https://subscribe.schoolapp.example/jxt/shop").putExtra("TITLE", "商城"));
    }

    private static String title(Activity web) {
        return ((TextView) web.findViewById(R.id.id_action_bar_title)).getText().toString();
    }

    /** Taps ⋮ and then an item of the menu it shows. */
    private void menu(WebAppActivity web, int item) {
        // The ⋮ button shows a PopupWindow. Clicking an item must dismiss it before the action
        // runs, and idle() then lets that action finish.
        web.findViewById(R.id.id_action_bar_right_imgbtn_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
        idle();
    }

    /** Opens the scanner the screen started, plays its camera reading the text, and hands its result back. */
    private void scan(Activity caller, String text) throws Exception {
        // The screen must have started SacnQRCodeActivity; its title reads 扫一扫.
        Intent started = nextStarted();
        assertEquals(SacnQRCodeActivity.class.getName(), started.getComponent().getClassName());
        SacnQRCodeActivity scanner = open(SacnQRCodeActivity.class, started);
        assertEquals("扫一扫", title(scanner));
        // Feeds the decoded text straight to the success callback, after which the scanner must be
        // finishing.
        scanner.onScanQRCodeSuccess(text);
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent to the caller as the result for the intent
        // that started it.
        shadowOf(caller).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    /** Records what the app sends to WeChat, passing it on to the real OpenSDK. */
    private void watchWeChat(Activity activity) throws Exception {
        WXPay pay = WXPay.getInstance(activity, APP_ID);
        // Reaches the private wxApi field of the WXPay.getInstance instance, so shares sent
        // through it pass the proxy.
        Field api = WXPay.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        final IWXAPI real = (IWXAPI) api.get(pay);
        api.set(pay, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    // Only sendReq calls whose argument is a SendMessageToWX.Req are recorded;
                    // every call, recorded or not, still reaches the real API.
                    if (method.getName().equals("sendReq") && args[0] instanceof SendMessageToWX.Req) {
                        shared.add((SendMessageToWX.Req) args[0]);
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps reflective failures so callers see the API's own exception.
                        throw e.getCause();
                    }
                }));
    }

    /** Calls the page's bridge (jYunsiku) as its JavaScript does: by name, on the WebView's JavaBridge thread. */
    private void js(WebAppActivity web, String name, Object... args) throws Exception {
        // The bridge is the object registered on the WebView under the name jYunsiku.
        final Object bridge = shadowOf((WebView) web.findViewById(R.id.id_webapp_webview)).getJavascriptInterface("jYunsiku");
        Method found = null;
        // Matches name, argument count and the @JavascriptInterface annotation; if several
        // overloads match, the last one found is used.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        final Method method = found;
        method.setAccessible(true);
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // A fresh thread named JavaBridge runs the call off the main looper, the way a page's
        // script calls into the bridge.
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        new Handler(javaBridge.getLooper()).post(() -> {
            try {
                // args is spread over the parameters, so a String[] element arrives as one array
                // argument.
                method.invoke(bridge, args);
            } catch (Throwable e) {
                error[0] = e;
            }
            done.countDown();
        });
        // Waits up to 15 seconds for the call to finish, then stops the thread and rethrows any
        // failure as an AssertionError.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        javaBridge.quitSafely();
        if (error[0] != null) throw new AssertionError(error[0]);
        // Runs whatever the bridge posted to the main thread before the caller asserts.
        idle();
    }

}
