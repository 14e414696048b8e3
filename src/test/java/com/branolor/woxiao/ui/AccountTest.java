/*
 * Walks the account screens as a user would, against the test school server. It covers resetting a
 * forgotten password by SMS code, changing the password from the profile screen, and moving the
 * account to a new mobile number. Each of these ends with a login using the new credentials, and
 * each path also has its refusals checked. Actions are taps and text changes on real views;
 * results are read from toasts, dialogs, the next started activity and the server's stored state.
 * The helpers fetch the code the server sent by SMS, derive a wrong code from it, and type
 * passwords on the app's own keyboard.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

public class AccountTest extends AppTestBase {

    /**
     * These are the exact toast texts the app shows for: a password without two kinds of
     * characters, one under 8 characters, a mismatched confirmation, and a wrong code.
     */
    private static final String RULES = "新密码由数字、字母、符号组成，至少两种类型组合";
    private static final String TOO_SHORT = "密码不能小于8位数，由数字、字母、符号组成，至少两种类型组合";
    private static final String NOT_SAME = "两次输入的新密码不一致...";
    private static final String WRONG_CODE = "输入的验证码错误";

    @Test
    public void forgottenPasswordIsResetByCodeAndLogsIn() throws Exception {
        // The LOGIN action opens the plain login screen. The username typed there is what the
        // forgotten-password screen shows prefilled.
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class).setAction("LOGIN"));
        text(login, R.id.et_username, "13800000002");
        login.findViewById(R.id.id_btn_forget_pwd).performClick();
        Forget_Password forget = (Forget_Password) openNext();
        assertEquals("13800000002", text(forget, R.id.id_forgetpwd_et_mobile));

        forget.findViewById(R.id.id_forgetpwd_btn_vcode).performClick();
        String code = awaitCode("13800000002");
        text(forget, R.id.id_forgetpwd_et_vcode, code);
        // The password fields appear as soon as the right code is typed, with no tap needed.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.id_forgetpwd_layout_pwd).getVisibility());
        // Passwords here are entered key by key through the app's safe keyboard.
        typeOnSafeKeyboard(forget, R.id.id_forgetpwd_et_pwd1, "new12345");
        typeOnSafeKeyboard(forget, R.id.id_forgetpwd_et_pwd2, "new12345");
        forget.findViewById(R.id.id_forgetpwd_btn_submite).performClick();

        // Waiting for a started activity rather than the toast ensures the server's reply has been
        // handled.
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("已完成重置密码", ShadowToast.getTextOfLatestToast());
        assertTrue(school.passwordIs(1002, "new12345"));
        // The login screen is started again with the FORGETPASSWORD action. Opening it logs in by
        // itself, so the main screen follows without another tap and user 1002 is stored.
        assertEquals("FORGETPASSWORD", shadowOf(app).peekNextStartedActivity().getAction());
        openNext();
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1002, app.getMySharedPreference().getUserID());
    }

    @Test
    public void forgottenPasswordRefusesWrongCodeAndBadPasswords() throws Exception {
        Forget_Password forget = open(Forget_Password.class, new Intent(app, Forget_Password.class).putExtra("Mobile", "13800000092"));
        forget.findViewById(R.id.id_forgetpwd_btn_vcode).performClick();
        // The server refuses an unregistered number, and the code button stays enabled so the user
        // can retry.
        waitFor("the refusal", () -> ShadowToast.showedToast("手机号未注册学优账号"));
        assertTrue(forget.findViewById(R.id.id_forgetpwd_btn_vcode).isEnabled());
        text(forget, R.id.id_forgetpwd_et_mobile, "13800000002");
        forget.findViewById(R.id.id_forgetpwd_btn_vcode).performClick();
        String code = awaitCode("13800000002");
        // A wrong code is rejected on the screen itself: the toast is there at once, with no wait,
        // and the password fields stay hidden.
        text(forget, R.id.id_forgetpwd_et_vcode, otherThan(code));
        assertEquals(WRONG_CODE, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.id_forgetpwd_layout_pwd).getVisibility());

        // Each row is new password, confirmation, expected toast. Seven characters is too short,
        // letters only lack a second kind, and the last pair differs.
        String[][] refused = {{"new1234", "new1234", TOO_SHORT}, {"abcdefgh", "abcdefgh", RULES},
                {"new12345", "new54321", NOT_SAME}};
        for (String[] pwds : refused) {
            // Both fields are emptied first, because keys append to the field and
            // typeOnSafeKeyboard checks the whole text.
            text(forget, R.id.id_forgetpwd_et_pwd1, "");
            text(forget, R.id.id_forgetpwd_et_pwd2, "");
            typeOnSafeKeyboard(forget, R.id.id_forgetpwd_et_pwd1, pwds[0]);
            typeOnSafeKeyboard(forget, R.id.id_forgetpwd_et_pwd2, pwds[1]);
            forget.findViewById(R.id.id_forgetpwd_btn_submite).performClick();
            assertEquals(pwds[2], ShadowToast.getTextOfLatestToast());
        }
        idle();
        // No screen started and 1002 keeps its original password, so none of the refusals reached
        // the server.
        assertNull(nextStarted());
        assertTrue(school.passwordIs(1002, "pass5678"));
    }

    @Test
    public void changePasswordFromMyInfosThenOnlyTheNewOneLogsIn() throws Exception {
        MyInfos infos = openMyInfos();
        infos.findViewById(R.id.id_myinfos_btn_changepwd).performClick();
        ChangePasswordActivity change = (ChangePasswordActivity) openNext();
        text(change, R.id.id_changepwd_et_oldpwd, "abc12345");
        text(change, R.id.id_changepwd_et_newpwd, "xyz98765");
        text(change, R.id.id_changepwd_et_newpwd2, "xyz98765");
        change.findViewById(R.id.id_changepwd_btn_submit).performClick();
        // Here the fields are set directly. The success toast follows the server's reply, and the
        // screen is then finishing.
        waitFor("the reply", () -> ShadowToast.showedToast("密码修改成功"));
        assertTrue(change.isFinishing());
        assertTrue(school.passwordIs(1001, "xyz98765"));

        infos.findViewById(R.id.btn_loginout).performClick();
        // Logging out asks for confirmation; its positive button leads to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        LoginActivity login = (LoginActivity) openNext();
        text(login, R.id.et_username, "13800000001");
        text(login, R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        // The old password now brings the refusal dialog and no next screen; only the new one logs
        // in.
        waitFor("the refusal", () -> "手机号码或密码错误".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(nextStarted());
        logIn(login, "13800000001", "xyz98765");
    }

    @Test
    public void changePasswordRefusesWrongOldPasswordAndBadNewOnes() throws Exception {
        logIn("13800000001", "abc12345");
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
        text(change, R.id.id_changepwd_et_oldpwd, "abc12345");
        String[][] refused = {{"abcdefgh", "abcdefgh", RULES}, {"xyz98765", "xyz98766", NOT_SAME}};
        for (String[] pwds : refused) {
            text(change, R.id.id_changepwd_et_newpwd, pwds[0]);
            text(change, R.id.id_changepwd_et_newpwd2, pwds[1]);
            change.findViewById(R.id.id_changepwd_btn_submit).performClick();
            // These refusals are checked without waiting, so they come from the screen's own
            // checks before any request is sent.
            assertEquals(pwds[2], ShadowToast.getTextOfLatestToast());
        }
        // The last loop pass left "xyz98765" in the new field. Matching it in the confirmation
        // makes the form valid, so only the wrong old password is left for the server to refuse.
        text(change, R.id.id_changepwd_et_oldpwd, "wrong123");
        text(change, R.id.id_changepwd_et_newpwd2, "xyz98765");
        change.findViewById(R.id.id_changepwd_btn_submit).performClick();
        waitFor("the reply", () -> ShadowToast.showedToast("原密码不正确，修改失败"));
        assertFalse(change.isFinishing());
        assertTrue(school.passwordIs(1001, "abc12345"));
    }

    @Test
    public void changeMobileFromMyInfosByCodeThenLogInWithTheNewNumber() throws Exception {
        MyInfos infos = openMyInfos();
        infos.findViewById(R.id.id_myinfos_btn_mobile).performClick();
        // Changing the mobile first asks for confirmation, then for the current password on a
        // validation screen showing the present number.
        assertEquals("更改手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ValidateAccountActivity validate = (ValidateAccountActivity) openNext();
        assertEquals("13800000001", text(validate, R.id.id_vaccount_txt_mobile));
        validate.findViewById(R.id.id_vaccount_btn_validate).performClick();
        // An empty password is refused at once, before any request is sent.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        text(validate, R.id.id_vaccount_txt_pwd, "abc12346");
        validate.findViewById(R.id.id_vaccount_btn_validate).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("账号或密码不正确"));
        assertNull(nextStarted());
        text(validate, R.id.id_vaccount_txt_pwd, "abc12345");
        validate.findViewById(R.id.id_vaccount_btn_validate).performClick();
        waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Only a correct password finishes the validation screen and starts the change screen.
        assertTrue(validate.isFinishing());
        ChangeMobileActivity change = (ChangeMobileActivity) openNext();
        text(change, R.id.id_changemobile_txt_mobile, "13900000009");
        text(change, R.id.id_changemobile_txt_mobile2, "13900000009");
        change.findViewById(R.id.id_changemobile_btn_vcode).performClick();
        // The code is sent to the new number, and once it is typed the submit button shows.
        text(change, R.id.id_changemobile_txt_vcode, awaitCode("13900000009"));
        assertEquals(View.VISIBLE, change.findViewById(R.id.id_changemobile_btn_submit).getVisibility());
        change.findViewById(R.id.id_changemobile_btn_submit).performClick();

        waitFor("the dialog", () -> "你的手机号已完成更换，现在请用新的手机号重新登录。".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The server now holds the new number for parent 1001.
        assertEquals("13900000009", school.school().parent(1001).mobile);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(change.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        // After the dialog the change screen closes into the login screen, where the new number
        // works with the unchanged password.
        logIn((LoginActivity) openNext(), "13900000009", "abc12345");
        assertEquals(1001, app.getMySharedPreference().getUserID());
    }

    @Test
    public void changeMobileRefusesMismatchedNumbersAndWrongCode() throws Exception {
        logIn("13800000001", "abc12345");
        ChangeMobileActivity change = open(ChangeMobileActivity.class, new Intent(app, ChangeMobileActivity.class));
        text(change, R.id.id_changemobile_txt_mobile, "13800000002");
        text(change, R.id.id_changemobile_txt_mobile2, "13800000002");
        change.findViewById(R.id.id_changemobile_btn_vcode).performClick();
        // 13800000002 already belongs to user 1002; after the server's refusal the code button is
        // still enabled.
        waitFor("the refusal", () -> ShadowToast.showedToast("获取验证码失败，请重试..."));
        assertTrue(change.findViewById(R.id.id_changemobile_btn_vcode).isEnabled());

        text(change, R.id.id_changemobile_txt_mobile, "13900000009");
        text(change, R.id.id_changemobile_txt_mobile2, "13900000008");
        change.findViewById(R.id.id_changemobile_btn_vcode).performClick();
        // Mismatched numbers are refused on the screen, and the confirmation field is cleared for
        // retyping.
        assertEquals("两次输入的手机号码不一致...", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(change, R.id.id_changemobile_txt_mobile2));

        text(change, R.id.id_changemobile_txt_mobile2, "13900000009");
        change.findViewById(R.id.id_changemobile_btn_vcode).performClick();
        text(change, R.id.id_changemobile_txt_vcode, otherThan(awaitCode("13900000009")));
        assertEquals(WRONG_CODE, ShadowToast.getTextOfLatestToast());
        // With a wrong code the submit button stays hidden, and the server keeps the old number.
        assertEquals(View.GONE, change.findViewById(R.id.id_changemobile_btn_submit).getVisibility());
        assertEquals("13800000001", school.school().parent(1001).mobile);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as 1001 and opens 我的信息 from the settings tab. */
    private MyInfos openMyInfos() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
        main.findViewById(R.id.id_btn_userinfo).performClick();
        return (MyInfos) openNext();
    }

    /** Waits for the SMS gateway to send a code to the mobile, and returns it. */
    private String awaitCode(final String mobile) throws Exception {
        // The toast shows the server has answered. The last SMS in its outbox is then the one just
        // sent, and it must be addressed to the expected number.
        waitFor("an SMS to " + mobile, () -> ShadowToast.showedToast("验证码已发送到您手机上，请注意查收短信内容..."));
        SchoolServer.Sms sms = school.smsOutbox().get(school.smsOutbox().size() - 1);
        assertEquals(mobile, sms.mobile);
        return sms.code;
    }

    private static String otherThan(String code) {
        // Adds 1 modulo a million and pads back to six digits, so the result differs from any
        // six-digit code. For example, 012345 gives 012346 and 999999 wraps to 000000.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    private static void text(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the field, then taps each key of the app's safe keyboard that it shows. */
    private void typeOnSafeKeyboard(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        // Focusing and clicking the field makes the app show its keyboard, whose parent must then
        // be visible.
        field.requestFocus();
        field.performClick();
        KeyboardView keys = (KeyboardView) screen.findViewById(R.id.safeKeyboardLetter);
        assertEquals(View.VISIBLE, ((View) keys.getParent()).getVisibility());
        for (char c : text.toCharArray()) {
            Keyboard.Key key = null;
            // Finds the key whose first code equals the character; a later key with the same code
            // replaces an earlier one.
            for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
                if (k.codes[0] == c) key = k;
            }
            // The tap goes to the key's centre, shifted by the view's padding because key
            // positions do not include it.
            float x = keys.getPaddingLeft() + key.x + key.width / 2f;
            float y = keys.getPaddingTop() + key.y + key.height / 2f;
            long now = SystemClock.uptimeMillis();
            // A down and then an up 50 ms later at the same point make one key press.
            keys.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keys.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // The field must start empty for this check, since each key appends.
        assertEquals(text, field.getText().toString());
    }
}
