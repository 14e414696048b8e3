/*
 * Checks, against the loopback school server, how the logged-in app keeps its socket alive and
 * reconnects, how the version check reports releases, and that the settings, about and logout
 * screens work when opened directly. Alarms are simulated by broadcasting to the app's receiver,
 * and silence by backdating the stored last-message time. Each wait drives the main looper and the
 * started services through the base class.
 */
package com.branolor.woxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.ui.AboutsFragment;
import com.branolor.woxiao.ui.LoginActivity;
import com.branolor.woxiao.ui.MainActivity;
import com.branolor.woxiao.ui.MySettings;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.UpdateManager;

import java.net.Socket;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Staying connected in the background, the update check, and the screens that nothing starts. */
public class BackgroundTest extends AppTestBase {

    /**
     * Sends the receiver's alarm action and runs the main looper, so the receiver has handled it
     * before the caller checks anything.
     */
    private void alarm() {
        app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class).setAction("com.valvilia.xueyou.alarm"));
        idle();
    }

    /**
     * The 60000L multiplier keeps the arithmetic in long; for 6 minutes the stored time is 360000
     * ms before now, in the format the app stores.
     */
    private void lastMessageMinutesAgo(int minutes) {
        app.getMySharedPreference().setLastMessageTime(DateUtils.getDateToString(
                new Date(System.currentTimeMillis() - minutes * 60000L), "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void heartbeatWhileRecentReconnectAfterFiveSilentMinutes() throws Exception {
        logIn("13800000001", "abc12345");
        waitFor("online", () -> school.isOnline(1001));

        // Captured so the test can prove the heartbeats reused this exact socket instead of
        // reconnecting.
        Socket socket = MyServerHandler.self.socketClient.socket;
        for (int i = 0; i < 4; i++) { // a healthy connection stays over several alarms
            lastMessageMinutesAgo(2);
            // Read right after backdating, so the wait ends only when the heartbeat's reply writes
            // a newer time.
            final String quiet = app.getMySharedPreference().getLastMessageTime();
            alarm();
            waitFor("the heartbeat's reply", () -> !quiet.equals(app.getMySharedPreference().getLastMessageTime()));
        }
        assertSame(socket, MyServerHandler.self.socketClient.socket);
        assertTrue(school.isOnline(1001));

        // Six silent minutes, unlike the two above, make the alarm drop the socket; the server
        // first sees the app go, then come back on its stored session.
        lastMessageMinutesAgo(6);
        alarm();
        waitFor("the socket to close", () -> !school.isOnline(1001));
        waitFor("the stored session to reconnect", () -> school.isOnline(1001));
    }

    @Test
    public void droppedConnectionReconnectsUpToItsLimitAndSystemEventsStartTheService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // getNextStartedService removes each intent it returns, so these two starts are only
        // checked and never run by later waits.
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        MainActivity main = logIn("13800000001", "abc12345");
        final View bar = main.findViewById(R.id.id_rl_network);
        TextView barText = (TextView) main.findViewById(R.id.id_rl_network_txt);
        waitFor("online", () -> school.isOnline(1001));

        // Dropped from the server's side; the app must notice and reconnect, after which the
        // network bar hides.
        school.disconnect(1001);
        waitFor("the reconnection", () -> school.isOnline(1001));
        waitFor("the network bar to go", () -> bar.getVisibility() == View.GONE);

        // With the server gone every retry fails, and the bar must end visible with the
        // unavailable text.
        school.stop();
        waitFor("the last retry", () -> bar.getVisibility() == View.VISIBLE && "网络不可用...".equals(barText.getText().toString()));
    }

    @Test
    public void updateCheckNoticesAKnownVersionOnceAndAsksForANewerOne() throws Exception {
        logIn("13800000001", "abc12345");
        waitFor("the version notice", () -> WoXiaoDbHelper.getInstance(app).getNotice_Count(1001) == 1);
        NoticeEntity notice = WoXiaoDbHelper.getInstance(app).getNoticesList(1001, 0).get(0);
        assertEquals("系统通知", notice.getSend_UserName());
        assertTrue(notice.getContent().startsWith("软件版本更新"));

        // The database and preferences stay while singletons and screens go, as in a new process.
        restartApp();
        open(MainActivity.class, new Intent(app, MainActivity.class).setAction("WELCOME_ACTIVITY"));
        // A fixed sleep instead of waitFor, because the condition, one notice, already holds; the
        // pause gives a second check time to add a duplicate.
        Thread.sleep(500);
        idle();
        assertEquals(1, WoXiaoDbHelper.getInstance(app).getNotice_Count(1001));

        // A newer release makes the check ask through a dialog; accepting it starts an ACTION_VIEW
        // activity and adds no notice.
        school.releaseVersion(2, "2.0", "修复了已知问题");
        restartApp();
        open(MainActivity.class, new Intent(app, MainActivity.class).setAction("WELCOME_ACTIVITY"));
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("最新版本：2.0"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertEquals(1, WoXiaoDbHelper.getInstance(app).getNotice_Count(1001));
    }

    @Test
    public void updateCheckEndsOnceOnAReplyWithoutAVersionNameAndOnBack() throws Exception {
        // An array so the lambda, which may capture only effectively final locals, can still
        // count.
        final int[] ends = new int[1];
        UpdateManager update = new UpdateManager(open(MySettings.class));
        update.setUpEventHandler(type -> ends[0]++);
        // A release without a version name or notes must still end the check exactly once.
        school.releaseVersion(2, null, null);
        update.checkUpdateInfo();
        waitFor("the check to end", () -> ends[0] == 1);

        school.releaseVersion(2, "2.0", "修复了已知问题");
        update.checkUpdateInfo();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back as a down and up pair dismisses the dialog; the count then reaches exactly 2, one
        // end per check.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(2, ends[0]);
    }

    @Test
    public void screensNothingStartsOpenAndDoTheirWork() throws Exception {
        MySettings settings = open(MySettings.class);
        assertEquals("设置", ((TextView) settings.findViewById(R.id.id_action_bar_title)).getText().toString());
        settings.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
        assertTrue(settings.isFinishing());

        MainActivity main = logIn("13800000001", "abc12345");
        waitFor("online", () -> school.isOnline(1001));
        // commitNow attaches the fragment synchronously, so its logout button exists for the next
        // findViewById.
        main.getSupportFragmentManager().beginTransaction().add(R.id.id_main_framelayout, new AboutsFragment()).commitNow();
        main.findViewById(R.id.btn_loginout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logging out empties the stored session key and closes the socket, which the server then
        // sees.
        assertEquals("", app.getMySharedPreference().getSessionKey());
        waitFor("the server to see the app go", () -> !school.isOnline(1001));
    }
}
