/*
 * Tests, under Robolectric, how notices, homework and custom notices that the simulated school
 * server sends reach the app. They check that the messages are stored and acknowledged, grouped on
 * the main screen, shown in paged detail lists, and marked read, with read receipts sent back.
 * Each test logs in, pushes messages through `school`, and waits on acks or on visible rows before
 * asserting, because delivery, receipts and thumbnails arrive asynchronously. The private helpers
 * at the end play the user's touches and read the clipboard and the last spoken text, so copy,
 * zoom and read-aloud can be checked.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends AppTestBase {

    @Test
    public void noticesAreStoredListedAndRead() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
        // Totals for user 1001 start at 1, not 0: the app's own version notice is already stored
        // before any test message, so every later count includes it.
        waitFor("the app's own version notice", () -> db.getNotice_Count(1001) == 1);
        // Eleven notices dated one minute apart from an hour ago, so 通知1 is the oldest; for
        // example 通知11 is dated start + 660,000 ms, that is now − 2,940,000 ms.
        long start = System.currentTimeMillis() - 3600_000L;
        List<Long> ids = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            ids.add(school.sendNotice(1001, "教务处", "通知" + i, new Date(start + i * 60_000L)));
        }
        Thread.sleep(1000);
        // The twelfth notice carries a PNG picture, which drives the thumbnail request and the
        // image-viewer checks below.
        ids.add(school.sendNotice(1001, "教务处", "明天春游，请带午餐", png()));
        waitFor("the acks", () -> ids.stream().allMatch(school::isAcked));
        // Redelivering the same message id must be acknowledged again but not stored twice: 1
        // version notice + 12 sent = 13, not 14.
        school.deliverAgain(ids.get(11));
        waitFor("the ack again", () -> school.isAcked(ids.get(11)));
        assertEquals(13, db.getNotice_Count(1001));
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).size() > 0);

        // Notices share one main-list row titled 通知, whose content line shows the newest notice's
        // text.
        View row = rowWith(main.findViewById(R.id.id_message_listView), R.id.id_item_messages_title, "通知");
        assertEquals("明天春游，请带午餐", text(row, R.id.id_item_messages_content));
        row.performClick();
        MessageDetailForList list = (MessageDetailForList) openNext();
        idleFor(100);
        ListView listView = list.findViewById(R.id.id_message_detailforlist_listview);
        // The list opens on a page of 10 of the 13 stored notices; the 3 older ones only appear
        // after a pull to refresh further down.
        assertEquals(10, listView.getCount());
        View newest = rowWith(listView, R.id.id_txt_content, "明天春游，请带午餐");
        assertEquals("教务处", text(newest, R.id.id_txt_teachername));
        // Opening the list sends a read receipt of type 1 for the newest notice; homework receipts
        // below use type 2.
        waitFor("the read receipt", () -> school.receipts().stream().anyMatch(r -> r.msgID == ids.get(11) && r.type == 1));
        // Notice thumbnails are requested with t=2 (homework uses t=3), and every image request
        // must go over https.
        waitFor("the thumbnail", () -> requested.stream().anyMatch(u -> u.contains("/NIMG?t=2&i=")));
        assertTrue(requested.stream().filter(u -> u.contains("/NIMG?")).allMatch(u -> u.startsWith("https://")));

        // the picture opens the image viewer on the server's image
        ((android.view.ViewGroup) newest.findViewById(R.id.id_linear_image)).getChildAt(0)
                .findViewById(R.id.id_view_gridview_image).performClick();
        Activity viewer = openNext();
        // The viewer receives the picture's server URI in the IMAGES_URI list, and its index label
        // reads 1/1 for a single picture.
        assertTrue(((List<?>) viewer.getIntent().getSerializableExtra("IMAGES_URI")).get(0).toString().contains("NIMG?t=2&i="));
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.id_viewpager_zoomimage_index)).getText().toString());

        // long press copies, double tap reads aloud
        View content = newest.findViewById(R.id.id_txt_content);
        longPress(content);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press menu is the copy action; the toast confirms the copy.
        shadowOf(menu).clickOnItem(0);
        assertEquals("明天春游，请带午餐", clipboard());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        doubleTap(content);
        Dialog zoom = ShadowDialog.getLatestDialog();
        // The double-tap zoom dialog shows the text in an EditText, and only after idling 600 ms
        // of looper time is the speech checked.
        assertEquals("明天春游，请带午餐", ((EditText) zoom.findViewById(R.id.id_view_zoom_edittext)).getText().toString());
        idleFor(600);
        assertEquals("明天春游，请带午餐", spoken());

        // pull to refresh brings the three older ones, then there are no more
        SwipeRefreshLayout refresh = list.findViewById(R.id.id_message_detailforlist_swiperefreshlayout);
        list.onRefresh();
        idleFor(100);
        // The first refresh adds the three older notices, 10 + 3 = 13, and the oldest, 通知1, moves
        // to position 0.
        assertEquals(13, listView.getCount());
        assertEquals("通知1", ((com.branolor.woxiao.entity.NoticeEntity) listView.getItemAtPosition(0)).getContent());
        list.onRefresh();
        idle();
        // A second refresh finds nothing older, shows the toast and disables the swipe layout, so
        // no further pulls are possible.
        assertEquals("没有更多的通知了.", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isEnabled());

        // a notice that comes while the list is open is added at the end
        long late = school.sendNotice(1001, "教务处", "下午三点放学");
        waitFor("the late notice", () -> listView.getCount() == 14);
        assertTrue(school.isAcked(late));
        assertEquals(14, db.getNotice_Count(1001));
    }

    @Test
    public void homeworkArrivesPerCourse() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        // Homework for student 3001 in course 2, which is shown as 数学, with a picture attached.
        long hw = school.sendHomework(3001, 2, "完成练习册第12页", png());
        waitFor("the ack", () -> school.isAcked(hw));

        // Homework is grouped on the main screen per course, under a row titled with the course
        // name.
        View row = rowWith(main.findViewById(R.id.id_message_listView), R.id.id_item_messages_title, "数学");
        assertEquals("完成练习册第12页", text(row, R.id.id_item_messages_content));
        row.performClick();
        HomeworkDetailForList list = (HomeworkDetailForList) openNext();
        idleFor(100);
        // The list title is the course name followed by 作业.
        assertEquals("数学作业", ((TextView) list.findViewById(R.id.id_homework_detailforlist_include)
                .findViewById(R.id.id_action_bar_title)).getText().toString());
        ListView listView = list.findViewById(R.id.id_homework_detailforlist_listview);
        View item = rowWith(listView, R.id.id_txt_content, "完成练习册第12页");
        // The item shows the course, student, class and school names that the server holds for
        // student 3001.
        assertEquals("数学", text(item, R.id.id_txt_coursename));
        assertEquals("张小明", text(item, R.id.id_txt_studname));
        assertEquals("3年级1班", text(item, R.id.id_txt_sectname));
        assertEquals("阳光实验小学", text(item, R.id.id_txt_schoolname));
        waitFor("the read receipt", () -> school.receipts().stream().anyMatch(r -> r.msgID == hw && r.type == 2));
        // Homework thumbnails use t=3, and again only https is allowed.
        waitFor("the thumbnail", () -> requested.stream().anyMatch(u -> u.contains("/NIMG?t=3&i=")));
        assertTrue(requested.stream().filter(u -> u.contains("/NIMG?")).allMatch(u -> u.startsWith("https://")));

        ((android.view.ViewGroup) item.findViewById(R.id.id_linear_image)).getChildAt(0)
                .findViewById(R.id.id_view_gridview_image).performClick();
        // Here only the started intent is inspected: it targets the zoom viewer and carries the
        // t=3 image URI.
        Intent viewer = nextStarted();
        assertEquals(ViewPegerZomeImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getSerializableExtra("IMAGES_URI").toString().contains("NIMG?t=3&i="));

        longPress(item.findViewById(R.id.id_txt_content));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("完成练习册第12页", clipboard());

        // another course's homework is not added to this list; this course's is
        long chinese = school.sendHomework(3001, 1, "背诵古诗");
        long maths = school.sendHomework(3001, 2, "口算20题");
        waitFor("the acks", () -> school.isAcked(chinese) && school.isAcked(maths));
        school.deliverAgain(maths);
        waitFor("the ack again", () -> school.isAcked(maths));
        idle();
        // The two rows are the first homework and 口算20题; the 语文 one and the duplicate are
        // excluded.
        assertEquals(2, listView.getCount());
        list.onRefresh();
        idle();
        // With nothing older, the refresh toast names the course.
        assertEquals("没有更多的数学作业了.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customNoticesHaveTheirOwnListAndLink() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        // Custom notice with sender, content, type key sport, type name 运动会 and a link; a notice
        // is listed under its type key.
        long first = school.sendCustomNotice(1001, "体育组", "运动会报名开始", "sport", "运动会",
                "https://school-portal.example/sport", null);
        // Twelve canteen notices: enough for one page of 10 plus 2 older ones.
        List<Long> canteen = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            canteen.add(school.sendCustomNotice(1001, "食堂", "第" + i + "周菜单", "canteen", "食堂", null, null));
        }
        canteen.add(school.sendCustomNotice(1001, "食堂", "下周菜单已公布", "canteen", "食堂", null, null));
        waitFor("the acks", () -> school.isAcked(first) && canteen.stream().allMatch(school::isAcked));
        school.deliverAgain(canteen.get(11));
        waitFor("the ack again", () -> school.isAcked(canteen.get(11)));

        View messages = main.findViewById(R.id.id_message_listView);
        // Each custom type gets its own main-list row titled by its type name, showing the newest
        // content of that type.
        assertEquals("下周菜单已公布", text(rowWith(messages, R.id.id_item_messages_title, "食堂"), R.id.id_item_messages_content));
        rowWith(messages, R.id.id_item_messages_title, "运动会").performClick();
        CustomNoticeActivity list = (CustomNoticeActivity) openNext();
        idleFor(100);
        assertEquals("运动会", ((TextView) list.findViewById(R.id.id_message_detailforlist_include)
                .findViewById(R.id.id_action_bar_title)).getText().toString());
        ListView listView = list.findViewById(R.id.id_message_detailforlist_listview);
        assertEquals(1, listView.getCount());
        View item = rowWith(listView, R.id.id_txt_content, "运动会报名开始");
        // A notice with a link shows 点击查看详情>> in place of the sender; without a link the sender is
        // shown, as with 体育组 below.
        assertEquals("点击查看详情>>", text(item, R.id.id_txt_teachername));
        waitFor("the read receipt", () -> school.receipts().stream().anyMatch(r -> r.msgID == first && r.type == 1));

        item.performClick();
        WebAppActivity web = (WebAppActivity) openNext();
        // Tapping a linked notice opens the web screen with the link in OPEN_URL.
        assertEquals("https://school-portal.example/sport", web.getIntent().getStringExtra("OPEN_URL"));

        // one more of this type while the list is open
        long second = school.sendCustomNotice(1001, "体育组", "报名截止到周五", "sport", "运动会", null, null);
        waitFor("the second notice", () -> listView.getCount() == 2);
        assertTrue(school.isAcked(second));
        idleFor(100);
        assertEquals("体育组", text(rowWith(listView, R.id.id_txt_content, "报名截止到周五"), R.id.id_txt_teachername));
        school.sendCustomNotice(1001, "图书馆", "新书上架", "library", "图书馆", null, null);
        school.sendCustomNotice(1001, "体育组", "周五下午检录", "sport", "运动会", null, null);
        // Waiting for the later sport notice to show gives the library notice, sent before it,
        // time to arrive before the count is taken.
        rowWith(listView, R.id.id_txt_content, "周五下午检录");
        assertEquals(3, listView.getCount()); // the library's notice is not in this list

        // the canteen's list shows its newest 10; pulling brings its 2 older ones, then there are no more
        CustomNoticeActivity canteenList = open(CustomNoticeActivity.class, new Intent(app, CustomNoticeActivity.class)
                .putExtra("CUSTOM_TYPE", "canteen").putExtra("CUSTOM_TYPENAME", "食堂"));
        idleFor(100);
        ListView canteenView = canteenList.findViewById(R.id.id_message_detailforlist_listview);
        assertEquals(10, canteenView.getCount());
        canteenList.onRefresh();
        idleFor(100);
        // 10 + 2 = 12 after one pull; the second pull finds nothing and the toast names the type.
        assertEquals(12, canteenView.getCount());
        canteenList.onRefresh();
        idle();
        assertEquals("没有更多的食堂了.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleItemScreensShowCopyAndZoom() throws Exception {
        logIn("13800000001", "abc12345");
        // A plain notice and homework for student 3002 in course 3.
        long notice = school.sendNotice(1001, "校长室", "家长会周六上午九点");
        long hw = school.sendHomework(3002, 3, "抄写单词");
        waitFor("the acks", () -> school.isAcked(notice) && school.isAcked(hw));
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);

        // Finds the database row id of the notice by its content; the detail screens take that id
        // as a string in MSG_ID.
        int noticeRow = db.getNoticesList(1001, 0).stream()
                .filter(n -> n.getContent().equals("家长会周六上午九点")).findFirst().get().getID();
        MessageDetail detail = open(MessageDetail.class,
                new Intent(app, MessageDetail.class).putExtra("MSG_ID", String.valueOf(noticeRow)));
        assertEquals("通知", text(detail.getWindow().getDecorView(), R.id.id_action_bar_title));
        assertEquals("校长室", text(detail.getWindow().getDecorView(), R.id.id_txt_teachername));
        View content = detail.findViewById(R.id.id_txt_content);
        assertEquals("家长会周六上午九点", ((TextView) content).getText().toString());
        // Opening the single-item screen marks the notice read in the database.
        assertEquals(1, db.getNotice(noticeRow).getReaded());
        doubleTap(content);
        Dialog zoom = ShadowDialog.getLatestDialog();
        // On this screen the zoom dialog uses a TextView rather than the list's EditText; it is
        // dismissed so the copy menu becomes the latest dialog.
        assertEquals("家长会周六上午九点", ((TextView) zoom.findViewById(R.id.id_view_zoom_textview)).getText().toString());
        zoom.dismiss();
        longPress(content);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("long press shows the copy menu", menu);
        shadowOf(menu).clickOnItem(0);
        assertEquals("家长会周六上午九点", clipboard());
        // The copy toast here differs from the list screen's 已复制到粘贴板.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Course 3 holds only the one homework just sent, so the first entry is its row.
        int hwRow = db.getHomeWorkList(1001, 3, 0).get(0).getID();
        HomeworkDetail homework = open(HomeworkDetail.class,
                new Intent(app, HomeworkDetail.class).putExtra("MSG_ID", String.valueOf(hwRow)));
        View root = homework.getWindow().getDecorView();
        assertEquals("作业", text(root, R.id.id_action_bar_title));
        // Course 3 shows as 英语, with student 3002's names and the sending teacher.
        assertEquals("英语", text(root, R.id.id_txt_coursename));
        assertEquals("张小红", text(root, R.id.id_txt_studname));
        assertEquals("5年级2班", text(root, R.id.id_txt_sectname));
        assertEquals("陈静", text(root, R.id.id_txt_teachername));
        assertEquals(1, db.getHomeWork(hwRow).getReaded());
        longPress(homework.findViewById(R.id.id_txt_content));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("抄写单词", clipboard());
    }

    // ---------------------------------------------------------------- the user's fingers and eyes

    /** Waits for the list to show a row whose field shows the text, and returns that row. */
    private View rowWith(View listView, final int id, final String text) throws Exception {
        // Polls until a match is found; each try idles 50 ms so the list can lay out and bind
        // rows. Only the currently shown children are scanned, so a row scrolled out of view is
        // never found. The one-slot array lets the lambda hand the row back.
        final ListView list = (ListView) listView;
        final View[] row = new View[1];
        waitFor("a row showing " + text, () -> {
            idleFor(50);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView field = list.getChildAt(i).findViewById(id);
                if (field != null && text.equals(field.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private void touch(View view, int action, long down, long at) {
        // A single-pointer event at (5, 5) in the view's coordinates, dispatched straight to the
        // view; recycling returns it to the MotionEvent pool.
        MotionEvent event = MotionEvent.obtain(down, at, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down);
        // Holding for 1000 ms of looper time exceeds the platform's default long-press timeout, so
        // the long click fires before the finger lifts.
        idleFor(1000);
        touch(view, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis());
        idle();
    }

    private void doubleTap(View view) {
        // Two 50 ms taps whose downs are 100 ms apart by event time, well within the default
        // double-tap window, so a gesture detector reports a double tap.
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t);
        touch(view, MotionEvent.ACTION_UP, t, t + 50);
        touch(view, MotionEvent.ACTION_DOWN, t + 100, t + 100);
        touch(view, MotionEvent.ACTION_UP, t + 100, t + 150);
        idle();
    }

    private String clipboard() {
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; if nothing was copied there is no clip and the
        // call throws.
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null when no TextToSpeech was ever created; otherwise the text last passed to it.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

}
