/*
 * Checks the contacts tab and the teacher details page against the `school` server. The list is
 * sorted with a letter heading where each section starts, avatars are downloaded and drawn, and a
 * teacher new to the class is fetched once they write. The details page refreshes from the server,
 * dials, zooms the avatar, returns result 98 with the teacher, and opens a chat. Rows are built
 * through the adapter's getView, so any position can be read without layout. The details page is
 * opened from a parcelled copy of the tab's intent.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The contacts tab and a teacher's page. Real image decoding: avatars are shown from their files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest extends AppTestBase {

    @Test
    public void contactsAreSortedIndexedWithAvatarsAndRefreshed() throws Exception {
        // A 60-wide image, so a drawable 60 wide later proves this file was decoded. The file is
        // stored as icon_1_2002.jpg, built from the two ids given to setAvatar.
        byte[] photo = jpeg(60, 40);
        school.setAvatar(1, 2002, photo);
        MainActivity main = logIn("13800000002", "pass5678"); // class 三年级(1)班: 王丽, 李强
        File avatar = new File(app.getMySharedPreference().getAppIconPath(), "icon_1_2002.jpg");
        // The download is judged complete when the file's length equals the photo's byte count.
        waitFor("李强's avatar", () -> avatar.length() == photo.length);

        ListView list = contactsTab(main);
        assertEquals("通讯录", ((TextView) main.findViewById(R.id.id_contacts_include)
                .findViewById(R.id.id_action_bar_title)).getText().toString());
        assertEquals(Arrays.asList("L 李强 三年级(1)班", "W 王丽 三年级(1)班"), rows(list));
        final ImageView withAvatar = row(list, 0).findViewById(R.id.id_item_contacts_icon);
        final ImageView without = row(list, 1).findViewById(R.id.id_item_contacts_icon);
        waitFor("the avatar shown", () -> {
            idleFor(200); // Picasso hands its results over in batches, 200 ms apart
            return width(withAvatar.getDrawable()) == 60;
        });
        // The teacher without a stored avatar shows some other drawable.
        assertTrue(width(without.getDrawable()) != 60);

        // A teacher new to the parent's class writes: the app fetches the teacher and the list follows.
        school.teacherJoinsSect(2003, 301);
        school.teacherSendsText(2003, 1002, "您好，我是英语老师陈静");
        // The count going from 2 to 3 marks the new teacher's arrival.
        waitFor("陈静 in the list", () -> list.getAdapter().getCount() == 3);
        // 陈静 opens a C section ahead of L and W.
        assertEquals(Arrays.asList("C 陈静 三年级(1)班", "L 李强 三年级(1)班", "W 王丽 三年级(1)班"), rows(list));
    }

    @Test
    public void teacherPageShowsTheServersDataAndLeadsOn() throws Exception {
        MainActivity main = logIn("13800000001", "abc12345");
        ListView list = contactsTab(main);
        assertEquals(Arrays.asList("C 陈静 五年级(2)班", "L 李强 三年级(1)班", "W 王丽 三年级(1)班"), rows(list));
        byte[] photo = jpeg(50, 50);
        // The server's data changes after the list loaded, so the list keeps the old name until
        // the details page reports back.
        school.editTeacher(2001, "王丽娟", "13900000011", "语文组组长");
        school.setAvatar(1, 2001, photo);

        // Position 2 is 王丽, teacher 2001.
        list.performItemClick(row(list, 2), 2, 2);
        Intent toDetail = nextStarted();
        TeacherDetail_Activity detail = open(TeacherDetail_Activity.class, parcelled(toDetail));
        assertEquals("详细资料", text(detail, R.id.id_action_bar_title));
        // The new mobile number showing marks the server's answer as arrived.
        waitFor("the server's data", () -> "13900000011".equals(text(detail, R.id.id_contacts_detail_mobile)));
        assertEquals("王丽娟", text(detail, R.id.id_contacts_detail_teachername));
        assertEquals("女", text(detail, R.id.id_contacts_detail_sex));
        assertEquals("语文组组长", text(detail, R.id.id_contacts_detail_personal_msg));
        File avatar = new File(app.getMySharedPreference().getAppIconPath(), "icon_1_2001.jpg");
        waitFor("the new avatar", () -> avatar.length() == photo.length);
        // The stored avatar is replaced byte for byte by the new 50 x 50 photo.
        assertArrayEquals(photo, Files.readAllBytes(avatar.toPath()));

        // The mobile number: a dialog, then the dialer.
        detail.findViewById(R.id.id_contacts_detail_rl_mobile).performClick();
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打电话13900000011", shadowOf(dial).getTitle().toString());
        dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dialer = nextStarted();
        // OK in the dialog starts the dialer with a tel: URI built from the mobile number.
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:13900000011", dialer.getDataString());

        // The avatar opens large.
        detail.findViewById(R.id.id_contacts_detail_icon).performClick();
        ZoomImageActivity zoom = (ZoomImageActivity) openNext();
        // The zoom screen shows the stored 50-wide avatar, decoded.
        assertEquals(50, width(((ImageView) zoom.findViewById(R.id.id_zoomimage)).getDrawable()));

        // Back: result 98 with the teacher; the list reads the stored teacher again.
        detail.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(98, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("13900000011",
                ((Contacts_TeacherEntity) result.getSerializableExtra("TeacherEntity")).getTeacherMobile());
        // Before the result is handed over, the list still shows the old name. After receiveResult
        // with code 98 it shows 王丽娟.
        assertEquals("W 王丽 三年级(1)班", rows(list).get(2));
        shadowOf(main).receiveResult(toDetail, 98, result);
        assertEquals("W 王丽娟 三年级(1)班", rows(list).get(2));

        // 发消息 opens the chat with that teacher.
        list.performItemClick(row(list, 2), 2, 2);
        // This time the started activity itself is taken, not a parcelled copy.
        TeacherDetail_Activity again = (TeacherDetail_Activity) openNext();
        again.findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        // The details page finishes as the chat opens. The chat receives teacher 2001 as TargetID.
        assertTrue(again.isFinishing());
        ChatActivity chat = (ChatActivity) openNext();
        assertEquals(2001, chat.getIntent().getIntExtra("TargetID", 0));
        assertEquals(1, chat.getIntent().getIntExtra("TargetType", 0));
        assertEquals("王丽娟", text(chat, R.id.id_action_bar_title));
    }

    /** The intent as another screen receives it on a phone: marshalled, so its extras are copies. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds the parcel so reading starts where writing began. The finally block recycles
            // it even if reading throws.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private ListView contactsTab(MainActivity main) {
        main.findViewById(R.id.id_tab_contacts).performClick();
        // idle lets the tab switch run before the list is looked up.
        idle();
        return (ListView) main.findViewById(R.id.id_contacts_listview);
    }

    /** A row as the list shows it. */
    private static View row(ListView list, int position) {
        // A null convertView gives a fresh row every time, independent of what the list has laid
        // out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "heading name class"; the heading only where a letter's section starts. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            TextView catalog = row.findViewById(R.id.id_item_contacts_tv_catalog);
            // For example, "L 李强 三年级(1)班". A second teacher under L would appear without its
            // letter.
            rows.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() + " " : "")
                    + ((TextView) row.findViewById(R.id.id_item_contacts_tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.id_item_contacts_tv_sectname)).getText());
        }
        return rows;
    }

}
