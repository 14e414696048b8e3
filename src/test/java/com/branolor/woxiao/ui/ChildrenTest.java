/*
 * Drives the children screens end to end against the test's `school` server, checking three places
 * each time: the views, the server's student record and the local database. The tests cover
 * listing and refreshing a parent's children, editing one child's details and photo, and binding,
 * refusing and reporting lost IC cards. Each test logs in, moves between screens by clicking views
 * and taking the activity just started, and reads rows that `row` lays out first. A screen opened
 * for a result reaches its caller only when `returnTo` hands over the finished screen's code and
 * intent, so every return goes through it before the caller is checked.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.StudentModel;
import com.zxing.activity.BarCodeCaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChildrenTest extends AppTestBase {

    @Test
    public void childrenListedStoredRefreshedAndOpened() throws Exception {
        // The list is filled from the server for parent 1001. The database must hold the same two
        // children, which is checked next.
        MyChilds childs = openChildren();
        ListView list = (ListView) childs.findViewById(R.id.id_mychilds_listview);
        assertEquals("张小明", text(row(list, 0), R.id.id_item_mychilds_txt_name));
        assertEquals("阳光实验小学 - 三年级(1)班", text(row(list, 0), R.id.id_item_mychilds_info));
        assertEquals("张小红", text(row(list, 1), R.id.id_item_mychilds_txt_name));
        List<StudentModel> stored = WoXiaoDbHelper.getInstance(app).getMyChilds(1001);
        assertEquals(2, stored.size());

        // The school renames a child; pulling the list down fetches it again.
        school.school().student(3002).name = "张晓红";
        // Calls the refresh listener directly, as a pull on the SwipeRefreshLayout would. The
        // refresh passes only if the new name is listed, the spinner has stopped and the database
        // row for 3002 has the new name.
        childs.onRefresh();
        // Polled, because the list changes only once the server answers. Each check re-runs `row`,
        // so the lambda sees the adapter's latest data rather than old child views.
        waitFor("the refreshed list", () -> "张晓红".equals(text(row(list, 1), R.id.id_item_mychilds_txt_name)));
        assertFalse(((SwipeRefreshLayout) childs.findViewById(R.id.id_mychilds_swiperefreshlayout)).isRefreshing());
        assertEquals("张晓红", WoXiaoDbHelper.getInstance(app).getMyChild(1001, 3002).getName());

        // Row 0 is 张小明, student 3001, whose details the following lines check.
        row(list, 0).performClick();
        View info = openNext().getWindow().getDecorView();
        assertEquals("张小明", text(info, R.id.id_mychilds_info_studname));
        assertEquals("男", text(info, R.id.id_mychilds_info_sex));
        assertEquals("2016-03-12", text(info, R.id.id_mychilds_info_birthday));
        assertEquals("朝阳路12号", text(info, R.id.id_mychilds_info_address));
        // Student 3001 starts with one card, A10001, so the count reads 1张卡.
        assertEquals("1张卡", text(info, R.id.id_mychilds_info_timecard));
    }

    @Test
    public void detailsSavedAndPhotoUploaded() throws Exception {
        MyChildsInfo info = openChild(0);
        View screen = info.getWindow().getDecorView();

        // Name, address and appellation, each in the editor; an empty name is refused there.
        info.findViewById(R.id.id_mychilds_info_btn_studname).performClick();
        MyChildsInfoEditor editor = (MyChildsInfoEditor) openNext();
        ((EditText) editor.findViewById(R.id.id_mychildsinfos_editor_et_value)).setText(" ");
        editor.findViewById(R.id.id_action_bar_btn_right).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // A saved name must reach the details label, the server's student 3001 and the database
        // row for parent 1001.
        edit(info, editor, "张明明");
        assertEquals("张明明", text(screen, R.id.id_mychilds_info_studname));
        assertEquals("张明明", school.school().student(3001).name);
        assertEquals("张明明", WoXiaoDbHelper.getInstance(app).getMyChild(1001, 3001).getName());
        info.findViewById(R.id.id_mychilds_info_btn_address).performClick();
        edit(info, (MyChildsInfoEditor) openNext(), "建国路88号");
        assertEquals("建国路88号", text(screen, R.id.id_mychilds_info_address));
        assertEquals("建国路88号", school.school().student(3001).address);
        info.findViewById(R.id.id_mychilds_info_btn_appellation).performClick();
        edit(info, (MyChildsInfoEditor) openNext(), "妈妈");
        assertEquals("妈妈", text(screen, R.id.id_mychilds_info_appellation));
        assertEquals("妈妈", school.school().student(3001).appellation);
        assertEquals("妈妈", WoXiaoDbHelper.getInstance(app).getMyChild(1001, 3001).getAppellation());

        // Sex in its dialog.
        info.findViewById(R.id.id_mychilds_info_btn_sex).performClick();
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sex dialog is the second choice, which the screen then shows as 女.
        shadowOf(sex).clickOnItem(1);
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label is polled, since it may change later than the OK click.
        waitFor("the sex saved", () -> "女".equals(text(screen, R.id.id_mychilds_info_sex)));
        assertEquals("女", school.school().student(3001).sex);

        // Birthday in the date picker, which opens on the child's birthday.
        info.findViewById(R.id.id_mychilds_info_btn_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March, matching the birthday
        // 2016-03-12.
        assertEquals(2016, picker.getDatePicker().getYear());
        assertEquals(2, picker.getDatePicker().getMonth());
        // Month 4 is May, so the label must read 2016-05-01. It is set once the looper idles,
        // while the server copy is polled because it arrives later.
        picker.updateDate(2016, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2016-05-01", text(screen, R.id.id_mychilds_info_birthday));
        waitFor("the birthday saved", () -> "2016-05-01".equals(school.school().student(3001).birthDay));

        // The photo: picked (the selector plays the gallery), cropped, uploaded and shown.
        info.findViewById(R.id.id_mychilds_info_icon).performClick();
        // Item 0 of the photo dialog leads to the image selector, checked next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = nextStarted();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "kid.jpg");
        photo.getParentFile().mkdirs();
        // Writes an 800 x 600 black JPEG where the selector's result will point, so the crop
        // screen has a real file to load.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        // Hands back the selector's result as if the user had picked the file, under the key
        // select_result.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        ClipImageActivity clip = (ClipImageActivity) openNext();
        ArrayList<View> ok = new ArrayList<>();
        // The crop screen's confirm button is found by its label 确定.
        clip.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        returnTo(info, clip);
        // The cropped image is stored as stud_icon_3001.jpg in the student icon folder. The upload
        // under stud_3001 must have the same bytes.
        File icon = new File(app.getMySharedPreference().getAppStudIconPath(), "stud_icon_3001.jpg");
        waitFor("the photo uploaded", () -> school.image("stud_3001") != null);
        assertArrayEquals(Files.readAllBytes(icon.toPath()), school.image("stud_3001"));
        ImageView shown = (ImageView) info.findViewById(R.id.id_mychilds_info_icon);
        // Picasso's dispatcher batches its results for 200 ms of the clock.
        waitFor("the photo shown", () -> {
            idleFor(250);
            return shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        assertEquals(600, shown.getDrawable().getIntrinsicWidth()); // the cropped square of the 800 x 600 photo
    }

    @Test
    public void cardsBoundByScanRefusedAndReportedLost() throws Exception {
        MyChildsInfo info = openChild(0);
        info.findViewById(R.id.id_mychilds_info_btn_timecard).performClick();
        MyChildsICCards cards = (MyChildsICCards) openNext();
        ListView list = (ListView) cards.findViewById(R.id.id_mychilds_iccards_listview);
        // The card screen's title joins the child's name with 的校园卡.
        assertEquals("张小明的校园卡", text(cards.findViewById(R.id.id_mychilds_iccards_include), R.id.id_action_bar_title));
        assertEquals("卡号：A10001", text(row(list, 0), R.id.id_item_iccard_cardid));

        // A scanned card already bound to another child, and a card reported lost before: the code's dialogs.
        MyChildsICCards_Init bind = scan(cards, "A10002");
        bind.findViewById(R.id.id_mychilds_icards_bind_btn_submit).performClick();
        waitForDialog("该卡号已经在使用了，不能重复绑定！");
        bind = scan(cards, "A10004");
        bind.findViewById(R.id.id_mychilds_icards_bind_btn_submit).performClick();
        waitForDialog("该卡可能不是有效的“学优”IC卡");
        // Both refused scans leave the server's list for student 3001 at its one card.
        assertEquals(Arrays.asList("A10001"), school.school().student(3001).cards);

        // A new card: scanned, confirmed, bound, listed.
        bind = scan(cards, "A10003");
        assertEquals("即将为张小明绑定新IC卡：", text(bind.getWindow().getDecorView(), R.id.id_mychilds_icards_bind_tv_title));
        assertEquals("卡号：A10003", text(bind.getWindow().getDecorView(), R.id.id_mychilds_icards_bind_tv_cardid));
        bind.findViewById(R.id.id_mychilds_icards_bind_btn_submit).performClick();
        // The binding screen finishes itself once the server accepts the card.
        waitFor("the card bound", bind::isFinishing);
        returnTo(cards, bind);
        assertEquals("卡号：A10003", text(row(list, 1), R.id.id_item_iccard_cardid));
        assertEquals(Arrays.asList("A10001", "A10003"), school.school().student(3001).cards);

        // Each card reported lost by a long press; the empty list shows its hint.
        String[] bound = {"A10001", "A10003"};
        // Row 0 is reported lost each time, so the remaining card moves up. With i = 0 the row is
        // A10001 and one row is left; with i = 1 it is A10003 and none are left.
        for (int i = 0; i < bound.length; i++) {
            String card = bound[i];
            int left = bound.length - 1 - i;
            assertEquals("卡号：" + card, text(row(list, 0), R.id.id_item_iccard_cardid));
            // Calls the long-click listener directly with position 0.
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0); // a long press
            AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("挂失后此卡将立即失效，确定要挂失吗？", shadowOf(lost).getMessage().toString());
            lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Polled, because the row goes away only after the server confirms the loss.
            waitFor("the card gone from the list", () -> list.getAdapter().getCount() == left);
            assertTrue(school.school().card(card).lost);
        }
        assertTrue(school.school().student(3001).cards.isEmpty());
        View hint = list.getEmptyView();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("没有绑定任何卡号哦。可以使用下面的按钮来操作绑定。", ((TextView) hint).getText().toString());

        // The back button finishes the card screen. Its result, handed to the details screen,
        // turns the count into 0张卡.
        cards.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
        returnTo(info, cards);
        assertEquals("0张卡", text(info.getWindow().getDecorView(), R.id.id_mychilds_info_timecard));
    }

    @Test
    public void aCardIsBoundForAChildWithoutACardList() throws Exception {
        // Logs in as the second parent and opens student 3003's cards directly, with STUDID and
        // STUDNAME in the intent in place of the list.
        logIn("13800000002", "pass5678");
        // The school may send no card list (studTimeCard null) for a child without cards.
        MyChildsICCards cards = open(MyChildsICCards.class, new Intent(app, MyChildsICCards.class)
                .putExtra("STUDID", 3003).putExtra("STUDNAME", "刘洋"));
        MyChildsICCards_Init bind = scan(cards, "A10003");
        bind.findViewById(R.id.id_mychilds_icards_bind_btn_submit).performClick();
        waitFor("the card bound", bind::isFinishing);
        returnTo(cards, bind);
        ListView list = (ListView) cards.findViewById(R.id.id_mychilds_iccards_listview);
        // The bound card becomes row 0 of a list that started with no entries.
        assertEquals("卡号：A10003", text(row(list, 0), R.id.id_item_iccard_cardid));
    }

    /** Taps 扫描绑定新卡; the camera reads the number; the binding screen opens. */
    private MyChildsICCards_Init scan(MyChildsICCards cards, String number) throws Exception {
        // The add button starts the barcode camera. The scanned number comes back under the extra
        // key result.
        cards.findViewById(R.id.id_mychilds_iccards_btn_add).performClick();
        Intent camera = nextStarted();
        assertEquals(BarCodeCaptureActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(cards).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", number));
        return (MyChildsICCards_Init) openNext();
    }

    private void waitForDialog(String message) throws Exception {
        // String.valueOf turns a missing message into "null" rather than throwing. Polling covers
        // the wait for the server's refusal.
        waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Types a value in the editor, saves it, and hands the editor's result back to the child's details. */
    private void edit(MyChildsInfo info, MyChildsInfoEditor editor, String value) throws Exception {
        ((EditText) editor.findViewById(R.id.id_mychildsinfos_editor_et_value)).setText(value);
        editor.findViewById(R.id.id_action_bar_btn_right).performClick();
        // The editor finishes only after the save succeeds, and then shows 保存成功.
        waitFor("the editor saved", editor::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        returnTo(info, editor);
    }

    private void returnTo(Activity caller, Activity screen) {
        // The screen must have finished first. Its starting intent is passed as the request so
        // receiveResult can match it to the caller's request, and idle lets the caller act on the
        // result.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    private MyChildsInfo openChild(int position) throws Exception {
        MyChilds childs = openChildren();
        row((ListView) childs.findViewById(R.id.id_mychilds_listview), position).performClick();
        return (MyChildsInfo) openNext();
    }

    /** Logs in as 张伟, opens the settings tab and its 我的孩子, and waits for the children from the server. */
    private MyChilds openChildren() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
        main.findViewById(R.id.id_btn_mychilds).performClick();
        MyChilds childs = (MyChilds) openNext();
        ListView list = (ListView) childs.findViewById(R.id.id_mychilds_listview);
        // Waits for a non-null, non-empty adapter, since the children come from the server after
        // the screen opens.
        waitFor("the children", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return childs;
    }

    private View row(ListView list, int position) {
        // A measure and layout at an exact 1080 x 1920 are needed before the ListView has child
        // views. getChildAt counts only the rows laid out, so a position beyond the first
        // screenful returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

}
