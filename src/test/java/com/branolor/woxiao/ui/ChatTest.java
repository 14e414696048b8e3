/*
 * Exercises the conversation list, chat with a teacher, picture upload and download, the message
 * actions (copy, delete, read aloud) and notifications. The school server sends messages and
 * records what the app sends. Each test starts from loggedIn(), which also sets up a launcher that
 * accepts badge counts. Screens are then driven through taps, while onTop() sets which screen is
 * in front; in the notification test this decides between a notification and a vibration alone.
 * Assertions read only what is laid out on screen, through row(), texts(), inRow() and image(),
 * which each let the looper run briefly first so pending list updates appear.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The conversation list, chat with a teacher, pictures, the message dialog, notifications. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // chat pictures are really decoded, scaled, cropped and shown
public class ChatTest extends AppTestBase {

    @Test
    public void conversationListShowsEveryKindWithUnreadBadgeAndDeletes() throws Exception {
        MainActivity main = loggedIn();
        school.teacherSendsText(2001, 1001, "明天带尺子[微笑]");
        school.sendNotice(1001, "教务处", "周五放假");
        school.sendHomework(3001, 1, "抄写第三课");
        school.sendCustomNotice(1001, "食堂", "今日午餐：饺子", "canteen", "食堂通知", null, null);
        // Entries arrive asynchronously, so the wait covers the new rows and the badge reaching 5:
        // one teacher text, two notices, one homework and one custom notice.
        waitFor("the new entries", () -> row(main, "王丽") != null && row(main, "语文") != null
                && row(main, "食堂通知") != null && "5".equals(badge(main).getText().toString()));
        assertRow(main, "王丽", "明天带尺子[微笑]", "1");
        assertRow(main, "通知", "周五放假", "2"); // with the update check's version notice
        assertRow(main, "语文", "抄写第三课", "1");
        assertRow(main, "食堂通知", "今日午餐：饺子", "1");
        assertEquals(View.VISIBLE, row(main, "资讯号").findViewById(R.id.id_item_messages_notifly).getVisibility());
        assertBadge(main, 5); // the subscriptions' entry is not counted

        // Reading the teacher's chat clears its count; back on the list the badge follows.
        getInstrumentation().callActivityOnPause(main);
        // The list is paused before the chat opens and resumed after it closes, as when a real
        // screen covers it; the counts are checked after the resume.
        row(main, "王丽").performClick();
        // The chat is created and torn down at once; only opening it clears the teacher's unread
        // count.
        chat(nextStarted()).pause().stop().destroy();
        getInstrumentation().callActivityOnResume(main);
        onTop(main);
        assertRow(main, "王丽", "明天带尺子[微笑]", null);
        // The badge falls from 5 to 4: one for the teacher message now read.
        assertBadge(main, 4);

        // A long press offers to delete a conversation (and opens nothing); the subscriptions' entry offers nothing.
        touch(row(main, "王丽"), false);
        // touch(view, false) is the long press; the idle lets its dialog appear.
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要删除此信息", shadowOf(ask).getMessage().toString());
        // The long press must not also act as a click, so no screen has started.
        assertNull(nextStarted());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(row(main, "王丽"));
        row(main, "资讯号").performLongClick();
        // Long clicking the subscriptions' row leaves the same dialog as the latest, so no new one
        // appeared.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chatWithTeacherSendsReceivesOnceAndKeepsHistory() throws Exception {
        MainActivity main = loggedIn();
        ActivityController<ChatActivity> chatScreen = chatFromTeacherPage(main, "王丽");
        ChatActivity chat = chatScreen.get();

        View send = chat.findViewById(R.id.btn_send);
        assertEquals(View.GONE, send.getVisibility()); // an empty field offers no send button
        EditText field = chat.findViewById(R.id.et_chat);
        field.setText("老师好");
        // The face button opens the emoji pages; the 100 ms idle lets the pager lay them out
        // before they are searched.
        chat.findViewById(R.id.btn_face).performClick();
        idleFor(100);
        ViewGroup pages = (ViewGroup) chat.findViewById(R.id.vp_contains);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof GridView) { // the first emoji page: tap its first emoji
                ((GridView) pages.getChildAt(i)).performItemClick(null, 0, 0);
            }
        }
        assertEquals("老师好[微笑]", field.getText().toString());
        send.performClick();
        waitFor("the text at the server", () -> !school.chats().isEmpty());
        SchoolServer.Chat sent = school.chats().get(0);
        // The server records sender 1001, target type 1 and target 2001, with the emoji kept as
        // its bracketed code in the text.
        assertEquals("1001>1:2001 老师好[微笑]", sent.fromID + ">" + sent.toType + ":" + sent.toID + " " + sent.text);
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, send.getVisibility());

        // The reply's id is kept so the same message can be delivered a second time.
        long reply = school.teacherSendsText(2001, 1001, "八点前到校");
        waitFor("the reply", () -> texts(chat).size() == 2);
        school.deliverAgain(reply);
        // Waiting for the repeat's ack and then idling ensures the app has fully handled the
        // duplicate. It acknowledges the repeat but still shows only two texts.
        waitFor("the repeat's ack", () -> school.isAcked(reply));
        idle();
        assertEquals(Arrays.asList("老师好[微笑]", "八点前到校"), texts(chat));
        assertTrue(school.receipts().isEmpty()); // the code sends read receipts for notices and homework only

        // Reopened from the conversation list, the chat shows its history, the repeat stored once.
        chatScreen.pause().stop().destroy();
        onTop(main);
        main.findViewById(R.id.id_tab_messages).performClick();
        row(main, "王丽").performClick();
        // A new chat screen built from stored history shows each message once.
        assertEquals(Arrays.asList("老师好[微笑]", "八点前到校"), texts(chat(nextStarted()).get()));
    }

    @Test
    public void picturesGoUpAndComeDownFullSize() throws Exception {
        ChatActivity chat = chatFromTeacherPage(loggedIn(), "王丽").get();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/class.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg(640, 480));
        // Marking the 640×480 picture as rotated 270 degrees means it is portrait once the
        // orientation is applied.
        ExifInterface exif = new ExifInterface(photo.getPath()); // taken with the phone turned
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        chat.findViewById(R.id.btn_multimedia).performClick();
        Intent selector = nextStarted();
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", selector.getComponent().getClassName());
        // The photo's path goes back to the chat as the selector's result, under the select_result
        // key.
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        waitFor("the picture at the server", () -> !school.chats().isEmpty());
        SchoolServer.Chat up = school.chats().get(0);
        // The upload arrives as kind 1 for target 2001, and the server returns its bytes by the id
        // carried in the text field.
        assertEquals("1>2001", up.kind + ">" + up.toID);
        Bitmap sent = BitmapFactory.decodeByteArray(school.image(up.text), 0, school.image(up.text).length);
        assertTrue(sent.getHeight() > sent.getWidth()); // turned upright
        assertNotNull(image(chat, 0));

        byte[] big = jpeg(800, 600);
        school.teacherSendsImage(2001, 1001, big);
        // image() stays null until the picture is decoded into its view, so this waits until it is
        // shown.
        waitFor("the teacher's picture", () -> texts(chat).size() == 2 && image(chat, 1) != null);
        image(chat, 1).performClick();
        Intent zoom = nextStarted();
        assertEquals("CHATIMG", zoom.getAction());
        ZoomImageActivity viewer = open(ZoomImageActivity.class, zoom);
        // The full-size copy is stored under the app's SD card path, then 1001/ChatImg/12001,
        // named by the image id plus _big.jpg.
        File full = new File(app.getMySharedPreference().getAppSDCardPath() + "/1001/ChatImg/12001",
                zoom.getStringExtra("ImageID") + "_big.jpg");
        // Comparing lengths waits for the write to finish. The bytes then match exactly, so the
        // download is stored without re-encoding.
        waitFor("the full-size picture", () -> full.length() == big.length);
        assertArrayEquals(big, Files.readAllBytes(full.toPath()));
        assertNotNull(((ImageView) viewer.findViewById(R.id.id_zoomimage)).getDrawable());
    }

    @Test
    public void longPressCopiesAndDeletesDoubleTapReadsAloud() throws Exception {
        MainActivity main = loggedIn();
        school.teacherSendsText(2001, 1001, "请带美术用品");
        long second = school.teacherSendsText(2001, 1001, "明天春游");
        // Waiting for the second message's ack ensures both texts are stored before the chat opens
        // from the list.
        waitFor("the chat's entry", () -> school.isAcked(second) && row(main, "王丽") != null);
        row(main, "王丽").performClick();
        ChatActivity chat = chat(nextStarted()).get();
        assertEquals(Arrays.asList("请带美术用品", "明天春游"), texts(chat));

        touch(message(chat, 0), false);
        // Item 0 of the message dialog copies the text to the clipboard and confirms with a toast.
        choose(0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("请带美术用品", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 2; i++) { // a double tap reads the message aloud (the phone's own TTS here)
            touch(message(chat, i), true);
            // 600 ms of looper time passes before the last spoken text is read.
            idleFor(600);
            assertEquals(texts(chat).get(i), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        }

        touch(message(chat, 0), false);
        // Item 1 deletes the message from the screen and from the stored history, which then holds
        // one message for this chat.
        choose(1);
        assertEquals(Arrays.asList("明天春游"), texts(chat));
        assertEquals(1, WoXiaoDbHelper.getInstance(app).getChat_History_Count(1001, 2001, 1));
    }

    @Test
    public void messageOnAnotherScreenNotifiesAndOpeningTheAppClears() throws Exception {
        MainActivity main = loggedIn();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<ChatActivity> chatScreen = chatFromTeacherPage(main, "王丽");

        // In the chat with 王丽 her message only buzzes; 李强's raises a notification (sound and vibration).
        school.teacherSendsText(2001, 1001, "收到");
        waitFor("her message", () -> texts(chatScreen.get()).size() == 1);
        // In vibrate ringer mode, a message to the open chat only vibrates for 200 ms and posts no
        // notification.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, shadowOf(notifications).size());
        long his = school.teacherSendsText(2002, 1001, "下午家长会");
        // The notification id is the message id cast to int.
        waitFor("his notification", () -> shadowOf(notifications).getNotification((int) his) != null);
        Notification note = shadowOf(notifications).getNotification((int) his);
        assertEquals("李强: 下午家长会", note.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + note.extras.getCharSequence(Notification.EXTRA_TEXT));
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        assertEquals(Notification.DEFAULT_ALL, note.defaults);

        // With the app in the background, a message notifies too.
        chatScreen.pause().stop();
        // The launcher home is reported on top, so the app counts as in the background.
        onTop(null);
        long later = school.teacherSendsImage(2003, 1001, png());
        waitFor("the notification", () -> shadowOf(notifications).getNotification((int) later) != null);
        note = shadowOf(notifications).getNotification((int) later);
        assertEquals("陈静: [图片]", note.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + note.extras.getCharSequence(Notification.EXTRA_TEXT));

        // Tapping it opens the app, which clears the notifications and shows the unread count.
        MainActivity reopened = open(MainActivity.class, shadowOf(note.contentIntent).getSavedIntent());
        assertEquals(0, shadowOf(notifications).size());
        assertBadge(reopened, 3); // 李强, 陈静 and the version notice
    }

    // ---------------------------------------------------------------- playing the phone

    /**
     * Logs in as 张伟 (1001), who accepted the user agreement earlier, on a phone whose launcher shows badges;
     * returns once the first login's own entries are listed: the update check's version notice and subscriptions.
     */
    private MainActivity loggedIn() throws Exception {
        // Registering a receiver for BADGE_COUNT_UPDATE makes the package manager list a launcher
        // that takes badge counts; assertBadge reads the app's broadcasts of them.
        ComponentName launcher = new ComponentName("com.android.launcher", "BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        MainActivity main = logIn("13800000001", "abc12345");
        onTop(main);
        waitFor("the first login's entries", () -> row(main, "通知") != null && row(main, "资讯号") != null);
        return main;
    }

    /** Makes a screen the top of the running task (null: another app is in front). */
    private void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A single running task replaces any set before; its top is the given screen, or the
        // launcher home when null.
        task.topActivity = screen == null ? new ComponentName("com.android.launcher", "Home") : screen.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private ActivityController<ChatActivity> chat(Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the chat through create, start and resume.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        onTop(controller.get());
        return controller;
    }

    /** The contacts tab, the teacher's page, its chat button. */
    private ActivityController<ChatActivity> chatFromTeacherPage(MainActivity main, String teacher) throws Exception {
        main.findViewById(R.id.id_tab_contacts).performClick();
        idle();
        ListView contacts = (ListView) main.findViewById(R.id.id_contacts_listview);
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            // Teacher entries are matched by name. The clicked view is null, so only the list's
            // item listener handles the click.
            if (item instanceof Contacts_TeacherEntity && teacher.equals(((Contacts_TeacherEntity) item).getTeacherName())) {
                contacts.performItemClick(null, i, i);
            }
        }
        // openNext() opens the teacher's detail page, whose chat button starts the chat.
        openNext().findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        return chat(nextStarted());
    }

    /** Taps an item of the message dialog, which offers 复制 and 删除. */
    private void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must offer exactly these two items in this order, so item 0 copies and item 1
        // deletes.
        assertEquals("[复制, 删除]", Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(item);
        idle();
    }

    // ---------------------------------------------------------------- what the user sees

    /** The row of the conversation list with that title, as laid out on the screen (null: none). */
    private View row(MainActivity main, String title) {
        // The short idle lets list updates lay out first. Only laid-out children are searched, so
        // a row that is not on screen gives null.
        idleFor(50);
        ListView list = (ListView) main.findViewById(R.id.id_message_listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.id_item_messages_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A row's preview, today's time and unread count (null: no count shown). */
    private void assertRow(MainActivity main, String title, String preview, String count) {
        View row = row(main, title);
        assertEquals(preview, ((TextView) row.findViewById(R.id.id_item_messages_content)).getText().toString());
        // Entries from today show only hours and minutes.
        assertTrue(((TextView) row.findViewById(R.id.id_item_messages_sdate)).getText().toString().matches("\\d\\d:\\d\\d"));
        TextView unread = row.findViewById(R.id.id_item_messages_notifly);
        assertEquals(count == null ? View.GONE : View.VISIBLE, unread.getVisibility());
        if (count != null) {
            assertEquals(count, unread.getText().toString());
        }
    }

    private TextView badge(MainActivity main) {
        return (TextView) main.findViewById(R.id.id_tab_messages_notify);
    }

    /** The messages tab's badge and the last count the launcher was sent. */
    private void assertBadge(MainActivity main, int count) {
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        assertEquals(String.valueOf(count), badge(main).getText().toString());
        // Takes the badge_count of the last BADGE_COUNT_UPDATE broadcast, or -1 if none was sent,
        // which never equals a real count.
        int sent = -1;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcast.getAction())) {
                sent = broadcast.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(count, sent);
    }

    /** The chat's texts as laid out on the screen ("[图片]" for a picture). */
    private List<String> texts(ChatActivity chat) {
        List<String> texts = new ArrayList<>();
        // Positions are read in order until one has neither a text nor a picture view, which is
        // past the last laid-out row.
        for (int i = 0; inRow(chat, i, 0) != null || inRow(chat, i, 1) != null; i++) {
            texts.add(message(chat, i) == null ? "[图片]" : ((TextView) message(chat, i)).getText().toString());
        }
        return texts;
    }

    /** A view of a laid-out chat row: 0 its text, 1 its picture; the teacher's (left) or mine (right). */
    private View inRow(ChatActivity chat, int position, int what) {
        idleFor(50);
        ListView list = chat.findViewById(R.id.id_chat_listview);
        View row = list.getChildAt(position);
        int[][] ids = {{R.id.id_chat_item_msg_left_tv_content, R.id.id_chat_item_msg_right_tv_content},
                {R.id.id_chat_item_image_left_tv_content, R.id.id_chat_item_image_right_tv_content}};
        // Teacher rows carry the left-side ids and the user's rows the right-side ones, so the
        // left id is tried first.
        View left = row == null ? null : row.findViewById(ids[what][0]);
        return row == null ? null : left != null ? left : row.findViewById(ids[what][1]);
    }

    private View message(ChatActivity chat, int position) {
        return inRow(chat, position, 0);
    }

    /** A picture in the chat, once it shows one. */
    private ImageView image(ChatActivity chat, int position) {
        ImageView image = (ImageView) inRow(chat, position, 1);
        // Returns null until the picture is drawn, so a wait can poll on it.
        return image == null || image.getDrawable() == null ? null : image;
    }
}
