package com.branolor.woxiao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branolor.woxiao.entity.Chat_HistoryEntity;
import com.branolor.woxiao.entity.Chat_ListEntity;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;
import com.branolor.woxiao.entity.CourseEntity;
import com.branolor.woxiao.entity.HomeWorkEntity;
import com.branolor.woxiao.entity.MessagesEntity;
import com.branolor.woxiao.entity.NoticeEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app stores as messages arrive, read back the way its screens read it. */
@RunWith(RobolectricTestRunner.class)
public class WoXiaoDbHelperTest {
    private static final int ME = 1001;
    private static final int TEACHER = 2001;

    private final WoXiaoDbHelper db = new WoXiaoDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void chatMessagesKeepTheirConversationRowAndUnreadCount() {
        Contacts_TeacherEntity teacher = new Contacts_TeacherEntity();
        teacher.setOwn_User_ID(ME);
        teacher.setTeacherID(TEACHER);
        teacher.setTeacherName("王老师");
        teacher.setTeacherMobile("13900000001");
        teacher.setSex("女");
        teacher.setPersonal_MSG("");
        teacher.setSchoolName("实验小学");
        teacher.setSectName("三年级");
        teacher.setTeacherName_PinYin_Index("W");
        teacher.setTeacherName_PinYin("wanglaoshi");
        db.addContacts_Teacher(teacher);

        receive(11L, "明天带尺子", 1000L);
        receive(12L, "记得复习", 2000L);

        // TargetType 1 matches the messages stored by receive; the list comes back oldest first,
        // sDate2 1000 before 2000.
        List<Chat_HistoryEntity> history = db.getChat_HistoryList(ME, TEACHER, 1, 0);
        assertEquals(2, history.size());
        assertEquals("明天带尺子", history.get(0).getMSG());
        assertEquals("记得复习", history.get(1).getMSG());
        // Msg_ID is what a repeated delivery is recognised by; 13 was never stored.
        assertTrue(db.checkMsgID_Chat_History(ME, 12L));
        assertFalse(db.checkMsgID_Chat_History(ME, 13L));

        // Two messages from one teacher still make one conversation row, because receive updates
        // an existing row instead of adding one.
        List<MessagesEntity> messages = db.getMessageList2(ME);
        assertEquals(1, messages.size());
        // The title comes from the stored contact, and the preview is the latest text.
        assertEquals("王老师", messages.get(0).getTitle());
        assertEquals("记得复习", messages.get(0).getContent());
        assertEquals(1, messages.get(0).getMsg_Type());
        // The unread count is 2, one for each stored message.
        assertEquals(2, messages.get(0).getNoticeNum());
        assertEquals(2, db.getChat_ListNotifyNum(ME));

        // update_HaveNew brings the count down to the value given, and clear_HaveNew brings it to
        // 0.
        db.update_HaveNew(ME, TEACHER, 1);
        assertEquals(1, db.getChat_ListNotifyNum(ME));
        db.clear_HaveNew(ME, TEACHER, 1);
        assertEquals(0, db.getChat_ListNotifyNum(ME));
    }

    @Test
    public void noticesAndHomeworkAreStoredUnreadUntilRead() {
        CourseEntity course = new CourseEntity();
        course.setCourseID(2);
        course.setCourseName("数学");
        // The course is stored first, because the homework list reads its name through CourseID 2.
        db.addCourse(course);
        assertEquals("数学", db.getCourse(2).getCourseName());

        HomeWorkEntity homework = new HomeWorkEntity();
        homework.setOwn_User_ID(ME);
        homework.setSchoolName("实验小学");
        homework.setCourseID(2);
        homework.setStudName("小明");
        homework.setContent("练习册第5页");
        homework.setsDate("2026-12-10 08:30:00");
        homework.setTeacherID(TEACHER);
        homework.setMsg_ID(21L);
        homework.setsDate2(1000L);
        db.addHomeWork(homework);

        NoticeEntity notice = new NoticeEntity();
        notice.setOwn_User_ID(ME);
        // The trailing space is stored as given; the list reads it back trimmed.
        notice.setSend_UserName("教务处 ");
        notice.setContent("周五放假");
        notice.setsDate("2026-12-10 09:00:00");
        notice.setMsg_ID(22L);
        notice.setsDate2(2000L);
        db.addNotice(notice);

        List<HomeWorkEntity> homeworks = db.getHomeWorkList(ME);
        assertEquals(1, homeworks.size());
        assertEquals("数学", homeworks.get(0).getCourseName());
        assertEquals("练习册第5页", homeworks.get(0).getContent());
        assertEquals(1, db.getHomeWorkNotifyNum(ME));

        List<NoticeEntity> notices = db.getNoticesList(ME, 0);
        assertEquals(1, notices.size());
        assertEquals("教务处", notices.get(0).getSend_UserName());
        assertEquals(1, db.getNoticeNotifyNum(ME));
        // The school count sums both kinds: 1 homework plus 1 notice gives 2.
        assertEquals(2, db.getSchoolNotifyNum(ME));

        // These take the row ID from the list, not the Msg_ID.
        db.updateHomeWork(homeworks.get(0).getID());
        db.updateNotice(notices.get(0).getID());
        assertEquals(0, db.getHomeWorkNotifyNum(ME));
        assertEquals(0, db.getNoticeNotifyNum(ME));
    }

    @Test
    public void aVersionOneDatabaseGetsEveryLaterStep() {
        Context app = RuntimeEnvironment.getApplication();
        // This is the name DBHelper opens, so it finds this version-1 layout already on disk.
        SQLiteDatabase old = app.openOrCreateDatabase("xueyou_db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE Users (User_ID INT, Mobile char(11), Nickname NVARCHAR2(50))");
        old.execSQL("CREATE TABLE HomeWork (Own_User_ID INT, CourseID int, Content TEXT, SDate DATETIME, Readed INT)");
        old.execSQL("CREATE TABLE Notice (Own_User_ID INT, Send_UserName NVARCHAR2(40), Content TEXT, SDate DATETIME, Readed INT)");
        old.execSQL("insert into Users (User_ID) values (" + ME + ")");
        old.execSQL("insert into Notice values (" + ME + ", '教务处', '周五放假', '2026-12-10 09:00:00', 0)");
        // Version 1 makes DBHelper run every upgrade step from 1 on when it opens the file.
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = new DBHelper(app).getWritableDatabase();
        Cursor cursor = upgraded.rawQuery("select PreviewMSG from Chat_List where TargetType=2 and Own_User_ID=" + ME, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("周五放假", cursor.getString(0));
        cursor.close();
        // Each query throws if the column or table is missing, so opening and closing it is the
        // check.
        upgraded.rawQuery("select ImageIDs from Notice", null).close();
        upgraded.rawQuery("select Type from Custom_Notice_List", null).close();
        upgraded.close();
    }

    /** Stores an incoming chat message and its conversation row as ProtocolHandler does. */
    private void receive(long msgId, String text, long time) {
        Chat_HistoryEntity message = new Chat_HistoryEntity();
        message.setOwn_User_ID(ME);
        message.setTarget_User_ID(TEACHER);
        message.setTargetType(1);
        message.setMSG_Type(0);
        message.setMSG(text);
        message.setInOut(1);
        message.setSDate("2026-12-10 08:30:00");
        message.setMsg_ID(msgId);
        message.setsDate2(time);
        db.addChat_History(message);

        Chat_ListEntity row = new Chat_ListEntity();
        row.setOwn_User_ID(ME);
        row.setTarget_User_ID(TEACHER);
        row.setTargetType(1);
        row.setHaveNew(1);
        row.setPreviewMSG(text);
        row.setLastDateTime(message.getSDate());
        row.setsDate2(time);
        // Updating keeps one row per conversation, which the single-row assertion relies on.
        if (db.CheckChat_List(ME, TEACHER, 1) > 0) {
            db.updateChat_List(row);
        } else {
            db.addChat_List(row);
        }
    }
}
