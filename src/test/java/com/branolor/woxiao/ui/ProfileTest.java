/*
 * Tests the settings tab and the 我的信息 profile screens against the simulated school server, using
 * native graphics so avatar files are really decoded and their pixel sizes can be measured. Tests
 * seed server data, log in, then drive the screens through clicks, dialogs and forwarded activity
 * results, checking both the UI and the server's stored Parent record. The helpers open 我的信息 while
 * keeping its ActivityController, so a test can pause and resume it to see reloaded values. They
 * also fill in and save the field editor, find a button by its text, and count HTTP calls still
 * running, so a test can wait until the app has no answers pending.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.WelcomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.School;

/** The settings tab, the parent's profile and avatar. Real image decoding: avatars are shown from files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    @Test
    public void settingsTabShowsTheParentAndOpensItsRows() throws Exception {
        // A 48×48 JPEG stored on the server for key 0/1001; after login the app saves it as
        // icon_0_1001.jpg, and equal length means the download has finished.
        byte[] photo = jpeg(48, 48);
        school.setAvatar(0, 1001, photo);
        MainActivity main = logIn("13800000001", "abc12345");
        File avatar = new File(app.getMySharedPreference().getAppIconPath(), "icon_0_1001.jpg");
        waitFor("the parent's avatar", () -> avatar.length() == photo.length);

        settingsTab(main);
        assertEquals("我", ((TextView) main.findViewById(R.id.id_top_bar_include_settings)
                .findViewById(R.id.id_action_bar_title)).getText().toString());
        assertEquals("张伟", text(main, R.id.id_fragment_settings_tv_name));
        // Width 48 shows the drawable was decoded from that file, which needs native graphics.
        assertEquals(48, width(((ImageView) main.findViewById(R.id.id_fragment_settings_icon)).getDrawable()));

        main.findViewById(R.id.id_btn_userinfo).performClick();
        assertEquals("我的信息", text(openNext(), R.id.id_action_bar_title));
        main.findViewById(R.id.id_btn_mychilds).performClick();
        assertEquals("我的孩子", text(openNext(), R.id.id_action_bar_title));
        main.findViewById(R.id.id_btn_about).performClick();
        assertEquals("关于学优", text(openNext(), R.id.id_action_bar_title));
        main.findViewById(R.id.id_btn_cardpack).performClick();
        WebAppActivity cards = (WebAppActivity) openNext();
        assertEquals("启明", text(cards, R.id.id_action_bar_title));
        // The card pack row opens the web screen titled 启明 on this URL.
        assertEquals("https://subscribe.schoolapp.example/jxt/myop",
                shadowOf((WebView) cards.findViewById(R.id.id_webapp_webview)).getLastLoadedUrl());
    }

    @Test
    public void profileShowsAndSavesEachField() throws Exception {
        // The controller is kept so the screen can be paused and resumed, which makes it show the
        // saved values again.
        ActivityController<MyInfos> infos = openMyInfos(logIn("13800000001", "abc12345"));
        MyInfos screen = infos.get();
        assertEquals("13800000001", text(screen, R.id.id_myinfos_tv_mobile));
        assertEquals("张伟", text(screen, R.id.id_myinfos_tv_nickname));
        assertEquals("男", text(screen, R.id.id_myinfos_tv_sex));
        assertEquals("", text(screen, R.id.id_myinfos_tv_personal_msg));
        // The server's live Parent record: after each save, its fields are compared with what was
        // typed.
        School.Parent me = school.school().parent(1001);

        MyInfoEditorActivity editor = edit(screen, R.id.id_myinfos_btn_nickname, "更改昵称", "张伟", "张大伟");
        // The editor finishes only after a successful save.
        waitFor("the nickname saved", editor::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张大伟", me.nickName);
        infos.pause().resume();
        assertEquals("张大伟", text(screen, R.id.id_myinfos_tv_nickname));

        editor = edit(screen, R.id.id_myinfos_btn_personal_msg, "更改个性签名", "", "爱读书的爸爸");
        waitFor("the personal message saved", editor::isFinishing);
        assertEquals("爱读书的爸爸", me.personalMsg);
        infos.pause().resume();
        assertEquals("爱读书的爸爸", text(screen, R.id.id_myinfos_tv_personal_msg));

        screen.findViewById(R.id.id_myinfos_btn_sex).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更改性别", shadowOf(dialog).getTitle().toString());
        // Position 1 of the choice list is 女; the choice takes effect only when the positive
        // button is pressed.
        dialog.getListView().performItemClick(null, 1, 1); // 女
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the sex saved", () -> "女".equals(text(screen, R.id.id_myinfos_tv_sex)));
        assertEquals("女", me.sex);
        infos.pause().resume();
        assertEquals("女", text(screen, R.id.id_myinfos_tv_sex));
    }

    @Test
    public void anEmptyNicknameIsRefusedAndAFailedSaveSaysSo() throws Exception {
        MyInfos screen = openMyInfos(logIn("13800000001", "abc12345")).get();
        // A name of only spaces counts as empty: a toast is shown and the editor stays open.
        MyInfoEditorActivity editor = edit(screen, R.id.id_myinfos_btn_nickname, "更改昵称", "张伟", "  ");
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // With the session unknown, the save is rejected: the editor stays open and the server
        // keeps 张伟.
        school.forgetSessions(1001); // the server no longer knows the session
        ((EditText) editor.findViewById(R.id.id_myinfoeditor_et_value)).setText("张大伟");
        editor.findViewById(R.id.id_action_bar_btn_right).performClick();
        waitFor("the answer", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        assertEquals("张伟", school.school().parent(1001).nickName);
    }

    @Test
    public void avatarIsPickedCroppedUploadedShownAndServed() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        ActivityController<MyInfos> infos = openMyInfos(main);
        Intent toInfos = infos.getIntent();
        MyInfos screen = infos.get();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        // An 800×600 JPEG placed in DCIM, where the picker result below points.
        Files.write(photo.toPath(), jpeg(800, 600));

        // The image selector (played: the user picks the photo), then the crop.
        screen.findViewById(R.id.id_myinfos_btn_icon).performClick();
        Intent toSelector = nextStarted();
        assertEquals(MultiImageSelectorActivity.class.getName(), toSelector.getComponent().getClassName());
        // The picker is asked for mode 0; the picker itself is not run, and its result is
        // forwarded by hand with the photo path under select_result.
        assertEquals(0, toSelector.getIntExtra("select_count_mode", -1));
        shadowOf(screen).receiveResult(toSelector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Intent toCrop = nextStarted();
        // The photo path returned by the picker is passed on to the crop screen in path.
        assertEquals(photo.getPath(), toCrop.getStringExtra("path"));
        ClipImageActivity crop = open(ClipImageActivity.class, toCrop);
        button(crop.getWindow().getDecorView(), "确定").performClick();
        // The crop's result code and intent are forwarded to 我的信息, as the system would do.
        shadowOf(screen).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Shown at once (and drawn), uploaded as PutImage 1.
        assertEquals(600, width(((ImageView) screen.findViewById(R.id.id_myinfos_iv_icon)).getDrawable()));
        screen.findViewById(R.id.id_myinfos_iv_icon).draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        File avatar = new File(app.getMySharedPreference().getAppIconPath(), "icon_0_1001.jpg");
        waitFor("the upload", () -> school.image("0_1001") != null);
        byte[] uploaded = school.image("0_1001");
        // The uploaded bytes must equal the file saved locally, stored on the server under 0_1001.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), uploaded);

        // Large, in ZoomImageActivity.
        screen.findViewById(R.id.id_myinfos_iv_icon).performClick();
        ZoomImageActivity zoom = (ZoomImageActivity) openNext();
        assertEquals(600, width(((ImageView) zoom.findViewById(R.id.id_zoomimage)).getDrawable()));

        // Back: result 99, and the settings tab shows the new avatar.
        waitFor("the upload answered", () -> httpCalls() == 0);
        idle();
        screen.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
        // Back sets result 99; forwarding it to the main screen makes the settings tab show the
        // new 600-pixel avatar.
        assertEquals(99, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(toInfos, 99, null);
        assertEquals(600, width(((ImageView) main.findViewById(R.id.id_fragment_settings_icon)).getDrawable()));

        // The server serves it: a phone without the file gets it at the next login.
        assertTrue(avatar.delete());
        infos = openMyInfos(main);
        infos.get().findViewById(R.id.btn_loginout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (Intent next; (next = nextStarted()) != null; ) {
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName()); // logged out
        }
        logIn("13800000001", "abc12345");
        // The next login fetches the avatar again, byte for byte as uploaded.
        waitFor("the avatar from the server", () -> avatar.length() == uploaded.length);
        assertArrayEquals(uploaded, Files.readAllBytes(avatar.toPath()));
    }

    @Test
    public void leavingBeforeTheSettingsTabHasTheNameDoesNotCrash() throws Exception {
        // With an empty nickname the settings tab asks the server for the name.
        school.school().parent(1001).nickName = ""; // no name yet: the settings tab asks the server for it
        MainActivity main = logIn("13800000001", "abc12345");
        // While the test holds the lock on school, the user leaves, and the app starts again on
        // its welcome screen.
        synchronized (school) { // the server answers only after the user has left the app
            main.findViewById(R.id.id_tab_settings).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            main.onBackPressed();
            open(WelcomeActivity.class); // the app started again; the finished main screen is gone
        }
        // The late answer is then delivered; the test passes if handling it on the main looper
        // throws nothing.
        waitFor("the answer", () -> httpCalls() == 0);
        idle();
    }

    private void settingsTab(MainActivity main) {
        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
    }

    /** Opens 我的信息 from the settings tab, keeping its controller (the screen is paused and resumed). */
    private ActivityController<MyInfos> openMyInfos(MainActivity main) {
        settingsTab(main);
        main.findViewById(R.id.id_btn_userinfo).performClick();
        // Builds 我的信息 from the intent the click started and runs it through setup.
        return Robolectric.buildActivity(MyInfos.class, nextStarted()).setup();
    }

    /** Taps a row of 我的信息, checks the editor it opens, types the value and taps 保存. */
    private MyInfoEditorActivity edit(MyInfos screen, int row, String title, String current, String value)
            throws Exception {
        screen.findViewById(row).performClick();
        MyInfoEditorActivity editor = (MyInfoEditorActivity) openNext();
        assertEquals(title, text(editor, R.id.id_action_bar_title));
        EditText field = editor.findViewById(R.id.id_myinfoeditor_et_value);
        assertEquals(current, field.getText().toString());
        field.setText(value);
        editor.findViewById(R.id.id_action_bar_btn_right).performClick();
        return editor;
    }

    /** The app's HTTP calls still running (an answer is handed to the main looper before its call ends). */
    private int httpCalls() {
        return http.getDispatcher().getRunningCallCount();
    }

    /**
     * Depth-first search of the view tree; returns the first Button whose text equals the given
     * text, or null if there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
