/*
 * Provides the app's single access point to its local SQLite store, covering courses, the
 * logged-in users, homework, notices, chat lists and histories, teacher and family contacts,
 * children, ads, subscriptions and custom notices. Nearly every method follows one pattern under
 * the shared dbLock monitor: it gets the writable database from DBHelper, runs one parameterised
 * statement or query, copies cursor columns by position into an entity, then closes the cursor and
 * usually the database. Because readers copy values by column index, a select list and its
 * matching cursor.getXxx(index) calls must always change together. Paged readers first call a
 * count method and turn the remaining rows into a LIMIT window. The message-list readers merge
 * several tables through one UNION query sorted by sdate2.
 */
package com.branolor.woxiao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao.entity.ADListEntity;
import com.branolor.woxiao.entity.Chat_HistoryEntity;
import com.branolor.woxiao.entity.Chat_ListEntity;
import com.branolor.woxiao.entity.Contacts_FamilyEntity;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;
import com.branolor.woxiao.entity.CourseEntity;
import com.branolor.woxiao.entity.Custom_NoticeEntity;
import com.branolor.woxiao.entity.Custom_Notice_ListEntity;
import com.branolor.woxiao.entity.HomeWorkEntity;
import com.branolor.woxiao.entity.MessagesEntity;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.entity.StudentModel;
import com.branolor.woxiao.entity.UserEntity;
import com.branolor.woxiao.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao.entity.subscription.FunctionMenuEntity;
import com.branolor.woxiao.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no row data of its own, only the context, a Gson and the lock. All state lives in the
 * database, so several instances see the same rows. Calls are serialized against each other only
 * when they go through the same instance and so the same dbLock.
 */
public class WoXiaoDbHelper {
    /**
     * Zero-length array used only as a monitor, locked by the synchronized block in each data
     * method, so database calls made through one instance run one at a time. Java monitors are
     * reentrant, so getHomeWorkList, getNoticesList, addMyChilds and the other pagers can call
     * other locked methods while already holding it.
     */
    private byte[] dbLock = new byte[0];
    /**
     * Shared helper set by getInstance. It is public and not final, so other code can read it
     * directly or assign it.
     */
    public static WoXiaoDbHelper instance;
    /**
     * Passed to DBHelper.getInstance on every call, and kept exactly as given for the life of this
     * helper.
     */
    private Context mContext;
    /**
     * One Gson reused to turn the FunctionMenu and ArticlePackage lists into JSON text columns,
     * and to parse them back on read.
     */
    Gson gson;

    // 构造函数
    public WoXiaoDbHelper(Context context) {
        // Public, so callers can build helpers beside the shared one; each such helper gets its
        // own dbLock and its own Gson.
        this.mContext = context;
        gson = new Gson();
    }

    /**
     * Builds the shared helper on the first call, using that call's context; later calls return
     * the same object and ignore their argument. The outer null test skips the class lock once the
     * helper exists. The inner test stops two threads that both saw null from each building a
     * helper.
     */
    public static WoXiaoDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (WoXiaoDbHelper.class) {
                if (instance == null)
                    instance = new WoXiaoDbHelper(context);
            }
        }

        return instance;
    }

    /**** Course Start ****/
    // 添加课程
    public void addCourse(CourseEntity Course) {
        // Inserts a course as given, with no check for an existing row with the same courseid. The
        // name is trimmed before storing, so it must not be null.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("insert into Course (courseid,courseName) values (?,?)",
                    new Object[]{Course.getCourseID(), Course.getCourseName().trim()});

            dbInstance.close();
        }
    }

    // 删除课程
    public void deleteCourse() {
        // Deletes every course row with no filter. getHomeWorkList, getHomeWork and the message
        // lists join homework to course, so homework whose course is gone drops out of their
        // results until the course row exists again.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from course");

            dbInstance.close();
        }
    }

    // 获取课程
    public CourseEntity getCourse(int CourseID) {
        // Returns null when no course has this id; otherwise it returns the id and name from the
        // first matching row. The int id is bound as text through the String[] argument.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            Cursor cursor = dbInstance.rawQuery(
                    "select " + "courseid," + "coursename" + " from course" + " where courseID=?",
                    new String[]{"" + CourseID});

            CourseEntity Course = new CourseEntity();

            // The count test separates the no-match case, which returns null, from a found row.
            // Both branches close the database and the cursor themselves because each one returns.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    Course.setCourseID(cursor.getInt(0));
                    Course.setCourseName(cursor.getString(1));
                }
            } else {
                dbInstance.close();
                cursor.close();

                return null;
            }

            dbInstance.close();
            cursor.close();

            return Course;
        }
    }

    /**** Course End ****/

    /**** Users start ****/
    // 添加资料
    public void addUsers(UserEntity User) {
        // Creates a users row holding only the login fields. LastLoginTime is always the current
        // time in yyyy-MM-dd HH:mm:ss form, not a value from the entity. NickName, sex,
        // Personal_MSG and the GPS columns are left for setUserInfo or the single-column setUsers.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("insert into users (User_ID,Session_Key,Mobile,Password,LoginStatus,LastLoginTime)"
                    + "values (?,?,?,?,?,?)",
                    new Object[]{User.getUserID(), User.getSession_Key(), User.getMobile(), User.getPassword(),
                            User.getLoginStatus(), DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss")});

            dbInstance.close();
        }
    }

    /**
     * Rewrites only the nickname, sex and personal message of one user, leaving the session,
     * password and login columns as stored. A User_ID with no row updates nothing and raises no
     * error.
     */
    public void setUserInfo(int UserID, String nickName, String sex, String Personal_MSG) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            dbInstance.execSQL("update users set NickName=?, sex=?,Personal_MSG=? Where User_ID=?",
                    new Object[]{nickName, sex, Personal_MSG, UserID});
            dbInstance.close();
        }
    }

    /**
     * Same update as the four-argument form, but also overwrites the mobile number in the same
     * statement.
     */
    public void setUserInfo(int UserID, String mobile, String nickName, String sex, String Personal_MSG) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            dbInstance.execSQL("update users set mobile=?, NickName=?, sex=?,Personal_MSG=? Where User_ID=?",
                    new Object[]{mobile, nickName, sex, Personal_MSG, UserID});
            dbInstance.close();
        }
    }

    // 修改资料
    public void setUsers(UserEntity users) {
        // Rewrites the session key, mobile, password and login status for the entity's User_ID,
        // and stamps lastLoginTime with the current time. Profile columns such as NickName keep
        // their stored values.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("update users set Session_Key=?,mobile=?,password=?,loginstatus=?,lastLoginTime=?"
                    + " Where User_ID=?",
                    new Object[]{users.getSession_Key(), users.getMobile(), users.getPassword(),
                            users.getLoginStatus(), DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),
                            users.getUserID()});

            dbInstance.close();
        }
    }

    // 更新某一列的值，列名由调用方给出
    public void setUsers(int UserId, String fieldName, String FieldValue) {
        // Updates one column whose name the caller supplies. fieldName is pasted into the SQL
        // text, so it must be an exact column name of users; only the value is bound. For example,
        // setUsers(7, "Session_Key", "k") runs update users set Session_Key=? Where User_ID=7 with
        // k bound.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "update users set " + fieldName + "=? Where User_ID=" + UserId, new Object[]{FieldValue});

            dbInstance.close();
        }
    }

    /**
     * Returns the trimmed nickname, or "" when getUsers finds no row or the stored nickname is
     * null, so callers get a non-null string for display.
     */
    public String getUserName(int UserID) {
        UserEntity User = getUsers(UserID);
        String Name = "";

        if (User == null)
            return Name;

        if (User.getNickName() != null)
            Name = User.getNickName().trim();

        return Name;
    }

    // 获取资料
    public UserEntity getUsers(int userID) {
        // Returns null when no row has this User_ID; otherwise it copies the first row into a
        // fresh UserEntity.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            Cursor cursor = dbInstance.rawQuery(
                    "select "
                            + "User_ID,Mobile,password,NickName,Session_Key,sex,LoginStatus,LastLoginTime,GPS_X,GPS_Y,Personal_MSG"
                            + " from users" + " where User_ID=?",
                    new String[]{"" + userID});

            UserEntity User = new UserEntity();

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Indexes follow the select list. GPS_X is read at 8 and GPS_Y at 9 because
                    // LastLoginTime sits at 7, so inserting a column into the select means
                    // shifting every index after it.
                    User.setUserID(cursor.getInt(0));
                    User.setMobile(cursor.getString(1) != "" ? cursor.getString(1) : "");
                    User.setPassword(cursor.getString(2) != "" ? cursor.getString(2) : "");
                    User.setNickName(cursor.getString(3) != "" ? cursor.getString(3) : "");
                    User.setSession_Key(cursor.getString(4) != "" ? cursor.getString(4) : "");
                    User.setSex(cursor.getString(5) != "" ? cursor.getString(5) : "");
                    User.setLoginStatus(cursor.getInt(6));
                    User.setGps_X(cursor.getFloat(8));
                    User.setGps_Y(cursor.getFloat(9));
                    User.setPersonal_MSG(cursor.getString(10) != "" ? cursor.getString(10) : "");
                }
            } else {
                dbInstance.close();
                cursor.close();

                return null;
            }

            dbInstance.close();
            cursor.close();

            return User;
        }
    }

    /**** Users End ****/

    /**** HomeWork Start ****/
    // 添加作业
    public void addHomeWork(HomeWorkEntity HomeWork) {
        // Stores a homework item as received, including its readed flag and server msg_id. This
        // insert makes no duplicate check; checkMsgID_Homework answers whether a msg_id is already
        // stored.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "insert into HomeWork (own_user_id,schoolname,sectid,courseid,studname,content,sdate,readed,teacherid,msg_id,sdate2,ImageIDs) "
                            + "values(?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{HomeWork.getOwn_User_ID(), HomeWork.getSchoolName(), HomeWork.getSectID(),
                            HomeWork.getCourseID(), HomeWork.getStudName(), HomeWork.getContent(), HomeWork.getsDate(),
                            HomeWork.getReaded(), HomeWork.getTeacherID(), HomeWork.getMsg_ID(), HomeWork.getsDate2(),
                            HomeWork.getImageIDs()});

            dbInstance.close();
        }
    }

    // 获取作业信息
    public List<HomeWorkEntity> getHomeWorkList(int UserId) {
        // Lists all homework of one user, newest first by sdate2. The course table is joined in to
        // supply the course name at index 10.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<HomeWorkEntity> mHomeWorkList = new ArrayList<HomeWorkEntity>();

            // The join is written as a where condition, so a homework row whose courseid has no
            // course row is left out of the list.
            Cursor cursor = dbInstance.rawQuery("select " + "homework.rowid," + "homework.own_user_id,"
                    + "homework.schoolname," + "homework.sectid," + "homework.courseid," + "homework.studname,"
                    + "homework.content," + "homework.sdate," + "homework.readed," + "homework.teacherid ,"
                    + "course.coursename," + "homework.msg_id," + "homework.sdate2," + "homework.ImageIDs"
                    + " from homework ,course"
                    + " where homework.courseid=course.courseid and homework.own_user_id=? order by homework.sdate2 desc ",
                    new String[]{"" + UserId});

            while (cursor.moveToNext()) {
                HomeWorkEntity HomeWork = new HomeWorkEntity();

                // rowid becomes the entity ID. getHomeWork, updateHomeWork and deleteHomeWork(int)
                // all take this same rowid.
                HomeWork.setID(cursor.getInt(0));
                HomeWork.setOwn_User_ID(cursor.getInt(1));
                HomeWork.setSchoolName(cursor.getString(2));
                HomeWork.setSectID(cursor.getInt(3));
                HomeWork.setCourseID(cursor.getInt(4));
                HomeWork.setStudName(cursor.getString(5));
                HomeWork.setContent(cursor.getString(6));
                HomeWork.setsDate(cursor.getString(7));
                HomeWork.setReaded(cursor.getInt(8));
                HomeWork.setTeacherID(cursor.getInt(9));
                HomeWork.setCourseName(cursor.getString(10));
                HomeWork.setMsg_ID(cursor.getLong(11));
                HomeWork.setsDate2(cursor.getLong(12));
                HomeWork.setImageIDs(cursor.getString(13));

                mHomeWorkList.add(HomeWork);
            }

            cursor.close();
            dbInstance.close();

            return mHomeWorkList;
        }
    }

    /**
     * Counts one user's homework for one course straight from the homework table, without the
     * course join. The paged getHomeWorkList uses this count to place its LIMIT window.
     */
    public int getHomeWork_Count(int UserId, int CourseID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery("select count(*) from Homework where own_user_id=? and courseid=?",
                    new String[]{"" + UserId, "" + CourseID});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    // 获取作业信息2
    public List<HomeWorkEntity> getHomeWorkList(int UserId, int CourseID, int skipCount) {
        // Pages backwards from the newest rows. The query sorts oldest first, and the window
        // covers the 10 rows just before the skipCount newest ones, so raising skipCount by 10 on
        // each call walks toward older homework.
        synchronized (dbLock) {
            int Count = getHomeWork_Count(UserId, CourseID);
            // Example with Count 25: skipCount 0 gives Skip 15 and limit 15,10 (rows 16–25).
            // skipCount 10 gives limit 5,10 (rows 6–15). skipCount 20 gives Skip -5, so the else
            // branch uses limit 0,5 (rows 1–5). skipCount 25 gives limit 0,0 and an empty list.
            int Skip = Count - (skipCount + 10);
            String sLimit = "";

            if (Skip >= 0)
                sLimit = "limit " + Skip + "," + 10;
            else
                sLimit = "limit " + 0 + "," + (Count - skipCount);

            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<HomeWorkEntity> mHomeWorkList = new ArrayList<HomeWorkEntity>();

            // Binds UserId and CourseID to the two ? marks in that order. Sorting by sdate2
            // ascending keeps each page in reading order, oldest at the top.
            Cursor cursor = dbInstance.rawQuery("select " + "homework.rowid," + "homework.own_user_id,"
                    + "homework.schoolname," + "homework.sectid," + "homework.courseid," + "homework.studname,"
                    + "homework.content," + "homework.sdate," + "homework.readed," + "homework.teacherid ,"
                    + "course.coursename," + "homework.msg_id," + "homework.sdate2," + "homework.ImageIDs"
                    + " from homework ,course"
                    + " where homework.courseid=course.courseid and homework.own_user_id=? and course.courseid=? order by homework.sdate2 asc "
                    + sLimit, new String[]{"" + UserId, "" + CourseID});

            while (cursor.moveToNext()) {
                HomeWorkEntity HomeWork = new HomeWorkEntity();

                HomeWork.setID(cursor.getInt(0));
                HomeWork.setOwn_User_ID(cursor.getInt(1));
                HomeWork.setSchoolName(cursor.getString(2));
                HomeWork.setSectID(cursor.getInt(3));
                HomeWork.setCourseID(cursor.getInt(4));
                HomeWork.setStudName(cursor.getString(5));
                HomeWork.setContent(cursor.getString(6));
                HomeWork.setsDate(cursor.getString(7));
                HomeWork.setReaded(cursor.getInt(8));
                HomeWork.setTeacherID(cursor.getInt(9));
                HomeWork.setCourseName(cursor.getString(10));
                HomeWork.setMsg_ID(cursor.getLong(11));
                HomeWork.setsDate2(cursor.getLong(12));
                HomeWork.setImageIDs(cursor.getString(13));

                mHomeWorkList.add(HomeWork);
            }

            cursor.close();
            dbInstance.close();

            return mHomeWorkList;
        }
    }

    // 根据ID，获取作业信息3
    public HomeWorkEntity getHomeWork(int ID) {
        // Never returns null. The entity is created before the query, so when no row matches the
        // rowid, or its course row is absent, the caller gets an entity holding only
        // HomeWorkEntity's own default values.
        HomeWorkEntity HomeWork = new HomeWorkEntity();

        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            Cursor cursor = dbInstance.rawQuery("select " + "homework.rowid," + "homework.own_user_id,"
                    + "homework.schoolname," + "homework.sectid," + "homework.courseid," + "homework.studname,"
                    + "homework.content," + "homework.sdate," + "homework.readed," + "homework.teacherid ,"
                    + "course.coursename," + "homework.msg_id," + "homework.sdate2," + "homework.ImageIDs"
                    + " from homework ,course"
                    + " where homework.courseid=course.courseid and homework.rowid=?", new String[]{"" + ID});

            if (cursor.moveToFirst()) {
                HomeWork.setID(cursor.getInt(0));
                HomeWork.setOwn_User_ID(cursor.getInt(1));
                HomeWork.setSchoolName(cursor.getString(2));
                HomeWork.setSectID(cursor.getInt(3));
                HomeWork.setCourseID(cursor.getInt(4));
                HomeWork.setStudName(cursor.getString(5));
                HomeWork.setContent(cursor.getString(6));
                HomeWork.setsDate(cursor.getString(7));
                HomeWork.setReaded(cursor.getInt(8));
                HomeWork.setTeacherID(cursor.getInt(9));
                HomeWork.setCourseName(cursor.getString(10));
                HomeWork.setMsg_ID(cursor.getLong(11));
                HomeWork.setsDate2(cursor.getLong(12));
                HomeWork.setImageIDs(cursor.getString(13));
            }

            cursor.close();
            dbInstance.close();
        }

        return HomeWork;
    }

    // 获取未读作业数
    public int getHomeWorkNotifyNum(int UserId) {
        // Counts this user's homework with readed=0. updateHomeWork sets readed to 1, so each
        // first call on an unread row lowers this count by one.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select count(*) from homework where own_user_id=? and readed=0 ", new String[]{"" + UserId});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    // 删除某一科的作业
    public void deleteHomeWork(int own_User_ID, int CourseID) {
        // Removes every homework item of one user and one course. Both ints are spliced into the
        // SQL text rather than bound.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from homework where own_user_id=" + own_User_ID + " and courseid=" + CourseID);

            dbInstance.close();
        }
    }

    // 删除单条作业
    public void deleteHomeWork(int HW_ID) {
        // Deletes one item by the rowid that the readers expose as the entity ID.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from homework where rowid=" + HW_ID);

            dbInstance.close();
        }
    }

    // 将作业标记为已读
    public void updateHomeWork(int ID) {
        // Marks one item as read by rowid. Calling it again on a row that is already read leaves
        // the row as it is.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("update homework set readed=1 where rowid=" + ID);

            dbInstance.close();
        }
    }
    /**** HomeWork End ****/

    /**** Notice Start ****/
    // 获取未读通知数
    public int getNoticeNotifyNum(int UserId) {
        // Unread notice count for one user, the notice counterpart of getHomeWorkNotifyNum.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select count(*) from Notice where own_user_id=? and readed=0 ", new String[]{"" + UserId});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    // 添加通知
    public void addNotice(NoticeEntity Notice) {
        // Readed is always written as 0, whatever the entity holds, so every inserted notice
        // starts unread. Send_UserName is trimmed and must not be null. No duplicate check is made
        // here; checkMsgID_Notice covers that.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "insert into Notice (own_user_id,Send_UserName,content,SDate,Readed,msg_id,sdate2,ImageIds) "
                            + "values(?,?,?,?,?,?,?,?)",
                    new Object[]{Notice.getOwn_User_ID(), Notice.getSend_UserName().trim(), Notice.getContent(),
                            Notice.getsDate(), 0, Notice.getMsg_ID(), Notice.getsDate2(), Notice.getImageIDs()});

            dbInstance.close();
        }
    }

    /**
     * Counts every notice of one user, read or not; getNoticesList uses it to size its LIMIT
     * window.
     */
    public int getNotice_Count(int UserId) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery("select count(*) from Notice where own_user_id=?",
                    new String[]{"" + UserId});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    /**
     * Uses the same end-anchored windowing as the homework pager, in pages of 10. With 12 notices,
     * skipCount 0 gives limit 2,10, which returns the 10 newest in oldest-first order. skipCount
     * 10 then gives Skip -8 and limit 0,2, which returns the two oldest.
     */
    public List<NoticeEntity> getNoticesList(int UserId, int skipCount) {
        synchronized (dbLock) {
            int Count = getNotice_Count(UserId);
            int Skip = Count - (skipCount + 10);
            String sLimit = "";

            if (Skip >= 0)
                sLimit = "limit " + Skip + "," + 10;
            else
                sLimit = "limit " + 0 + "," + (Count - skipCount);

            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<NoticeEntity> mNoticeList = new ArrayList<NoticeEntity>();

            // Sorting by sdate2 ascending, not rowid, decides which rows fall into each window, so
            // notices stored out of time order are still paged by their time.
            Cursor cursor = dbInstance.rawQuery("select " + "rowid," + "own_user_id," + "send_username," + "content,"
                            + "sdate," + "readed," + "msg_id," + "sdate2," + "imageIds " + "from Notice "
                            + "where own_user_id=? order by sdate2 asc " + sLimit,
                    new String[]{"" + UserId});

            while (cursor.moveToNext()) {
                NoticeEntity Notice = new NoticeEntity();

                Notice.setID(cursor.getInt(0));
                Notice.setOwn_User_ID(cursor.getInt(1));
                Notice.setSend_UserName(cursor.getString(2));
                Notice.setContent(cursor.getString(3));
                Notice.setsDate(cursor.getString(4));
                Notice.setReaded(cursor.getInt(5));
                Notice.setMsg_ID(cursor.getLong(6));
                Notice.setsDate2(cursor.getLong(7));
                Notice.setImageIDs(cursor.getString(8));

                mNoticeList.add(Notice);
            }

            cursor.close();
            dbInstance.close();

            return mNoticeList;
        }
    }

    // 获取通知信息
    public NoticeEntity getNotice(int ID) {
        // Never returns null. A rowid with no match yields a NoticeEntity that was created but
        // never filled from the database.
        NoticeEntity Notice = new NoticeEntity();

        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            Cursor cursor = dbInstance.rawQuery("select " + "rowid," + "own_user_id," + "send_username," + "content,"
                            + "sdate," + "readed," + "msg_id," + "sdate2," + "imageIds "
                            + "from notice where rowid=?",
                    new String[]{"" + ID});

            if (cursor.moveToFirst()) {
                Notice.setID(cursor.getInt(0));
                Notice.setOwn_User_ID(cursor.getInt(1));
                Notice.setSend_UserName(cursor.getString(2));
                Notice.setContent(cursor.getString(3));
                Notice.setsDate(cursor.getString(4));
                Notice.setReaded(cursor.getInt(5));
                Notice.setMsg_ID(cursor.getLong(6));
                Notice.setsDate2(cursor.getLong(7));
                Notice.setImageIDs(cursor.getString(8));
            }

            cursor.close();
            dbInstance.close();
        }

        return Notice;
    }

    /**
     * Removes every notice of one user; the id is spliced into the SQL text.
     */
    public void deleteAllNotice(int userId) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Notice where own_user_id=" + userId);

            dbInstance.close();
        }
    }

    // 删除通知
    public void deleteNotice(int ID) {
        // Deletes one notice by the rowid that getNoticesList and getNotice expose as the ID.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Notice where rowid=" + ID);

            dbInstance.close();
        }
    }

    /**
     * Marks one notice read, which lowers getNoticeNotifyNum and getSchoolNotifyNum by one the
     * first time.
     */
    public void updateNotice(int ID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("update Notice set readed=1 where rowid=" + ID);

            dbInstance.close();
        }
    }
    /**** Notice End ****/

    /**** Messages Start ****/
    // 获取消息列表
    public List<MessagesEntity> getMessageList(int UserId) {
        // Builds one feed of notices, homework, family chats and teacher chats for a user. Each
        // UNION branch returns the same ten columns in the same order, and the outer select keeps
        // the first nine.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<MessagesEntity> mMessageList = new ArrayList<MessagesEntity>();

            // msgtype tags each row's source: 2 for a notice, 3 for homework, 0 for a family chat
            // and 1 for a teacher chat. icon_id holds the course id for homework and the chat
            // target's user id for chats. noticeNum is 1 for each notice or homework row and the
            // chat_list HaveNew count for chats.
            String sql = "select rowid,own_user_id,title,content,sdate,readed, msgtype,icon_id,noticeNum from ( ";

            // 周/每日通知
            sql = sql
                    + "select rowid,own_user_id,send_username as title,content,sdate,readed, 2 as msgtype,0 as icon_id ,1 as noticeNum ,sdate2 from Notice where own_user_id=? ";
            // UNION, unlike UNION ALL, drops rows that are identical in all ten columns. Branches
            // with different msgtype values can never collapse into each other.
            sql = sql + "union  ";

            // 作业
            sql = sql
                    + "select homework.rowid,homework.own_user_id,course.coursename as title,homework.content as content,homework.sdate,homework.readed, 3 as msgtype,homework.courseid as icon_id ,1 as noticeNum ,sdate2 from homework,course where homework.courseid=course.courseid and own_user_id=? ";
            // The homework branch takes course.coursename as its title, so homework without a
            // matching course row does not appear in the feed.
            sql = sql + "union  ";

            // 朋友
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,contacts_family.username as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,0 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 from chat_list,contacts_family where chat_list.own_user_id=? and chat_list.own_user_id=contacts_family.own_user_id and chat_list.target_user_id=contacts_family.UserID and chat_list.targettype=0 ";
            // The family branch matches chat_list rows of targettype 0 to contacts of the same
            // owner whose UserID equals the chat target. Chats always report readed as 0 and carry
            // their unread state in noticeNum instead.
            sql = sql + "union  ";

            // 老师
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,contacts_teacher.teachername as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,1 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 from chat_list,contacts_teacher where chat_list.own_user_id=? and chat_list.own_user_id=contacts_teacher.own_user_id and chat_list.target_user_id=contacts_teacher.teacherid and chat_list.targettype=1 ";
            // The derived table is aliased messages so the outer query can order by sdate2, a
            // column that the outer select does not return.
            sql = sql + ") ";

            // 根据发送时间逆序排列
            sql = sql + "messages order by sdate2 desc";

            // One UserId is bound for each of the four ? marks, in branch order. Adding or
            // removing a branch means changing this array to match.
            Cursor cursor = dbInstance.rawQuery(sql,
                    new String[]{"" + UserId, "" + UserId, "" + UserId, "" + UserId});

            while (cursor.moveToNext()) {
                MessagesEntity Message = new MessagesEntity();

                // Indexes 0–8 follow the outer select list, not the wider branch selects.
                Message.setID(cursor.getInt(0));
                Message.setOwn_User_ID(cursor.getInt(1));
                Message.setTitle(cursor.getString(2));
                Message.setContent(cursor.getString(3));
                Message.setsDate(cursor.getString(4));
                Message.setReaded(cursor.getInt(5));
                Message.setMsg_Type(cursor.getInt(6));
                Message.setMsg_Icon_ID(cursor.getInt(7));
                Message.setNoticeNum(cursor.getInt(8));

                mMessageList.add(Message);
            }

            cursor.close();
            dbInstance.close();

            return mMessageList;
        }
    }

    // 获取消息列表
    public List<MessagesEntity> getMessageList2_bak(int UserId) {
        // Variant that takes every entry from chat_list instead of the notice and homework tables.
        // targettype 2 rows get a fixed notice title, 3 joins course for the name, 0 and 1 join
        // the contacts tables, and 5 gets another fixed title. There are five branches and five
        // bound UserIds.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<MessagesEntity> mMessageList = new ArrayList<MessagesEntity>();

            String sql = "select rowid,own_user_id,title,content,sdate,readed, msgtype,icon_id,noticeNum from ( ";

            // 周/每日通知
            sql = sql
                    + "select rowid,own_user_id,'通知' as title,previewmsg as content, lastchatdate as sdate,0 as readed,2 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2  from chat_list where own_user_id=? and targettype=2 ";
            // The course branch links chat_list.target_user_id to course.courseid, so for
            // targettype 3 the target id holds a course id, which is also returned as icon_id.
            sql = sql + "union  ";

            // 班级
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,course.coursename as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,3 as msgtype,course.courseid as icon_id,chat_list.havenew as noticeNum,chat_list.sdate2 from chat_list ,course where chat_list.target_user_id=course.courseid and chat_list.own_user_id=? and chat_list.targettype=3 ";
            sql = sql + "union  ";

            // 朋友
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,contacts_family.username as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,0 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 from chat_list,contacts_family where chat_list.own_user_id=? and chat_list.own_user_id=contacts_family.own_user_id and chat_list.target_user_id=contacts_family.UserID and chat_list.targettype=0 ";
            sql = sql + "union  ";

            // 老师
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,contacts_teacher.teachername as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,1 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 from chat_list,contacts_teacher where chat_list.own_user_id=? and chat_list.own_user_id=contacts_teacher.own_user_id and chat_list.target_user_id=contacts_teacher.teacherid and chat_list.targettype=1 ";
            // Types 2 and 5 read chat_list alone, with icon_id fixed at 0, because their titles
            // are constants rather than names looked up from another table.
            sql = sql + "union  ";

            // 资讯号
            sql = sql
                    + "select rowid,own_user_id,'资讯号' as title,previewmsg as content, lastchatdate as sdate,0 as readed,5 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2  from chat_list where own_user_id=? and targettype=5 ";

            sql = sql + ") ";

            // 根据发送时间逆序排列
            sql = sql + "messages order by sdate2 desc";

            // Five copies of UserId, one per branch; the trailing comma inside the array
            // initializer is legal Java and adds no element.
            Cursor cursor = dbInstance.rawQuery(sql, new String[]{"" + UserId, "" + UserId, "" + UserId, "" + UserId,
                    "" + UserId,});

            while (cursor.moveToNext()) {
                MessagesEntity Message = new MessagesEntity();

                Message.setID(cursor.getInt(0));
                Message.setOwn_User_ID(cursor.getInt(1));
                Message.setTitle(cursor.getString(2));
                Message.setContent(cursor.getString(3));
                Message.setsDate(cursor.getString(4));
                Message.setReaded(cursor.getInt(5));
                Message.setMsg_Type(cursor.getInt(6));
                Message.setMsg_Icon_ID(cursor.getInt(7));
                Message.setNoticeNum(cursor.getInt(8));

                mMessageList.add(Message);
            }

            cursor.close();
            dbInstance.close();

            return mMessageList;
        }
    }

    // 获取消息列表
    public List<MessagesEntity> getMessageList2(int UserId) {
        // Same five chat_list branches as the variant above, plus a sixth from custom_notice_list
        // with msgtype 6. Two extra columns, icon_url and cnType, are added; the chat_list
        // branches fill both with empty strings so that every branch stays twelve columns wide.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<MessagesEntity> mMessageList = new ArrayList<MessagesEntity>();

            String sql = "select rowid,own_user_id,title,content,sdate,readed, msgtype,icon_id,noticeNum,icon_url,cnType from ( ";

            // 周/每日通知
            sql = sql
                    + "select rowid,own_user_id,'通知' as title,previewmsg as content, lastchatdate as sdate,0 as readed,2 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2,'' as icon_url ,'' as cnType from chat_list where own_user_id=? and targettype=2 ";
            sql = sql + "union  ";

            // 班级
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,course.coursename as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,3 as msgtype,course.courseid as icon_id,chat_list.havenew as noticeNum,chat_list.sdate2 ,'' as icon_url ,'' as cnType from chat_list ,course where chat_list.target_user_id=course.courseid and chat_list.own_user_id=? and chat_list.targettype=3 ";
            sql = sql + "union  ";

            // 朋友
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,contacts_family.username as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,0 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType from chat_list,contacts_family where chat_list.own_user_id=? and chat_list.own_user_id=contacts_family.own_user_id and chat_list.target_user_id=contacts_family.UserID and chat_list.targettype=0 ";
            sql = sql + "union  ";

            // 老师
            sql = sql
                    + "select chat_list.rowid,chat_list.own_user_id,contacts_teacher.teachername as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,1 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType from chat_list,contacts_teacher where chat_list.own_user_id=? and chat_list.own_user_id=contacts_teacher.own_user_id and chat_list.target_user_id=contacts_teacher.teacherid and chat_list.targettype=1 ";
            sql = sql + "union  ";

            // 资讯号
            sql = sql
                    + "select rowid,own_user_id,'资讯号' as title,previewmsg as content, lastchatdate as sdate,0 as readed,5 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType from chat_list where own_user_id=? and targettype=5 ";
            sql = sql + "union  ";

            // Custom notice entries use their own typeName as title, iconUrl as icon_url and
            // [type] as cnType, so the caller can tell custom types apart within msgtype 6. The
            // square brackets quote the type column name.
            sql = sql
                    + "select rowid,own_user_id,typeName as title,  previewmsg as content,lastchatdate as sdate,0 as readed,6 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2 ,iconUrl as icon_url,[type] as cnType from custom_notice_list where own_user_id=?";

            sql = sql + ") ";

            // 根据发送时间逆序排列
            sql = sql + "messages order by sdate2 desc";

            // Six copies of UserId, one for each ? in branch order.
            Cursor cursor = dbInstance.rawQuery(sql, new String[]{"" + UserId, "" + UserId, "" + UserId, "" + UserId,
                    "" + UserId, "" + UserId});

            while (cursor.moveToNext()) {

                MessagesEntity Message = new MessagesEntity();

                Message.setID(cursor.getInt(0));
                Message.setOwn_User_ID(cursor.getInt(1));
                Message.setTitle(cursor.getString(2));
                Message.setContent(cursor.getString(3));
                Message.setsDate(cursor.getString(4));
                Message.setReaded(cursor.getInt(5));
                Message.setMsg_Type(cursor.getInt(6));
                Message.setMsg_Icon_ID(cursor.getInt(7));
                Message.setNoticeNum(cursor.getInt(8));
                // Indexes 9 and 10 read the two columns that only this variant returns.
                Message.setIconUrl(cursor.getString(9));
                Message.setCnType(cursor.getString(10));
                mMessageList.add(Message);
            }

            cursor.close();
            dbInstance.close();

            return mMessageList;
        }
    }

    /**** Messages End ****/

    /**** Contacts_Teacher Start ****/
    // 添加老师
    public void addContacts_Teacher(Contacts_TeacherEntity Contacts_Teacher) {
        // All eleven values are bound as strings, so the numeric owner, teacher and school ids are
        // first turned into text with "" +. How they are stored then follows the column affinity
        // that SQLite applies to each column.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "insert into Contacts_Teacher (own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,sectname,teachername_pinyin_index,teachername_pinyin) ";
            sql = sql + "values (?,?,?,?,?,?,?,?,?,?,?)";

            dbInstance.execSQL(sql, new String[]{"" + Contacts_Teacher.getOwn_User_ID(),
                    "" + Contacts_Teacher.getTeacherID(), Contacts_Teacher.getTeacherName(),
                    Contacts_Teacher.getTeacherMobile(), Contacts_Teacher.getSex(),
                    Contacts_Teacher.getPersonal_MSG(), "" + Contacts_Teacher.getSchoolID(),
                    Contacts_Teacher.getSchoolName(), Contacts_Teacher.getSectName(),
                    Contacts_Teacher.getTeacherName_PinYin_Index(), Contacts_Teacher.getTeacherName_PinYin()});

            dbInstance.close();
        }
    }

    // 修改老师
    public void updateConteacts_Teacher(int Own_User_ID, Contacts_TeacherEntity Contacts) {
        // Matches on owner and TeacherID and rewrites the other fields from the entity. SectName
        // is not in the set list, so it keeps its stored value; a teacher with no row is not
        // inserted here.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "UPDATE Contacts_Teacher SET ";
            sql = sql + "TeacherName=?,TeacherMobile=?,Sex=?,Personal_MSG=?,SchoolID=?,SchoolName=?,TeacherName_PinYin_Index=?,TeacherName_PinYin=? ";
            sql = sql + "WHERE Own_User_ID=? and TeacherID=?";

            dbInstance.execSQL(sql, new Object[]{Contacts.getTeacherName(), Contacts.getTeacherMobile(),
                    Contacts.getSex(), Contacts.getPersonal_MSG(), Contacts.getSchoolID(), Contacts.getSchoolName(),
                    Contacts.getTeacherName_PinYin_Index(), Contacts.getTeacherName_PinYin(), Own_User_ID,
                    Contacts.getTeacherID()});

            dbInstance.close();
        }
    }

    // 删除老师
    public void deleteConteacts_Teacher(int UserId) {
        // Clears every teacher contact of one owner; the id is spliced into the SQL text.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Contacts_Teacher where own_user_id=" + UserId);

            dbInstance.close();
        }
    }

    // 删除老师
    public void deleteConteacts_Teacher(int UserId, int TeacherID) {
        // Removes one teacher contact of one owner; both ints are spliced into the SQL text.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Contacts_Teacher where own_user_id=" + UserId + " and teacherid="
                    + TeacherID);

            dbInstance.close();
        }
    }

    /**
     * Returns "" when getContacts_Teacher finds no contact. A found contact's name is trimmed, so
     * the stored name must be non-null.
     */
    public String getTeacherName(int UserId, int TeacherID) {
        Contacts_TeacherEntity Contacts_Teacher = getContacts_Teacher(UserId, TeacherID);
        String Name = "";

        if (Contacts_Teacher == null)
            return Name;

        Name = Contacts_Teacher.getTeacherName().trim();

        return Name;
    }

    /**
     * Returns null when no row matches, unlike getContacts_Family, which always returns an entity.
     * Only the first matching row is copied.
     */
    public Contacts_TeacherEntity getContacts_Teacher(int Owner_UserID, int TeacherID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            Cursor cursor = dbInstance.rawQuery(
                    "select "
                            + "own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,sectname,teachername_pinyin_index,teachername_pinyin "
                            + "from contacts_teacher " + "where own_user_id=? and teacherid=?",
                    new String[]{"" + Owner_UserID, "" + TeacherID});
            Contacts_TeacherEntity Contacts_Teacher = null;

            if (cursor.moveToFirst()) {
                Contacts_Teacher = new Contacts_TeacherEntity();

                Contacts_Teacher.setOwn_User_ID(cursor.getInt(0));
                Contacts_Teacher.setTeacherID(cursor.getInt(1));
                Contacts_Teacher.setTeacherName(cursor.getString(2));
                Contacts_Teacher.setTeacherMobile(cursor.getString(3));
                Contacts_Teacher.setSex(cursor.getString(4));
                Contacts_Teacher.setPersonal_MSG(cursor.getString(5));
                Contacts_Teacher.setSchoolID(cursor.getInt(6));
                Contacts_Teacher.setSchoolName(cursor.getString(7));
                Contacts_Teacher.setSectName(cursor.getString(8));
                Contacts_Teacher.setTeacherName_PinYin_Index(cursor.getString(9));
                Contacts_Teacher.setTeacherName_PinYin(cursor.getString(10));
            }

            cursor.close();
            dbInstance.close();

            return Contacts_Teacher;
        }
    }

    /**
     * Lists one owner's teachers sorted by their pinyin index column, so entries come out grouped
     * by that index value.
     */
    public List<Contacts_TeacherEntity> getContacts_TeacherList(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            Cursor cursor = dbInstance.rawQuery(
                    "select "
                            + "own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,sectname,teachername_pinyin_index,teachername_pinyin "
                            + "from contacts_teacher " + "where own_user_id=? order by teachername_pinyin_index asc",
                    new String[]{"" + Own_User_ID});

            List<Contacts_TeacherEntity> mContacts_TeacherList = new ArrayList<Contacts_TeacherEntity>();

            while (cursor.moveToNext()) {
                Contacts_TeacherEntity Contacts_Teacher = new Contacts_TeacherEntity();

                Contacts_Teacher.setOwn_User_ID(cursor.getInt(0));
                Contacts_Teacher.setTeacherID(cursor.getInt(1));
                Contacts_Teacher.setTeacherName(cursor.getString(2));
                Contacts_Teacher.setTeacherMobile(cursor.getString(3));
                Contacts_Teacher.setSex(cursor.getString(4));
                Contacts_Teacher.setPersonal_MSG(cursor.getString(5));
                Contacts_Teacher.setSchoolID(cursor.getInt(6));
                Contacts_Teacher.setSchoolName(cursor.getString(7));
                Contacts_Teacher.setSectName(cursor.getString(8));
                Contacts_Teacher.setTeacherName_PinYin_Index(cursor.getString(9));
                Contacts_Teacher.setTeacherName_PinYin(cursor.getString(10));

                mContacts_TeacherList.add(Contacts_Teacher);
            }

            cursor.close();
            dbInstance.close();

            return mContacts_TeacherList;
        }
    }

    /**** Contacts_Teacher End ****/

    /**** Contacts_Family Start ****/
    // 删除家庭成员
    public void deleteContacts_Family(int Own_User_ID) {
        // Clears every family contact of one owner, typically before a fresh list is inserted row
        // by row through addContacts_Family.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from contacts_family where own_user_id=" + Own_User_ID);

            dbInstance.close();
        }
    }

    /**
     * Values are bound as strings in the same order as the column list; for example getMobile
     * fills userMobile, and the numeric ids get "" + first. classID is already a String on the
     * entity and is bound unchanged.
     */
    public void addContacts_Family(Contacts_FamilyEntity Contacts_Family) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "insert into contacts_family (own_user_id,userID,userMobile,username,sex,personal_msg,userName_PinYin_Index,userName_PinYin,studID,appSectID,classID,sectName,studname) ";
            sql = sql + "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

            dbInstance.execSQL(sql, new String[]{"" + Contacts_Family.getOwn_User_ID(),
                    "" + Contacts_Family.getUserID(), Contacts_Family.getMobile(),
                    Contacts_Family.getUserName(), Contacts_Family.getSex(),
                    Contacts_Family.getPersonal_MSG(), Contacts_Family.getUserName_PinYin_Index(),
                    Contacts_Family.getUserName_PinYin(), "" + Contacts_Family.getStudID(),
                    "" + Contacts_Family.getAppSectID(), Contacts_Family.getClassID(),
                    Contacts_Family.getSectName(), Contacts_Family.getStudName()});

            dbInstance.close();
        }
    }

    /**
     * Makes no null check, because getContacts_Family returns an entity even when no row matches.
     * The stored user name must be non-null for trim.
     */
    public String getFamilyUserName(int Own_User_ID, int UserID) {
        Contacts_FamilyEntity Contacts_Family = getContacts_Family(Own_User_ID, UserID);

        return Contacts_Family.getUserName().trim();
    }

    /**
     * Formats the contact as name(student) with both parts trimmed; a user name "A " with student
     * "B" gives "A(B)". Both stored names must be non-null.
     */
    public String getFamilyUserNameAndStudName(int Own_User_ID, int UserID) {
        Contacts_FamilyEntity Contacts_Family = getContacts_Family(Own_User_ID, UserID);

        return Contacts_Family.getUserName().trim() + "(" + Contacts_Family.getStudName().trim() + ")";
    }

    /**
     * Always returns an entity. When no row matches, it holds only ContactsFamilyEntity defaults,
     * which the two name helpers above read without checking.
     */
    public Contacts_FamilyEntity getContacts_Family(int Own_User_ID, int UserID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "select own_user_id,userID,userMobile,username,sex,personal_msg,userName_PinYin_Index,userName_PinYin,studID,appSectID,classID,sectName,studname from contacts_family where own_user_id=? and userid=?";
            Cursor cursor = dbInstance.rawQuery(sql, new String[]{"" + Own_User_ID, "" + UserID});

            Contacts_FamilyEntity Contacts_Family = new Contacts_FamilyEntity();

            if (cursor.moveToFirst()) {
                Contacts_Family.setOwn_User_ID(cursor.getInt(0));
                Contacts_Family.setUserID(cursor.getInt(1));
                Contacts_Family.setMobile(cursor.getString(2));
                Contacts_Family.setUserName(cursor.getString(3));
                Contacts_Family.setSex(cursor.getString(4));
                Contacts_Family.setPersonal_MSG(cursor.getString(5));
                Contacts_Family.setUserName_PinYin_Index(cursor.getString(6));
                Contacts_Family.setUserName_PinYin(cursor.getString(7));
                Contacts_Family.setStudID(cursor.getInt(8));
                Contacts_Family.setAppSectID(cursor.getInt(9));
                Contacts_Family.setClassID(cursor.getString(10));
                Contacts_Family.setSectName(cursor.getString(11));
                Contacts_Family.setStudName(cursor.getString(12));
            }

            cursor.close();
            dbInstance.close();

            return Contacts_Family;
        }
    }

    /**
     * Lists one owner's family contacts sorted by the full pinyin of the user name, whereas
     * teachers are sorted by pinyin index.
     */
    public List<Contacts_FamilyEntity> getContacts_FamilyList(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "select own_user_id,userID,userMobile,username,sex,personal_msg,userName_PinYin_Index,userName_PinYin,studID,appSectID,classID,sectName,studname from contacts_family where own_user_id=? order by username_pinyin asc";
            Cursor cursor = dbInstance.rawQuery(sql, new String[]{"" + Own_User_ID});

            List<Contacts_FamilyEntity> mContacts_FamilyList = new ArrayList<Contacts_FamilyEntity>();

            while (cursor.moveToNext()) {
                Contacts_FamilyEntity Contacts_Family = new Contacts_FamilyEntity();

                Contacts_Family.setOwn_User_ID(cursor.getInt(0));
                Contacts_Family.setUserID(cursor.getInt(1));
                Contacts_Family.setMobile(cursor.getString(2));
                Contacts_Family.setUserName(cursor.getString(3));
                Contacts_Family.setSex(cursor.getString(4));
                Contacts_Family.setPersonal_MSG(cursor.getString(5));
                Contacts_Family.setUserName_PinYin_Index(cursor.getString(6));
                Contacts_Family.setUserName_PinYin(cursor.getString(7));
                Contacts_Family.setStudID(cursor.getInt(8));
                Contacts_Family.setAppSectID(cursor.getInt(9));
                Contacts_Family.setClassID(cursor.getString(10));
                Contacts_Family.setSectName(cursor.getString(11));
                Contacts_Family.setStudName(cursor.getString(12));

                mContacts_FamilyList.add(Contacts_Family);
            }

            cursor.close();

            return mContacts_FamilyList;
        }
    }

    /**** Contacts_Family End ****/

    /**** Chat_List Start ****/
    // 添加对话列表
    public void addChat_List(Chat_ListEntity mChat_List) {
        // Creates the chat-list entry for one owner, target and target type. This insert makes no
        // existence check: CheckChat_List reports whether such an entry exists, and
        // updateChat_List changes an existing one.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
                    new Object[]{mChat_List.getOwn_User_ID(), mChat_List.getTarget_User_ID(),
                            mChat_List.getTargetType(), mChat_List.getLastDateTime(), mChat_List.getHaveNew(),
                            mChat_List.getPreviewMSG(), mChat_List.getsDate2()});

            dbInstance.close();
        }
    }

    // 清除未读记录
    public void clear_HaveNew(int Own_User_ID, int Target_User_ID, int TargetType) {
        // Sets the unread counter of one conversation entry back to 0, for example when its chat
        // is opened.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "update chat_list set HaveNew=0 where Own_User_ID=? and Target_User_ID=? and targettype=?",
                    new Object[]{Own_User_ID, Target_User_ID, TargetType});

            dbInstance.close();
        }
    }

    // 处理未读记录
    public void update_HaveNew(int Own_User_ID, int Target_User_ID, int TargetType) {
        // Lowers the unread counter of the matching entry by exactly one per call, for example
        // from 3 to 2. The arithmetic happens in SQL, so no read of the old value is needed.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "update chat_list set HaveNew=HaveNew-1 where Own_User_ID=? and Target_User_ID=? and targettype=?",
                    new Object[]{Own_User_ID, Target_User_ID, TargetType});

            dbInstance.close();
        }
    }

    /**
     * HaveNew is added, not replaced: an entry at 2 updated with an entity whose HaveNew is 1 ends
     * at 3. An entity with HaveNew 0 refreshes the preview and dates without changing the count.
     */
    public void updateChat_List(Chat_ListEntity mChat_List) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "update chat_list set LastChatDate=?,HaveNew=HaveNew+?,PreviewMSG=?,sdate2=? where Own_User_ID=? and Target_User_ID=? and targettype=?",
                    new Object[]{mChat_List.getLastDateTime(), mChat_List.getHaveNew(), mChat_List.getPreviewMSG(),
                            mChat_List.getsDate2(), mChat_List.getOwn_User_ID(), mChat_List.getTarget_User_ID(),
                            mChat_List.getTargetType()});

            dbInstance.close();
        }
    }

    // 检查是否已有聊天记录
    public int CheckChat_List(int Own_User_ID, int Target_User_ID, int TargetType) {
        // Returns the number of matching chat-list entries rather than a boolean, so 0 means none.
        // The count query yields one row, which the loop reads.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select Count(*) from Chat_List where Own_User_ID=? and Target_User_ID=? and TargetType=? ",
                    new String[]{"" + Own_User_ID, "" + Target_User_ID, "" + TargetType});

            while (cursor.moveToNext())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    // 获取掌上校园消息数
    public int getChat_ListNotifyNum(int UserId) {
        // Total unread count for the chat tab: the sum of HaveNew over this user's chat_list
        // entries except target types 4 and 5, plus the sum over all of the user's custom notice
        // list entries. For example, chat entries at 2 and 1 with one custom entry at 4 give 7.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;
            int Count2 = 0;

            // 取聊天列表中除类型4、5外的新消息
            Cursor cursor = dbInstance.rawQuery(
                    "select sum(HaveNew) from Chat_List where Own_User_ID=? and targetType not in(4,5)",
                    new String[]{"" + UserId});

            while (cursor.moveToNext())
                Count = cursor.getInt(0);

            // 取自定义通知中的新消息
            Cursor cursor2 = dbInstance.rawQuery("select sum(HaveNew) from Custom_Notice_List where Own_User_ID=? ",
                    new String[]{"" + UserId});

            while (cursor2.moveToNext())
                Count2 = cursor2.getInt(0);

            cursor.close();

            cursor2.close();

            dbInstance.close();

            return Count + Count2;
        }
    }

    // 获取校园通知数
    public int getSchoolNotifyNum(int UserId) {
        // Unread homework plus unread notices for one user, read straight from those two tables.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            String sql = "select count(*) as num from homework where readed=0 and own_user_id=? ";
            // UNION ALL keeps both count rows, which the loop then adds. With plain UNION, equal
            // counts such as 3 and 3 would merge into one row, and the total would come out as 3
            // instead of 6.
            sql = sql + "union all ";
            sql = sql + "select count(*) as num from notice where readed=0 and own_user_id=?  ";

            Cursor cursor = dbInstance.rawQuery(sql, new String[]{"" + UserId, "" + UserId});

            while (cursor.moveToNext())
                Count += cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    /**
     * Lists every chat-list entry of one owner, newest sdate2 first. rowid becomes the ID that
     * deleteChat_List(int) accepts.
     */
    public List<Chat_ListEntity> getChat_List(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<Chat_ListEntity> mChat_ListList = new ArrayList<Chat_ListEntity>();

            Cursor cursor = dbInstance.rawQuery(
                    "select rowid,own_user_id,Target_User_ID,TargetType,HaveNew,PreviewMSG,LastChatDate,sdate2 from Chat_List where own_user_id=? order by sdate2 desc ",
                    new String[]{"" + Own_User_ID});

            while (cursor.moveToNext()) {
                Chat_ListEntity mChat_List = new Chat_ListEntity();

                mChat_List.setID(cursor.getInt(0));
                mChat_List.setOwn_User_ID(cursor.getInt(1));
                mChat_List.setTarget_User_ID(cursor.getInt(2));
                mChat_List.setTargetType(cursor.getInt(3));
                mChat_List.setHaveNew(cursor.getInt(4));
                mChat_List.setPreviewMSG(cursor.getString(5));
                mChat_List.setLastDateTime(cursor.getString(6));
                mChat_List.setsDate2(cursor.getLong(7));

                mChat_ListList.add(mChat_List);
            }

            cursor.close();
            dbInstance.close();

            return mChat_ListList;
        }
    }

    // 删除聊天列表
    public void deleteChat_List(int rowID) {
        // Deletes one chat-list entry by rowid; the conversation's Chat_History rows are left
        // untouched.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Chat_List where rowid=" + rowID);

            dbInstance.close();
        }
    }

    // 删除聊天列表
    public void deleteChat_List(int OwnerUserID, int TargetID, int TargetType) {
        // Deletes the entry for one owner, target and type. deleteChat_History takes the same
        // three keys to remove the messages themselves.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Chat_List where own_user_id=? and Target_User_ID=? and TargetType=?",
                    new String[]{"" + OwnerUserID, "" + TargetID, "" + TargetType});

            dbInstance.close();
        }
    }

    /**** Chat_List End ****/

    /**** Chat_History Start ****/
    // 添加对话记录
    public void addChat_History(Chat_HistoryEntity mChat_History) {
        // Appends one message to a conversation as given; checkMsgID_Chat_History can tell whether
        // a server msg_id is already stored.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "insert into Chat_History (own_user_id,Target_User_ID,TargetType,MSG_Type,InOut,MSG,SDate,msg_id,sdate2) values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{mChat_History.getOwn_User_ID(), mChat_History.getTarget_User_ID(),
                            mChat_History.getTargetType(), mChat_History.getMSG_Type(), mChat_History.getInOut(),
                            mChat_History.getMSG(), mChat_History.getSDate(), mChat_History.getMsg_ID(),
                            mChat_History.getsDate2()});

            dbInstance.close();
        }
    }

    // 删除聊天记录
    public void deleteChat_History(int OwnerUserID, int TargetID, int TargetType) {
        // Deletes every message of one conversation, keyed by owner, target and type.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "delete from Chat_History where Own_User_ID=? and Target_User_ID=? and TargetType=?",
                    new String[]{"" + OwnerUserID, "" + TargetID, "" + TargetType});

            dbInstance.close();
        }
    }

    // 删除聊天记录
    public void deleteChat_History(int rowID) {
        // Deletes a single message by its rowid, bound as text.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Chat_History where rowid=? ", new String[]{"" + rowID});

            dbInstance.close();
        }
    }

    // 修改图片
    public void setChat_History_Image(int OwnerUserID, int TargetID, int TargetType, String OldPhotoID,
                                      String NewPhotoID) {
        // Replaces OldPhotoID with NewPhotoID in the MSG column, only on rows of this conversation
        // whose MSG_Type is 1 and whose MSG equals the old id. Rows of other types holding the
        // same text stay unchanged.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("update Chat_History set MSG=? where MSG_Type=1 and Own_User_ID=? "
                            + "and Target_User_ID=? and TargetType=? and msg=?",
                    new String[]{NewPhotoID, "" + OwnerUserID, "" + TargetID, "" + TargetType, OldPhotoID});

            dbInstance.close();
        }
    }

    // 获取聊天对话
    public List<Chat_HistoryEntity> getChat_HistoryList(int Own_User_ID, int Target_User_ID, int TargetType,
                                                        int skipCount) {
        // Uses the same end-anchored windowing as the notice pager, but with pages of 20 and rowid
        // ordering, so pages follow insertion order. With 45 messages, skipCount 0 gives limit
        // 25,20 (messages 26–45) and skipCount 20 gives limit 5,20 (messages 6–25).
        synchronized (dbLock) {
            int Count = getChat_History_Count(Own_User_ID, Target_User_ID, TargetType);
            int Skip = Count - (skipCount + 20);
            String sLimit = "";

            if (Skip >= 0)
                sLimit = "limit " + Skip + "," + 20;
            else
                sLimit = "limit " + 0 + "," + (Count - skipCount);

            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<Chat_HistoryEntity> mChat_HistoryList = new ArrayList<Chat_HistoryEntity>();

            // Ordering by rowid rather than sdate2 means a message's position depends on when it
            // was stored, not on its send time.
            Cursor cursor = dbInstance.rawQuery(
                    "select rowid,own_user_id,target_user_id,TargetType,MSG_Type,InOut,MSG,sdate,msg_id,sdate2 from Chat_History where own_user_id=? and target_user_id=? and TargetType=? order by rowid asc "
                            + sLimit, new String[]{"" + Own_User_ID, "" + Target_User_ID, "" + TargetType});

            while (cursor.moveToNext()) {
                Chat_HistoryEntity mChat_History = new Chat_HistoryEntity();

                mChat_History.setID(cursor.getInt(0));
                mChat_History.setOwn_User_ID(cursor.getInt(1));
                mChat_History.setTarget_User_ID(cursor.getInt(2));
                mChat_History.setTargetType(cursor.getInt(3));
                mChat_History.setMSG_Type(cursor.getInt(4));
                mChat_History.setInOut(cursor.getInt(5));
                mChat_History.setMSG(cursor.getString(6));
                mChat_History.setSDate(cursor.getString(7));
                mChat_History.setMsg_ID(cursor.getLong(8));
                mChat_History.setsDate2(cursor.getLong(9));

                mChat_HistoryList.add(mChat_History);
            }

            cursor.close();
            dbInstance.close();

            return mChat_HistoryList;
        }
    }

    // 获取对话记录的数目
    public int getChat_History_Count(int Own_User_ID, int Target_User_ID, int TargetType) {
        // Counts one conversation's messages; getChat_HistoryList calls it to place its LIMIT
        // window.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select count(*) from Chat_History where own_user_id=? and target_user_id=? and TargetType=?",
                    new String[]{"" + Own_User_ID, "" + Target_User_ID, "" + TargetType});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    // 验证服务器Msg_ID是否已添加
    public boolean checkMsgID_Homework(int Own_User_ID, long Msg_ID) {
        // True when this user already has a homework row with the server msg_id, so a message
        // received twice can be skipped before addHomeWork. The long id is bound as text.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select count(*) from homework where own_user_id=? and msg_id=? ",
                    new String[]{"" + Own_User_ID, "" + Msg_ID});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            if (Count > 0)
                return true;

            return false;
        }
    }

    /**
     * Same duplicate test as checkMsgID_Homework, run against the notice table.
     */
    public boolean checkMsgID_Notice(int Own_User_ID, long Msg_ID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery("select count(*) from notice where own_user_id=? and msg_id=? ",
                    new String[]{"" + Own_User_ID, "" + Msg_ID});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            if (Count > 0)
                return true;

            return false;
        }
    }

    /**
     * Same duplicate test, run against Chat_History over all of the user's conversations, not just
     * one.
     */
    public boolean checkMsgID_Chat_History(int Own_User_ID, long Msg_ID) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select count(*) from Chat_History where own_user_id=? and msg_id=? ",
                    new String[]{"" + Own_User_ID, "" + Msg_ID});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            if (Count > 0)
                return true;

            return false;
        }
    }
    /**** Chat_History End ****/

    // 添加家长孩子
    public void addMyChilds(int Own_User_ID, StudentModel Student) {
        // Acts as insert-or-update keyed by owner and StudID: when getMyChild finds the child, the
        // method hands off to setMyChilds and returns before inserting. Both calls take dbLock
        // again while it is held, which the reentrant monitor allows, so the check and the write
        // cannot be split by another call on this instance.
        synchronized (dbLock) {
            if (getMyChild(Own_User_ID, Student.getStudID()) != null) {
                this.setMyChilds(Own_User_ID, Student);
                return;
            }

            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "insert into MyChilds (own_user_id,StudID,SchoolName,SectName,Name,Appellation) "
                            + "values(?,?,?,?,?,?)",
                    new Object[]{Own_User_ID, Student.getStudID(), Student.getSchoolName(), Student.getSectName(),
                            Student.getName(), Student.getAppellation()});

            dbInstance.close();
        }
    }

    /**
     * Rewrites the school, section, name and appellation of one child of one owner, leaving the
     * key columns as they are.
     */
    public void setMyChilds(int Own_User_ID, StudentModel Student) {
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "update myChilds set SchoolName=?,SectName=?,Name=?,Appellation=? "
                            + "where own_user_id=? and studid=?",
                    new Object[]{Student.getSchoolName(), Student.getSectName(), Student.getName(),
                            Student.getAppellation(), Own_User_ID, Student.getStudID()});

            dbInstance.close();
        }
    }

    // 更新某一列的值
    public void setMyChilds(int Own_User_ID, int StudID, String fieldName, String FieldValue) {
        // Single-column update like setUsers(int, String, String): fieldName must be an exact
        // myChilds column name, because it is pasted into the SQL text, and only the value is
        // bound.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("update myChilds set " + fieldName + "=? " + "Where own_user_id="
                    + Own_User_ID + " and studid=" + StudID, new Object[]{FieldValue});

            dbInstance.close();
        }
    }

    // 获取家长孩子列表
    public List<StudentModel> getMyChilds(int Own_User_ID) {
        // Lists one owner's children in table order. Only indexes 2–6 are copied into each
        // StudentModel; rowid and own_user_id are selected but not copied.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            List<StudentModel> mStudentList = new ArrayList<StudentModel>();

            Cursor cursor = dbInstance.rawQuery("select rowid,own_user_id,studid,schoolname,sectname,name,appellation "
                    + "from myChilds where own_user_id=?", new String[]{"" + Own_User_ID});

            while (cursor.moveToNext()) {
                StudentModel Student = new StudentModel();

                Student.setStudID(cursor.getInt(2));
                Student.setSchoolName(cursor.getString(3));
                Student.setSectName(cursor.getString(4));
                Student.setName(cursor.getString(5));
                Student.setAppellation(cursor.getString(6));

                mStudentList.add(Student);
            }

            cursor.close();
            dbInstance.close();

            return mStudentList;
        }
    }

    // 获取家长孩子信息
    public StudentModel getMyChild(int Own_User_ID, int StudID) {
        // Returns null when the owner has no child with this StudID. With several matches, the
        // loop leaves the last row's values in place.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            StudentModel Student = null;

            Cursor cursor = dbInstance.rawQuery("select rowid,own_user_id,studid,"
                            + "schoolname,sectname,name,appellation " + "from myChilds where own_user_id=? and studid=?",
                    new String[]{"" + Own_User_ID, "" + StudID});

            while (cursor.moveToNext()) {
                Student = new StudentModel();

                Student.setStudID(cursor.getInt(2));
                Student.setSchoolName(cursor.getString(3));
                Student.setSectName(cursor.getString(4));
                Student.setName(cursor.getString(5));
                Student.setAppellation(cursor.getString(6));
            }

            cursor.close();
            dbInstance.close();

            return Student;
        }
    }

    // 删除家长孩子
    public void delMyChild(int Own_User_ID, int StudID) {
        // Removes one child of one owner; both ids are bound as arguments.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Mychilds where own_user_id=? and studid=?",
                    new Object[]{Own_User_ID, StudID});

            dbInstance.close();
        }
    }

    // 为尚无通知/作业会话的用户，根据已有通知和作业补建聊天列表项
    public void updateMessage() {
        // Backfills chat_list for every user in users. A user with no targettype 2 entry gets one
        // built from their newest notice, and a user with no targettype 3 entries gets one per
        // course found in their homework. Each new entry starts with HaveNew 1.
        DBHelper dbHelper = DBHelper.getInstance(mContext);
        SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

        Cursor cursor = dbInstance.rawQuery("select User_ID from Users ", null);

        while (cursor.moveToNext()) {
            // This count query returns exactly one row, so the loop body runs once; the backfill
            // runs only when that count is zero.
            Cursor cursor1 = dbInstance.rawQuery("select count(*) from Chat_List where TargetType=? and own_user_id=?",
                    new String[]{"2", "" + cursor.getInt(0)});

            while (cursor1.moveToNext()) {
                if (cursor1.getInt(0) <= 0) {
                    Cursor cursor2 = dbInstance.rawQuery(
                            "select own_user_id,SDate,content,sdate2 from Notice where own_user_id=? order by sdate2 desc limit 1",
                            new String[]{"" + cursor.getInt(0)});

                    // A user with no notices gets no notice entry. Target_User_ID is set to the
                    // owner's own id. The notice date string goes through
                    // DateUtils.getDateToString with the yyyy-MM-dd HH:mm:ss pattern before it is
                    // stored as LastChatDate.
                    if (cursor2.moveToFirst()) {
                        dbInstance.execSQL(
                                "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
                                new Object[]{cursor2.getInt(0), cursor2.getInt(0), 2,
                                        DateUtils.getDateToString(cursor2.getString(1), "yyyy-MM-dd HH:mm:ss"),
                                        1, cursor2.getString(2), cursor2.getLong(3)});
                    }
                    cursor2.close();
                }
            }
            cursor1.close();

            // Declared again because the earlier cursor2 lived only inside the preceding if block.
            Cursor cursor2 = dbInstance.rawQuery("select count(*) from Chat_List where TargetType=? and own_user_id=?",
                    new String[]{"3", "" + cursor.getInt(0)});

            while (cursor2.moveToNext()) {
                if (cursor2.getInt(0) <= 0) {
                    // Grouping by courseid yields one row per course, so each course becomes its
                    // own targettype 3 entry, with the course id as Target_User_ID. The other
                    // columns are taken with max() within each group.
                    Cursor cursor3 = dbInstance.rawQuery(
                            "select max(own_user_id) as own_user_id,courseid,max(sdate) as sdate,max(content) as content,max(sdate2) as sdate2 from HomeWork where own_user_id=? group by courseid",
                            new String[]{"" + cursor.getInt(0)});

                    while (cursor3.moveToNext()) {
                        dbInstance.execSQL(
                                "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
                                new Object[]{cursor3.getInt(0), cursor3.getInt(1), 3,
                                        DateUtils.getDateToString(cursor3.getString(2), "yyyy-MM-dd HH:mm:ss"),
                                        1, cursor3.getString(3), cursor3.getLong(4)});
                    }
                    cursor3.close();
                }
            }
            cursor2.close();
        }
        cursor.close();
    }

    /**** 广告 Start ****/
    // 获取屏幕广告信息
    public ADListEntity getADWelCome() {
        // Returns the last adtype 0 row read from the cursor, or null when no such row exists.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            ADListEntity adEntity = null;
            Cursor cursor = dbInstance.rawQuery(
                    "select adid,adtype,adplaytime,adImageURL,adURL from adlist where adtype=0", null);

            while (cursor.moveToNext()) {
                adEntity = new ADListEntity();

                adEntity.setAdID(cursor.getInt(0));
                adEntity.setAdType(cursor.getInt(1));
                adEntity.setAdPlayTime(cursor.getInt(2));
                adEntity.setAdImageURL(cursor.getString(3));
                adEntity.setAdURL(cursor.getString(4));
            }

            cursor.close();

            return adEntity;
        }
    }

    // 取得广告列表
    public List<ADListEntity> getADList(int ADType) {
        // Lists every ad of the given type in table order; the result is empty, not null, when
        // there are none.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            Cursor cursor = dbInstance.rawQuery(
                    "select adid,adtype,adplaytime,adImageURL,adURL " + "from adlist where adtype=?",
                    new String[]{"" + ADType});

            List<ADListEntity> mADList = new ArrayList<ADListEntity>();

            while (cursor.moveToNext()) {
                ADListEntity adEntity = new ADListEntity();

                adEntity.setAdID(cursor.getInt(0));
                adEntity.setAdType(cursor.getInt(1));
                adEntity.setAdPlayTime(cursor.getInt(2));
                adEntity.setAdImageURL(cursor.getString(3));
                adEntity.setAdURL(cursor.getString(4));

                mADList.add(adEntity);
            }

            cursor.close();

            return mADList;
        }
    }

    // 添加广告
    public void addADList(ADListEntity ADList) {
        // Stores an ad with its server ADID. This insert makes no duplicate check; delADList or
        // delADListOfADType clear old rows.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "insert into ADList (ADID,ADType,ADPlayTime,ADImageURL,ADURL) values (?,?,?,?,?)";

            dbInstance.execSQL(sql, new Object[]{ADList.getAdID(), ADList.getAdType(), ADList.getAdPlayTime(),
                    ADList.getAdImageURL(), ADList.getAdURL()});

            dbInstance.close();
        }
    }

    // 删除广告
    public void delADList(int ADID) {
        // Deletes the ad rows whose adid matches.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "delete from ADLIST where adid=?";
            dbInstance.execSQL(sql, new Object[]{ADID});

            dbInstance.close();
        }
    }

    // 删除该类型下广告
    public void delADListOfADType(int ADType) {
        // Deletes every ad of one type, for example before the list for that type is stored again.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String sql = "delete from ADLIST where adtype=?";
            dbInstance.execSQL(sql, new Object[]{ADType});

            dbInstance.close();
        }
    }
    /**** 广告 End ****/

    /**** 订阅 Start ****/
    // 添加订阅信息
    public void addSubscription(SubScriptionEntity parmSubScription) {
        // The FunctionMenu list is stored as Gson JSON text in a single column, and
        // getSubscription parses it back. Square brackets quote the Type and Name column names.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSql = "insert into SubScription (";
            execSql = execSql + "Own_User_ID,";
            execSql = execSql + "Target_User_ID,";
            execSql = execSql + "SubscriptionID,";
            execSql = execSql + "[Type],";
            execSql = execSql + "[Name],";
            execSql = execSql + "Memo,";
            execSql = execSql + "Tags,";
            execSql = execSql + "Owner,";
            execSql = execSql + "Tel,";
            execSql = execSql + "Email,";
            execSql = execSql + "Address,";
            execSql = execSql + "Icon,";
            execSql = execSql + "FunctionMenu,";
            execSql = execSql + "LastUpdateInfo";
            execSql = execSql + ") values (";
            execSql = execSql + "?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            dbInstance.execSQL(execSql,
                    new Object[]{parmSubScription.getOwn_User_ID(), parmSubScription.getTarget_User_ID(),
                            parmSubScription.getSubscriptionID(), parmSubScription.getType(), parmSubScription.getName(),
                            parmSubScription.getMemo(), parmSubScription.getTags(), parmSubScription.getOwner(),
                            parmSubScription.getTel(), parmSubScription.getEmail(), parmSubScription.getAddress(),
                            parmSubScription.getIcon(), gson.toJson(parmSubScription.getFunctionMenu()),
                            parmSubScription.getLastUpdateInfo()});

            dbInstance.close();
        }
    }

    // 根据用户及订阅ID，删除订阅
    public void delSubscription(int own_User_ID, int target_User_ID, String SubscriptionID) {
        // Deletes one subscription row keyed by owner, target and SubscriptionID.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSql = "delete from SubScription where own_user_id=? and target_user_id=? and subscriptionID=?";

            Object[] Args = new Object[]{own_User_ID, target_User_ID, SubscriptionID};
            dbInstance.execSQL(execSql, Args);

            dbInstance.close();
        }
    }

    // 根据用户ID，删除该用户的所有订阅
    public void delAllSubscription(int own_User_ID, int target_User_ID) {
        // Deletes every subscription of an owner and target pair.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSql = "delete from SubScription where own_user_id=? and target_user_id=?";

            Object[] Args = new Object[]{own_User_ID, target_User_ID};
            dbInstance.execSQL(execSql, Args);

            dbInstance.close();
        }
    }

    // 根据与用户ID及订阅ID，修改订阅
    public void setSubscription(SubScriptionEntity parmSubScription) {
        // Rewrites every descriptive column of the matching subscription, re-serialising
        // FunctionMenu to JSON. The three key columns themselves are never changed here.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSql = "update Subscription set ";
            execSql = execSql + "[type]=?,";
            execSql = execSql + "[Name]=?,";
            execSql = execSql + "Memo=?,";
            execSql = execSql + "Tags=?,";
            execSql = execSql + "Owner=?,";
            execSql = execSql + "Tel=?,";
            execSql = execSql + "Email=?,";
            execSql = execSql + "Address=?,";
            execSql = execSql + "Icon=?,";
            execSql = execSql + "FunctionMenu=?,";
            execSql = execSql + "LastUpdateInfo=? ";
            execSql = execSql + "where own_user_id=? and target_user_id=? and subscriptionID=?";

            dbInstance.execSQL(execSql,
                    new Object[]{parmSubScription.getType(), parmSubScription.getName(), parmSubScription.getMemo(),
                            parmSubScription.getTags(), parmSubScription.getOwner(), parmSubScription.getTel(),
                            parmSubScription.getEmail(), parmSubScription.getAddress(), parmSubScription.getIcon(),
                            gson.toJson(parmSubScription.getFunctionMenu()), parmSubScription.getLastUpdateInfo(),
                            parmSubScription.getOwn_User_ID(), parmSubScription.getTarget_User_ID(),
                            parmSubScription.getSubscriptionID()});

            dbInstance.close();
        }
    }

    // 获取指定用HID及订阅ID的订阅信息
    public SubScriptionEntity getSubscription(int own_User_ID, int target_User_ID, String SubscriptionID) {
        // Returns null when nothing matches; with several matches, the last row read wins.
        // SubscriptionID is trimmed on read, so the stored value must be non-null.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String Sql = "select " + "rowid,";
            Sql = Sql + "Own_User_ID,";
            Sql = Sql + "Target_User_ID,";
            Sql = Sql + "SubscriptionID,";
            Sql = Sql + "[Type],";
            Sql = Sql + "[Name],";
            Sql = Sql + "Memo,";
            Sql = Sql + "Tags,";
            Sql = Sql + "Owner,";
            Sql = Sql + "Tel,";
            Sql = Sql + "Email,";
            Sql = Sql + "Address,";
            Sql = Sql + "Icon,";
            Sql = Sql + "FunctionMenu,";
            Sql = Sql + "LastUpdateInfo ";
            Sql = Sql + "from SubScription where own_user_id=? and target_user_id=? and subscriptionID=?";

            Cursor cursor = dbInstance.rawQuery(Sql,
                    new String[]{"" + own_User_ID, "" + target_User_ID, SubscriptionID});

            List<FunctionMenuEntity> FunctionMenu;
            String JSON;
            SubScriptionEntity parmSubscription = null;

            while (cursor.moveToNext()) {
                parmSubscription = new SubScriptionEntity();

                parmSubscription.setId(cursor.getInt(0));
                parmSubscription.setOwn_User_ID(cursor.getInt(1));
                parmSubscription.setTarget_User_ID(cursor.getInt(2));
                parmSubscription.setSubscriptionID(cursor.getString(3).trim());
                parmSubscription.setType(cursor.getInt(4));
                parmSubscription.setName(cursor.getString(5));
                parmSubscription.setMemo(cursor.getString(6));
                parmSubscription.setTags(cursor.getString(7));
                parmSubscription.setOwner(cursor.getString(8));
                parmSubscription.setTel(cursor.getString(9));
                parmSubscription.setEmail(cursor.getString(10));
                parmSubscription.setAddress(cursor.getString(11));
                parmSubscription.setIcon(cursor.getString(12));

                JSON = cursor.getString(13);
                // The anonymous TypeToken subclass keeps the List<FunctionMenuEntity> element type
                // that erasure would drop, so Gson builds FunctionMenuEntity objects rather than
                // generic maps.
                FunctionMenu = gson.fromJson(JSON, new TypeToken<List<FunctionMenuEntity>>() {
                }.getType());

                parmSubscription.setFunctionMenu(FunctionMenu);
                parmSubscription.setLastUpdateInfo(cursor.getLong(14));
            }

            cursor.close();
            dbInstance.close();

            return parmSubscription;
        }
    }

    // 添加订阅新文章包信息
    public void addSubscriptionNewPackage(SubscriptionPackageEntity parmSubscriptionPackage) {
        // Stores the new-article count and the packages for one subscription, with the package
        // list serialised to JSON by Gson.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSQL = "insert into Subscription_NewsPackage (";
            execSQL = execSQL + "Own_User_ID,";
            execSQL = execSQL + "Target_User_ID,";
            execSQL = execSQL + "SubscriptionID,";
            execSQL = execSQL + "news,";
            execSQL = execSQL + "ArticlePackage,";
            execSQL = execSQL + "publishtime";
            execSQL = execSQL + ") values (";
            execSQL = execSQL + "?,?,?,?,?,?)";

            Object[] Args = new Object[]{parmSubscriptionPackage.getOwn_User_ID(),
                    parmSubscriptionPackage.getTarget_User_ID(), parmSubscriptionPackage.getSubscriptionID(),
                    parmSubscriptionPackage.getNews(), gson.toJson(parmSubscriptionPackage.getPackages()),
                    parmSubscriptionPackage.getPublishTime()};

            dbInstance.execSQL(execSQL, Args);

            dbInstance.close();
        }
    }

    // 根据用户ID，订阅ID，删除订阅更新的文章包信息
    public void delSubscriptionNewPackage(int own_User_ID, int target_User_ID, String SubscriptionID) {
        // Deletes the package record of one subscription.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSQL = "delete from Subscription_NewsPackage ";
            execSQL = execSQL + "where own_user_id=? and target_user_id=? and subscriptionID=?";

            Object[] Args = new Object[]{own_User_ID, target_User_ID, SubscriptionID};
            dbInstance.execSQL(execSQL, Args);

            dbInstance.close();
        }
    }

    // 删除指定用户ID的所有订阅通知
    public void delAllSubscriptionNewPackage(int own_User_ID, int target_User_ID) {
        // Deletes every package record of an owner and target pair.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSql = "delete from Subscription_NewsPackage where own_user_id=? and target_user_id=?";

            Object[] Args = new Object[]{own_User_ID, target_User_ID};
            dbInstance.execSQL(execSql, Args);

            dbInstance.close();
        }
    }

    // 根据用户ID，订阅ID，修改订阅新文章包信息
    public void setSubscriptionNewPackage(SubscriptionPackageEntity parmSubScriptionPackage) {
        // news is increased by the entity's count, so 3 stored plus 2 gives 5, while
        // ArticlePackage and PublishTime are overwritten. updateSubscriptionNewPackage_news sets
        // the count outright instead.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSql = "update Subscription_NewsPackage set ";
            execSql = execSql + "news=news+?,";
            execSql = execSql + "ArticlePackage=?,";
            execSql = execSql + "PublishTime=? ";
            execSql = execSql + "where own_user_id=? and target_user_id=? and subscriptionID=?";

            dbInstance.execSQL(execSql,
                    new Object[]{parmSubScriptionPackage.getNews(),
                            gson.toJson(parmSubScriptionPackage.getPackages()), parmSubScriptionPackage.getPublishTime(),
                            parmSubScriptionPackage.getOwn_User_ID(), parmSubScriptionPackage.getTarget_User_ID(),
                            parmSubScriptionPackage.getSubscriptionID()});

            dbInstance.close();
        }
    }

    // 获取指定订阅文章更新信息
    public SubscriptionPackageEntity getSubscriptionNewPackage(int own_User_ID, int target_User_ID,
                                                               String SubscriptionID) {
        // Returns null when no record matches; with several matches, the last row read wins.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String Sql = "select " + "rowid,";
            Sql = Sql + "Own_User_ID,";
            Sql = Sql + "Target_User_ID,";
            Sql = Sql + "SubscriptionID,";
            Sql = Sql + "news,";
            Sql = Sql + "ArticlePackage,";
            Sql = Sql + "PublishTime ";
            Sql = Sql + "from Subscription_NewsPackage where own_user_id=? and target_user_id=? and subscriptionID=?";

            Cursor cursor = dbInstance.rawQuery(Sql,
                    new String[]{"" + own_User_ID, "" + target_User_ID, SubscriptionID});

            SubscriptionPackageEntity SubscriptionPackage = null;

            while (cursor.moveToNext()) {
                SubscriptionPackage = new SubscriptionPackageEntity();

                String strJson;
                List<ArticlePackageEntity> Packages;

                SubscriptionPackage.setId(cursor.getInt(0));
                SubscriptionPackage.setOwn_User_ID(cursor.getInt(1));
                SubscriptionPackage.setTarget_User_ID(cursor.getInt(2));
                SubscriptionPackage.setSubscriptionID(cursor.getString(3).trim());
                SubscriptionPackage.setNews(cursor.getInt(4));

                // ArticlePackage is read as JSON text and parsed into ArticlePackageEntity items
                // with the same TypeToken approach used for FunctionMenu.
                strJson = cursor.getString(5).toString();
                Packages = gson.fromJson(strJson, new TypeToken<List<ArticlePackageEntity>>() {
                }.getType());

                SubscriptionPackage.setPackages(Packages);
                SubscriptionPackage.setPublishTime(cursor.getLong(6));
            }

            cursor.close();
            dbInstance.close();

            return SubscriptionPackage;
        }
    }

    // 取得全部订阅有更新的文章包
    public List<SubscriptionPackageEntity> getSubscriptionNewPackageList(int own_User_ID, int target_User_ID) {
        // Lists every package record of an owner and target pair.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String Sql = "select " + "rowid,";
            Sql = Sql + "Own_User_ID,";
            Sql = Sql + "Target_User_ID,";
            Sql = Sql + "SubscriptionID,";
            Sql = Sql + "news,";
            Sql = Sql + "ArticlePackage,";
            Sql = Sql + "PublishTime ";
            // The order clause sorts by news ascending and breaks ties by newest publish time. An
            // entry with news 0 comes before one with news 2, and two entries with news 1 come
            // newest first.
            Sql = Sql + "from Subscription_NewsPackage where own_user_id=? and target_user_id=? order by news,publishtime desc";

            Cursor cursor = dbInstance.rawQuery(Sql, new String[]{"" + own_User_ID, "" + target_User_ID});

            List<SubscriptionPackageEntity> mSubscriptionNewPackageList = new ArrayList<SubscriptionPackageEntity>();

            while (cursor.moveToNext()) {
                SubscriptionPackageEntity SubscriptionPackage = new SubscriptionPackageEntity();

                String strJson;
                List<ArticlePackageEntity> Packages;

                SubscriptionPackage.setId(cursor.getInt(0));
                SubscriptionPackage.setOwn_User_ID(cursor.getInt(1));
                SubscriptionPackage.setTarget_User_ID(cursor.getInt(2));
                SubscriptionPackage.setSubscriptionID(cursor.getString(3).trim());
                SubscriptionPackage.setNews(cursor.getInt(4));

                strJson = cursor.getString(5).toString();
                Packages = gson.fromJson(strJson, new TypeToken<List<ArticlePackageEntity>>() {
                }.getType());

                SubscriptionPackage.setPackages(Packages);
                SubscriptionPackage.setPublishTime(cursor.getLong(6));

                mSubscriptionNewPackageList.add(SubscriptionPackage);
            }

            cursor.close();
            dbInstance.close();

            return mSubscriptionNewPackageList;
        }
    }

    // 修改订阅新文章包信息的新文章数量
    public void updateSubscriptionNewPackage_news(int own_User_ID, int target_User_ID, String SubscriptionID,
                                                  int newsCount) {
        // Sets the new-article count to an absolute value, for example 0 once the articles have
        // been seen.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            String execSql = "update Subscription_NewsPackage set news=? where own_user_id=? and target_user_id=? and subscriptionID=?";

            Object[] Args = new Object[]{newsCount, own_User_ID, target_User_ID, SubscriptionID};
            dbInstance.execSQL(execSql, Args);

            dbInstance.close();
        }
    }
    /**** 订阅 End ****/

    // 添加自定义通知
    public void addCustomNotice(Custom_NoticeEntity Notice) {
        // Stores a custom notice with readed fixed at 0. Send_UserName is trimmed and must not be
        // null. [type] groups notices per custom list entry.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "insert into Custom_Notice (own_user_id,Send_UserName,content,SDate,Readed,msg_id,sdate2,ImageIds,[type],toUrl) "
                            + "values(?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{Notice.getOwn_User_ID(), Notice.getSend_UserName().trim(), Notice.getContent(),
                            Notice.getsDate(), 0, Notice.getMsg_ID(), Notice.getsDate2(), Notice.getImageIDs(),
                            Notice.getType(), Notice.getToUrl()});

            dbInstance.close();
        }
    }

    // 验证服务器Msg_ID的自定义通知是否已添加
    public boolean checkMsgID_Custom_Notice(int Own_User_ID, long Msg_ID) {
        // True when this user already has a custom notice with the server msg_id, so a repeat can
        // be skipped before addCustomNotice.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery("select count(*) from Custom_Notice where own_user_id=? and msg_id=? ",
                    new String[]{"" + Own_User_ID, "" + Msg_ID});

            if (cursor.moveToFirst())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            if (Count > 0)
                return true;

            return false;
        }
    }

    // 根据类型获取用户下的自定义通知数量
    public int checkCustomNotice(int own_User_ID, String Type) {
        // Counts one user's custom notices of one type. getCustomNotices uses this count to place
        // its LIMIT window.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select Count(*) from Custom_Notice where Own_User_ID=? and [Type]=? ",
                    new String[]{"" + own_User_ID, Type});

            while (cursor.moveToNext())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    // 根据类型获取用户下的自定义通知列表记录
    public int checkCustomNoticeList(int own_User_ID, String Type) {
        // Counts the user's list entries of one type; 0 means addCustom_Notice_List is needed, and
        // above 0 means updateCustom_Notice_List applies.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            int Count = 0;

            Cursor cursor = dbInstance.rawQuery(
                    "select Count(*) from Custom_Notice_List where Own_User_ID=? and [Type]=? ",
                    new String[]{"" + own_User_ID, Type});

            while (cursor.moveToNext())
                Count = cursor.getInt(0);

            cursor.close();
            dbInstance.close();

            return Count;
        }
    }

    // 添加自定义通知列表
    public void addCustom_Notice_List(Custom_Notice_ListEntity Custom_Notice_List) {
        // Creates the list entry for one user and custom type, which getMessageList2 shows with
        // msgtype 6.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "insert into Custom_Notice_List (own_user_id,[Type],TypeName,IconUrl,LastChatDate,HaveNew,PreviewMSG,sdate2) "
                            + "values(?,?,?,?,?,?,?,?)",
                    new Object[]{Custom_Notice_List.getOwn_User_ID(), Custom_Notice_List.getType(),
                            Custom_Notice_List.getTypeName(), Custom_Notice_List.getIconUrl(),
                            Custom_Notice_List.getLastDateTime(), Custom_Notice_List.getHaveNew(),
                            Custom_Notice_List.getPreviewMSG(), Custom_Notice_List.getsDate2()});

            dbInstance.close();
        }
    }

    // 修改自定义通知列表
    public void updateCustom_Notice_List(Custom_Notice_ListEntity Custom_Notice_List) {
        // HaveNew is added, as in updateChat_List: an entry at 1 updated with 2 ends at 3. The
        // preview, dates, type name and icon URL are overwritten.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL(
                    "update Custom_Notice_List set LastChatDate=?,HaveNew=HaveNew+?,PreviewMSG=?,sdate2=?,TypeName=?,IconUrl=? "
                            + "where Own_User_ID=? and [Type]=? ",
                    new Object[]{Custom_Notice_List.getLastDateTime(), Custom_Notice_List.getHaveNew(),
                            Custom_Notice_List.getPreviewMSG(), Custom_Notice_List.getsDate2(),
                            Custom_Notice_List.getTypeName(), Custom_Notice_List.getIconUrl(),
                            Custom_Notice_List.getOwn_User_ID(), Custom_Notice_List.getType()});

            dbInstance.close();
        }
    }

    // 更新自定义通知消息列表的HaveNew
    public void update_Custom_Notice_HaveNew(int own_User_ID, String Type) {
        // Lowers the unread counter of one custom type's entry by exactly one per call.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("update Custom_Notice_List set HaveNew=HaveNew-1 where Own_User_ID=? and [Type]=?",
                    new Object[]{own_User_ID, Type});

            dbInstance.close();
        }
    }

    // 删除该类型下所有通知
    public void deleteCustomNotice(int own_User_ID, String Type) {
        // Deletes every custom notice of one type; the user id is spliced into the SQL text and
        // the type is bound.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Custom_Notice where own_user_id=" + own_User_ID + " and [type] =?",
                    new Object[]{Type});

            dbInstance.close();
        }
    }

    // 删除通知
    public void deleteCustomNotice(int ID) {
        // Deletes one custom notice by the rowid exposed as the ID in getCustomNotices.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Custom_Notice where rowid=" + ID);

            dbInstance.close();
        }
    }

    // 修改为已读
    public void updateCustomNotice(int ID) {
        // Marks one custom notice read by rowid.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("update Custom_Notice set readed=1 where rowid=" + ID);

            dbInstance.close();
        }
    }

    // 删除自定义通知列表
    public void deleteCustomNoticeList(int own_User_ID, String Type) {
        // Removes the list entry of one custom type; the notices themselves are removed separately
        // by deleteCustomNotice.
        synchronized (dbLock) {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

            dbInstance.execSQL("delete from Custom_Notice_List where own_user_id=? and [type]=?",
                    new String[]{"" + own_User_ID, "" + Type});

            dbInstance.close();
        }
    }

    // 根据用户ID，获取当前用户下的通知列表
    public List<Custom_NoticeEntity> getCustomNotices(int own_User_ID, String Type, int skipCount) {
        // Pages one type's custom notices, 10 at a time, using the same end-anchored window as
        // getNoticesList. With 14 notices, skipCount 0 gives limit 4,10 and skipCount 10 gives
        // limit 0,4.
        synchronized (dbLock) {
            int Count = this.checkCustomNotice(own_User_ID, Type);
            int Skip = Count - (skipCount + 10);
            String sLimit = "";

            if (Skip >= 0)
                sLimit = "limit " + Skip + "," + 10;
            else
                sLimit = "limit " + 0 + "," + (Count - skipCount);

            DBHelper dbHelper = DBHelper.getInstance(mContext);
            SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();
            List<Custom_NoticeEntity> mNoticeList = new ArrayList<Custom_NoticeEntity>();

            Cursor cursor = dbInstance.rawQuery("select " + "rowid," + "own_user_id," + "send_username," + "content,"
                            + "sdate," + "readed," + "msg_id," + "sdate2," + "imageIds," + "[Type],"
                            + "[ToUrl] " + "from Custom_Notice "
                            + "where own_user_id=? and [Type]=? order by sdate2 asc " + sLimit,
                    new String[]{"" + own_User_ID, Type});

            while (cursor.moveToNext()) {
                Custom_NoticeEntity mCustom_Notice = new Custom_NoticeEntity();

                mCustom_Notice.setId(cursor.getInt(0));
                mCustom_Notice.setOwn_User_ID(cursor.getInt(1));
                mCustom_Notice.setSend_UserName(cursor.getString(2));
                mCustom_Notice.setContent(cursor.getString(3));
                mCustom_Notice.setsDate(cursor.getString(4));
                mCustom_Notice.setReaded(cursor.getInt(5));
                mCustom_Notice.setMsg_ID(cursor.getLong(6));
                mCustom_Notice.setsDate2(cursor.getLong(7));
                mCustom_Notice.setImageIDs(cursor.getString(8));
                mCustom_Notice.setType(cursor.getString(9));
                mCustom_Notice.setToUrl(cursor.getString(10));

                mNoticeList.add(mCustom_Notice);
            }

            cursor.close();
            dbInstance.close();

            return mNoticeList;
        }
    }
}
