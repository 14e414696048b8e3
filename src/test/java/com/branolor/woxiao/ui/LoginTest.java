/*
 * Covers start-up and login against the `school` server. It checks that the splash makes the icon
 * folders and then routes to login or main after its delay, and that the login form handles the
 * agreement, blank fields and a server refusal. It also checks the loading after a good login,
 * that loading going on after one failed request, a stored session reused or refused, and logout.
 * `restartApp` between steps shows what the stored preferences carry over.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.WelcomeActivity;
import com.branolor.woxiao.db.WoXiaoDbHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, come back with a stored session, log out. */
public class LoginTest extends AppTestBase {

    @Test
    public void splashMakesFoldersThenOpensLoginOrMain() throws Exception {
        open(WelcomeActivity.class);
        assertTrue(new File(app.getMySharedPreference().getAppIconPath()).isDirectory());
        assertTrue(new File(app.getMySharedPreference().getAppStudIconPath()).isDirectory());
        // Both icon folders exist while the splash is still showing, and nothing has been started
        // yet.
        assertNull("nothing before the splash ends", nextStarted());
        // After 1700 ms of the clock with no session stored, the splash starts the login screen.
        idleFor(1700);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("13800000001", "abc12345");
        restartApp();
        open(WelcomeActivity.class);
        idleFor(1700);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With a stored session the splash opens main instead, tagged with the action
        // WELCOME_ACTIVITY.
        assertEquals("WELCOME_ACTIVITY", main.getAction());
    }

    @Test
    public void loginAsksAgreementRefusesBlanksAndShowsServersMessage() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class).setAction("LOGIN"));
        EditText name = (EditText) login.findViewById(R.id.et_username);
        EditText password = (EditText) login.findViewById(R.id.et_password);

        // The first time the user name field takes focus, the agreement comes up; accepting it is kept.
        name.requestFocus();
        UserAgreementActivity agreement = (UserAgreementActivity) openNext();
        agreement.findViewById(R.id.tv_ido).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(app.getMySharedPreference().getUserAgreement());
        // Focus moves away and back. Since the acceptance was stored, the agreement does not open
        // again.
        password.requestFocus();
        name.requestFocus();
        assertNull(nextStarted());

        login.findViewById(R.id.btn_login).performClick();
        // The phone number is checked before the password.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        name.setText("13800000001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before checking that user 1001 never
        // came online.
        Thread.sleep(300);
        assertFalse("nothing was sent", school.isOnline(1001));

        password.setText("wrong999");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机号码或密码错误", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused login leaves the session key empty and opens no screen.
        assertEquals("", app.getMySharedPreference().getSessionKey());
        assertNull(nextStarted());
    }

    @Test
    public void rightPasswordLogsInLoadsTheSchoolAndOpensTheTabs() throws Exception {
        // A teacher's message waits on the server until the app says it is ready (TerminalReadied).
        long waiting = school.teacherSendsText(2001, 1001, "欢迎");

        MainActivity main = logIn("13800000001", "abc12345");
        assertEquals(1001, app.getMySharedPreference().getUserID());
        assertEquals("13800000001", app.getMySharedPreference().getLoginName());
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
        assertEquals("语文", db.getCourse(1).getCourseName());
        assertEquals(3, db.getContacts_TeacherList(1001).size());
        // The push token reported to the server equals the login name.
        waitFor("the push token", () -> "13800000001".equals(school.pushToken(1001)));
        waitFor("the waiting message", () -> school.isAcked(waiting));
        // The acked message is also in the local chat history for user 1001.
        assertTrue(db.checkMsgID_Chat_History(1001, waiting));

        int[] tabs = {R.id.id_tab_contacts, R.id.id_tab_found, R.id.id_tab_settings, R.id.id_tab_messages};
        int[] labels = {R.id.id_tab_contacts_tv, R.id.id_tab_found_tv, R.id.id_tab_settings_tv, R.id.id_tab_messages_tv};
        int pressed = main.getResources().getColor(R.color.color_bottom_text_press);
        // Each tab, clicked in turn, colours its own label with the pressed colour. After all
        // four, four fragments exist.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(pressed, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
        }
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aLoadingStepLostToTheNetworkLeavesTheRestRunning() throws Exception {
        AtomicBoolean lost = new AtomicBoolean();
        // Added at index 0, so it runs before any other interceptor. compareAndSet fails only the
        // first request whose URL contains GetJSON?CommandID=1&, and later ones pass.
        http.interceptors().add(0, chain -> {
            if (chain.request().urlString().contains("GetJSON?CommandID=1&") && lost.compareAndSet(false, true)) {
                throw new IOException("the network dropped");
            }
            return chain.proceed(chain.request());
        });
        long waiting = school.teacherSendsText(2001, 1001, "欢迎");
        logIn("13800000001", "abc12345"); // waits for the teachers, loaded after the lost courses
        // Confirms the failure really happened before the other loading is judged.
        assertTrue(lost.get());
        waitFor("the waiting message", () -> school.isAcked(waiting));
    }

    @Test
    public void storedSessionConnectsAndARefusedOneGoesBackToLogin() throws Exception {
        logIn("13800000001", "abc12345");
        restartApp();
        // Opens main as the splash would with a stored session.
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).setAction("WELCOME_ACTIVITY"));
        waitFor("the stored session to connect", () -> school.isOnline(1001));
        assertEquals(1001, app.getMySharedPreference().getUserID());

        // Once the server forgets the session, the next start goes back to login, clearing the
        // session key and setting the user id to 0.
        school.forgetSessions(1001);
        restartApp();
        open(MainActivity.class, new Intent(app, MainActivity.class).setAction("WELCOME_ACTIVITY"));
        waitFor("the login screen", () -> {
            Intent next = nextStarted();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("", app.getMySharedPreference().getSessionKey());
        assertEquals(0, app.getMySharedPreference().getUserID());
    }

    @Test
    public void logOutFromMyInfosClearsTheSession() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        // Waits until the server sees the user online, so the final wait for offline is
        // meaningful.
        waitFor("online", () -> school.isOnline(1001));
        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
        main.findViewById(R.id.id_btn_userinfo).performClick();
        MyInfos infos = (MyInfos) openNext();
        infos.findViewById(R.id.btn_loginout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog opens login, clears the session key, and the server then sees user
        // 1001 go offline.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", app.getMySharedPreference().getSessionKey());
        waitFor("the server to see the app go", () -> !school.isOnline(1001));
    }
}
