/*
 * Builds and migrates the app's local SQLite database through SQLiteOpenHelper, covering homework,
 * notices, users, contacts, chats, children, ads, subscriptions and custom notices. A fresh
 * install runs onCreate, which builds every table at the current version in one pass. An older
 * database goes through onUpgrade instead, whose version blocks run in ascending order, so a
 * version-1 database passes through all of them. The version-5 step calls updateSDate2, which
 * fills the integer SDate2 column from the text dates and seeds Chat_List entries from existing
 * notices and homework. getInstance hands out one shared helper.
 */
package com.branolor.woxiao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branolor.woxiao.util.DateUtils;

/**
 * Opening, creating or upgrading the database happens only when the framework's
 * getWritableDatabase or getReadableDatabase is first called, not in the constructor.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Set on the first getInstance call and reused for the life of the process.
	 */
	private static DBHelper instance;
	/**
	 * File name of the database under the app's database directory.
	 */
	private final static String DataBase = "xueyou_db";
	// app最新版本号，有修改sqlite结构的时候更改
	private final static int DATABASE_VERSION = 9;

	/**
	 * Being public, this constructor also lets callers make helpers apart from the shared
	 * instance.
	 */
	public DBHelper(Context context) {
		super(context, DataBase, null, DATABASE_VERSION);
	}

	/**
	 * The context is used only when no instance exists yet; later calls ignore their argument and
	 * get the first helper.
	 */
	public static DBHelper getInstance(Context context) {
		if (instance == null)
			instance = new DBHelper(context);
		return instance;
	}

	/**
	 * Runs only when no database file exists yet. The tables here must equal what the onUpgrade
	 * chain produces, so a schema change needs both an edit here and a new onUpgrade block with a
	 * higher DATABASE_VERSION.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// SQLite uses the declared type names, bracketed or not, only to pick an affinity and
		// enforces no lengths. NVARCHAR2(10) gets TEXT affinity because it contains CHAR, and INT
		// or TINYINT gets INTEGER.
		db.execSQL("CREATE TABLE [Course] ("
				+ "  [CourseID] INT," 
				+ "  [CourseName] NVARCHAR2(10)"
				+ ")");

		// SDate holds a text date, while SDate2 holds its numeric time value; updateSDate2 fills
		// SDate2 for rows that lack it.
		db.execSQL("CREATE TABLE [HomeWork] (" 
				+ "  [Own_User_ID] INT,"
				+ "  [SchoolName] NVARCHAR2(30)," 
				+ "  [SectID] INT,"
				+ "  [CourseID] int," 
				+ "  [StudName] NVARCHAR2(30),"
				+ "  [Content] TEXT,"
				+ "  [SDate] DATETIME," 
				+ "  [Readed] INT," 
				+ "  [TeacherID] INT " 
				+ ",[Msg_ID] INTEGER "
				+ ",[SDate2] INTEGER"
				+ ",[ImageIDs] TEXT"
				+ ")");
		// Serves per-user lookups that also filter or sort on SDate.
		db.execSQL("CREATE INDEX [IX_HomeWork] ON [HomeWork] ([Own_User_ID], [SDate])");

		db.execSQL("CREATE TABLE [Notice] (" 
				+ "  [Own_User_ID] INT,"
				+ "  [Send_UserName] NVARCHAR2(40),"
				+ "  [Content] TEXT,"
				+ "  [SDate] DATETIME,"
				+ "  [Readed] INT" 
				+ ",[Msg_ID] INTEGER "
				+ ",[SDate2] INTEGER "
				+ ",[ImageIDs] TEXT"
				+ ")");
		db.execSQL("CREATE INDEX [IX_Notice] ON [Notice] ([Own_User_ID], [SDate])");
		
		// updateSDate2 walks the User_ID values here to seed each user's chat list.
		db.execSQL("CREATE TABLE [Users] (" 
				+ "  [User_ID] INT,"
				+ "  [Mobile] char(11),"
				+ "  [Password] VARCHAR(80)," 
				+ "  [Nickname] NVARCHAR2(50),"
				+ "  [Session_Key] VARCHAR(36),"
				+ "  [Icon] IMAGE,"
				+ "  [Sex] VARCHAR(2),"
				+ "  [LoginStatus] TINYINT,"
				+ "  [LastLoginTime] DATETIME,"
				+ "  [GPS_X] FLOAT,"
				+ "  [GPS_Y] FLOAT,"
				+ " [Personal_MSG] [NVARCHAR2(100)]" 
				+ ")");
		
		db.execSQL("CREATE TABLE [Contacts_Teacher] (" 
				+ "  [Own_User_ID] INT, "
				+ "  [TeacherID] INT, "
				+ "  [TeacherName] [NVARCHAR2(30)],"
				+ "[TeacherMobile] [char(11)], " 
				+ "  [Sex] [VARCHAR(2)],"
				+ " [Personal_MSG]  [NVARCHAR2(100)],"
				+ "[SchoolID] INT,[SchoolName] [NVARCHAR2(20)], " 
				+ "  [SectName] [NVARCHAR2(20)],"
				+ "[TeacherName_PinYin_Index] [NVARCHAR2(1)],"
				+ "[TeacherName_PinYin] [NVARCHAR2(30)]" 
				+ ")");
		db.execSQL("CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])");
		
		db.execSQL("CREATE TABLE [Contacts_Family] ("
				+ "[Own_User_ID] int,"
				+ "[UserID] int," 
				+ "[UserMobile] [char(11)],"
				+ "[UserName] [Nvarchar2(30)],"
				+ "[sex] [varchar(2)]," 
				+ "[Personal_MSG]  [NVARCHAR2(100)]," 
				+ "[UserName_PinYin_Index] [NVARCHAR2(1)]," 
				+ "[UserName_PinYin] [NVARCHAR2(30)]," 
				+ "[StudID] int ," 
				+ "[appSectID] int," 
				+ "[ClassID] [char(3)]," 
				+ "[SectName][NVARCHAR2(30)]," 
				+ "[StudName][NVARCHAR2(30)]" +
				")");
		db.execSQL("CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])");
		
		// Holds one row per conversation. updateSDate2 seeds rows with TargetType 2 for notices
		// and TargetType 3 for homework.
		db.execSQL("CREATE TABLE [Chat_List] (" 
				+ "  [Own_User_ID] INT,"
				+ "  [Target_User_ID] INT,"
				+ "  [TargetType] TINYINT,"
				+ "  [LastChatDate] DATETIME,"
				+ "  [HaveNew] INT,"
				+ "  [PreviewMSG] NVARCHAR2(20) "
				+ ",[SDate2] INTEGER"
				+ ")");
		db.execSQL("CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])");

		db.execSQL("CREATE TABLE [Chat_History] (" 
				+ "  [Own_User_ID] INT, "
				+ "  [Target_User_ID] INT," 
				+ "  [TargetType] TINYINT, "
				+ "  [MSG_Type] TINYINT," // 1：文本 2：图片 3：语音
				+ "  [InOut] TINYINT,"
				+ "  [MSG] TEXT,"
				+ "  [SDate] DATETIME " 
				+ ",[Msg_ID] INTEGER "
				+ ",[SDate2] INTEGER"
				+ ")");
		// SQLite identifiers are case-insensitive, so [Sdate] refers to the SDate column.
		db.execSQL("CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])");

		db.execSQL("CREATE TABLE [MyChilds] ("
				+ "[Own_User_ID] INT  ," 
				+ "[StudID]INT," 
				+ "[SchoolName] [NVARCHAR2(30)] ," 
				+ "[SectName] [NVARCHAR2(30)], " 
				+ "[Name] [NVARCHAR2(30)], " 
				+ "[Appellation] [NVARCHAR2(10)]" + ")");
		db.execSQL("CREATE INDEX [IX_MyChilds] ON [MyChilds] ([Own_User_ID])");
		
		db.execSQL("CREATE TABLE [ADList] (" 
				+ "[ADID] INT,"
				+ "[ADType] INT,"
				+ "[ADPlayTime] INT," 
				+ "[ADImageURL] [NVARCHAR2(255)],"
				+ "[ADURL] [NVARCHAR2(255)]" + ")");
		// Indexed by ADType, so ads can be fetched per type.
		db.execSQL("CREATE INDEX [IX_ADList] ON [ADList] ([ADType])");

		// 订阅内容表
		db.execSQL("CREATE TABLE [Subscription] ("
				+ "[Own_User_ID] INT,"//归属用户id
				+ "[Target_User_ID] INT,"//和归属用户产生联系的用户id（对于校园应用而言，就是归属用户的某个孩子学校ID或者老师ID）
				+ "[SubscriptionID] [CHAR(36)]," 
				+ "[Type] [INT],"
				+ "[Name] [NVARCHAR2(255)]," 
				+ "[Memo] [NVARCHAR2(255)]," 
				+ "[Tags] [NVARCHAR2(255)]," //标签
				+ "[Owner] [NVARCHAR2(255)]," //创建拥有者
				+ "[TEL] [NVARCHAR2(11)],"//拥有者电话
				
				+ "[EMail][NVARCHAR2(255)],"//拥有者邮箱
				+ "[Address] [NVARCHAR2(255)]," //拥有者地址
				+ "[Icon] [NVARCHAR2(255)]," //图标地址
				+ "[FunctionMenu] [TEXT]," //需要显示在订阅页面下方的INTENT Action
				+ "[LastUpdateInfo] [INTEGER]"  + ")");//最新推送（保存格式根据具体订阅的设定）
		// Both subscription tables are indexed on SubscriptionID, the key that links a
		// subscription to its news packages.
		db.execSQL("CREATE INDEX [IX_Subscription] ON [Subscription] ([SubscriptionID])");

		//关联订阅内容详细记录（一般而言信息量会超级大）
		db.execSQL("CREATE TABLE [Subscription_NewsPackage] ("
				+ "[Own_User_ID] INT," 
				+ "[Target_User_ID] INT,"//和归属用户产生联系的用户id（对于校园应用而言，就是归属用户的某个孩子学校ID或者老师ID）
				+ "[SubscriptionID] [CHAR(36)]," 
				+ "[News] INT,"//第几条推送
				+ "[ArticlePackage] [TEXT]," //文章内容的压缩包{SetContentByTextNewsPackage}）
				+ "[PublishTime] [INTEGER]"  + ")");//文章内容创建时间
		db.execSQL("CREATE INDEX [IX_Subscription_NewsPackage] ON [Subscription_NewsPackage] ([SubscriptionID])");
		
		// 自定义信息
		db.execSQL("CREATE TABLE [Custom_Notice] (" 
				+ "[Own_User_ID] INT,"
				+ "  [Send_UserName] NVARCHAR2(40),"
				+ "  [Content] TEXT,"
				+ "  [SDate] DATETIME,"
				+ "  [Readed] INT" 
				+ ",[Msg_ID] INTEGER "
				+ ",[SDate2] INTEGER "
				+ ",[ImageIDs] TEXT"
				+ ", [Type] [NVARCHAR2(40)]" //信息类型，根据信息类型显示不同的动作
				+ ",[ToUrl] [NVARCHAR2(255)]" //跳转地址
				+ ") ");
		// Custom_Notice mirrors Notice plus Type and ToUrl, and Custom_Notice_List mirrors
		// Chat_List keyed by Type instead of a target user.
		db.execSQL("CREATE INDEX [IX_Custom_Notice] ON [Custom_Notice] ([Own_User_ID])");
		
		// 自定义信息列表
		db.execSQL("CREATE TABLE [Custom_Notice_List] (" 
						+ "  [Own_User_ID] INT,"
						+ "[Type] [NVARCHAR2(40)]," // 信息类型，根据信息类型显示不同的动作
						+ "[TypeName] [NVARCHAR2(40)]," // 信息表名
						+ "[IconUrl] [NVARCHAR2(255)]," // 信息图标
						+ " [LastChatDate] DATETIME," 
						+ "  [HaveNew] INT," 
						+ "  [PreviewMSG] NVARCHAR2(20) "
						+ ",[SDate2] INTEGER" 
						+ ")");
		db.execSQL("CREATE INDEX [IX_Custom_Notice_List] ON [Custom_Notice_List] ([Own_User_ID])");
	}

	/**
	 * The framework calls this, inside one transaction, when the stored version is lower than
	 * DATABASE_VERSION. The blocks are separate ifs, not else-ifs, so each one applies a single
	 * step. For example, oldVersion 6 runs the <7, <8 and <9 blocks in that order and ends at
	 * version 9.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs the two versions to standard output.
		System.out.println("upgrade a database:" + oldVersion + "    "
				+ newVersion);
		
		if (oldVersion != newVersion) {
			// Step to version 2: adds both contacts tables and their owner indexes.
			if (oldVersion < 2) {
				db.execSQL("CREATE TABLE [Contacts_Teacher] (" 
						+ "  [Own_User_ID] INT, "
						+ "  [TeacherID] INT, "
						+ "  [TeacherName] [NVARCHAR2(30)],"
						+ "[TeacherMobile] [char(11)], " 
						+ "  [Sex] [VARCHAR(2)]," 
						+ " [Personal_MSG]  [NVARCHAR2(100)],"
						+ "[SchoolID] INT,[SchoolName] [NVARCHAR2(20)], "
						+ "  [SectName] [NVARCHAR2(20)]," 
						+ "[TeacherName_PinYin_Index] [NVARCHAR2(1)],"
						+ "[TeacherName_PinYin] [NVARCHAR2(30)]" + ")");
				db.execSQL("CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])");
				db.execSQL("CREATE TABLE [Contacts_Family] ("
						+ "[Own_User_ID] int," 
						+ "[UserID] int,"
						+ "[UserMobile] [char(11)]," 
						+ "[UserName] [Nvarchar2(30)]," 
						+ "[sex] [varchar(2)]," 
						+ "[Personal_MSG]  [NVARCHAR2(100)],"
						+ "[UserName_PinYin_Index] [NVARCHAR2(1)]," 
						+ "[UserName_PinYin] [NVARCHAR2(30)],"
						+ "[StudID] int ," 
						+ "[appSectID] int," 
						+ "[ClassID] [char(3)],"
						+ "[SectName][NVARCHAR2(30)]," 
						+ "[StudName][NVARCHAR2(30)]" + ")");
				db.execSQL("CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])");
			}
			// Contacts_Family uses IF NOT EXISTS because a version-1 database has just created it
			// in the block above. The chat tables are created plainly because no earlier step
			// makes them, and they already include Msg_ID and SDate2.
			if (oldVersion < 3) {
				db.execSQL("CREATE TABLE IF NOT EXISTS [Contacts_Family] (" 
						+ "[Own_User_ID] int," 
						+ "[UserID] int,"
						+ "[UserMobile] [char(11)]," 
						+ "[UserName] [Nvarchar2(30)],"
						+ "[sex] [varchar(2)]," 
						+ "[Personal_MSG]  [NVARCHAR2(100)]," 
						+ "[UserName_PinYin_Index] [NVARCHAR2(1)],"
						+ "[UserName_PinYin] [NVARCHAR2(30)]," 
						+ "[StudID] int ,"
						+ "[appSectID] int," 
						+ "[ClassID] [char(3)],"
						+ "[SectName][NVARCHAR2(30)]," 
						+ "[StudName][NVARCHAR2(30)]" + ")");
				db.execSQL("CREATE INDEX IF NOT EXISTS [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])");

				db.execSQL("CREATE TABLE [Chat_List] ("
						+ "  [Own_User_ID] INT," 
						+ "  [Target_User_ID] INT,"
						+ "  [TargetType] TINYINT,"
						+ "  [LastChatDate] DATETIME," 
						+ "  [HaveNew] INT," 
						+ "  [PreviewMSG] NVARCHAR2(20)"
						+ " ,[SDate2] INTEGER" + ")");
				db.execSQL("CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])");

				db.execSQL("CREATE TABLE [Chat_History] (" 
						+ "  [Own_User_ID] INT, " 
						+ "  [Target_User_ID] INT, "
						+ " [TargetType] TINYINT, " 
						+ "  [MSG_Type] TINYINT,"
						+ "  [InOut] TINYINT," 
						+ "  [MSG] TEXT," 
						+ "  [SDate] DATETIME"
						+ " ,[Msg_ID] INTEGER" 
						+ " ,[SDate2] INTEGER" + ")");
				db.execSQL("CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])");
			}
			if (oldVersion < 4) {
				// Adds the id and integer-time columns to HomeWork and Notice, which exist from
				// before this step without them.
				db.execSQL("ALTER TABLE HomeWork ADD COLUMN Msg_ID INTEGER");
				db.execSQL("ALTER TABLE HomeWork ADD COLUMN SDate2 INTEGER");

				db.execSQL("ALTER TABLE Notice ADD COLUMN Msg_ID INTEGER");
				db.execSQL("ALTER TABLE Notice ADD COLUMN SDate2 INTEGER");

				// A version-3 database has the chat tables without these columns. Repeating ADD
				// COLUMN on a table that already has the column makes ALTER TABLE fail, so the
				// adds are limited to that case.
				if (oldVersion == 3) { // 早于3时，上面建的两张表已带这些列
					db.execSQL("ALTER TABLE Chat_List ADD COLUMN SDate2 INTEGER");

					db.execSQL("ALTER TABLE Chat_History ADD COLUMN Msg_ID INTEGER");
					db.execSQL("ALTER TABLE Chat_History ADD COLUMN SDate2 INTEGER");
				}
			}
			// Step to version 5: adds MyChilds, then backfills SDate2 and chat entries.
			if (oldVersion < 5) {
				db.execSQL("CREATE TABLE [MyChilds] ("
						+ "[Own_User_ID] INT  ," 
						+ "[StudID]INT,"
						+ "[SchoolName] [NVARCHAR2(30)] ," 
						+ "[SectName] [NVARCHAR2(30)], " 
						+ "[Name] [NVARCHAR2(30)], "
						+ "[Appellation] [NVARCHAR2(10)]" + ")");
				db.execSQL("CREATE INDEX [IX_MyChilds] ON [MyChilds] ([Own_User_ID])");
				// Must run after the version-4 step, because it reads and writes SDate2. It
				// touches only rows whose SDate2 is null.
				updateSDate2(db);
			}
			// Step to version 6: adds the ad table and the two subscription tables.
			if (oldVersion < 6) {
				db.execSQL("CREATE TABLE [ADList] (" 
							+ "[ADID] INT,"
							+ "[ADType] INT," 
							+ "[ADPlayTime] INT," 
							+ "[ADImageURL] [NVARCHAR2(255)],"
							+ "[ADURL] [NVARCHAR2(255)]" + ")");
				db.execSQL("CREATE INDEX [IX_ADList] ON [ADList] ([ADType])");
				
				db.execSQL("CREATE TABLE [Subscription] ("
						+ "[Own_User_ID] INT,"//归属用户id
						+ "[Target_User_ID] INT,"//和归属用户产生联系的用户id
						+ "[SubscriptionID] [CHAR(36)]," 
						+ "[Type] [INT],"
						+ "[Name] [NVARCHAR2(255)]," 
						+ "[Memo] [NVARCHAR2(255)]," 
						+ "[Tags] [NVARCHAR2(255)]," //标签
						+ "[Owner] [NVARCHAR2(255)]," //创建拥有者
						+ "[TEL] [NVARCHAR2(11)],"//拥有者电话
						
						+ "[EMail][NVARCHAR2(255)],"//拥有者邮箱
						+ "[Address] [NVARCHAR2(255)]," //拥有者地址
						+ "[Icon] [NVARCHAR2(255)]," //图标地址
						+ "[FunctionMenu] [TEXT]," //需要显示在订阅页面下方的INTENT Action
						+ "[LastUpdateInfo] [INTEGER]"  + ")");//最新推送（保存格式根据具体订阅的设定）
					db.execSQL("CREATE INDEX [IX_Subscription] ON [Subscription] ([SubscriptionID])");
					
					db.execSQL("CREATE TABLE [Subscription_NewsPackage] ("
							+ "[Own_User_ID] INT," 
							+ "[Target_User_ID] INT,"//和归属用户产生联系的用户id（对于校园应用而言，就是归属用户的某个孩子学校ID或者老师ID）
							+ "[SubscriptionID] [CHAR(36)]," 
							+ "[News] INT,"//第几条推送
							+ "[ArticlePackage] [TEXT]," //文章内容的压缩包（ClassEventPackager.Encode(ClassEventPackager.GetType("cn.xueden.ClassEventBase.TextNews"),ret).ToBase64String()）
							+ "[PublishTime] [INTEGER]"  + ")");//文章内容创建时间
					db.execSQL("CREATE INDEX [IX_Subscription_NewsPackage] ON [Subscription_NewsPackage] ([SubscriptionID])");
			}
			if (oldVersion < 7) {
				// Steps 7 and 8 add the ImageIDs column that onCreate already declares for
				// HomeWork and Notice.
				db.execSQL("ALTER TABLE HomeWork ADD COLUMN ImageIDs Text");
			}
			if (oldVersion < 8) {
				db.execSQL("ALTER TABLE Notice ADD COLUMN ImageIDs Text");
			}
			// Step to version 9: adds the custom notice tables, matching onCreate.
			if (oldVersion < 9) {
				// 自定义信息
				db.execSQL("CREATE TABLE [Custom_Notice] (" 
						+ "[Own_User_ID] INT,"
						+ "  [Send_UserName] NVARCHAR2(40),"
						+ "  [Content] TEXT,"
						+ "  [SDate] DATETIME,"
						+ "  [Readed] INT" 
						+ ",[Msg_ID] INTEGER "
						+ ",[SDate2] INTEGER "
						+ ",[ImageIDs] TEXT"
						+ ", [Type] [NVARCHAR2(40)]" //信息类型，根据信息类型显示不同的动作
						+ ",[ToUrl] [NVARCHAR2(255)]" //跳转地址
						+ ") ");
				db.execSQL("CREATE INDEX [IX_Custom_Notice] ON [Custom_Notice] ([Own_User_ID])");
				
				// 自定义信息列表
				db.execSQL("CREATE TABLE [Custom_Notice_List] (" 
						+ "  [Own_User_ID] INT,"
						+ "[Type] [NVARCHAR2(40)]," //信息类型，根据信息类型显示不同的动作
						+ "[TypeName] [NVARCHAR2(40)]," //信息表名
						+ "[IconUrl] [NVARCHAR2(255)]," //信息图标
						+ " [LastChatDate] DATETIME," 
						+ "  [HaveNew] INT," 
						+ "  [PreviewMSG] NVARCHAR2(20) "
						+ ",[SDate2] INTEGER" 
						+ ")");
				db.execSQL("CREATE INDEX [IX_Custom_Notice_List] ON [Custom_Notice_List] ([Own_User_ID])");
			}
		}
	}

	/**
	 * Converts each null SDate2 from the text date, parsed with the pattern yyyy-MM-dd HH:mm:ss,
	 * to the getTime value of the result. It then gives every user lacking them a notice chat
	 * entry and per-course homework chat entries. Each statement runs on the db passed in, so
	 * during an upgrade it shares the upgrade's transaction.
	 */
	public void updateSDate2(SQLiteDatabase db) {
		// The tables have no declared key, so each row is addressed by SQLite's rowid.
		Cursor cursor1 = db
				.rawQuery(
						"select rowid,sdate from Homework where SDate2 is null",
						null);
		while (cursor1.moveToNext()) {
			// The time value is written into the statement as a number literal, with the row's
			// rowid as the target.
			db.execSQL("update Homework set sdate2="
					+ DateUtils.getStringToDate(cursor1.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime() + " where rowid="
					+ cursor1.getInt(0));
		}
		cursor1.close();

		Cursor cursor2 = db
				.rawQuery(
						"select rowid,sdate from Notice where SDate2 is null",
						null);
		while (cursor2.moveToNext()) {
			db.execSQL("update Notice set sdate2="
					+ DateUtils.getStringToDate(cursor2.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime() + " where rowid="
					+ cursor2.getInt(0));
		}
		cursor2.close();

		Cursor cursor3 = db
				.rawQuery(
						"select rowid,sdate from Chat_History where SDate2 is null",
						null);
		while (cursor3.moveToNext()) {
			db.execSQL("update Chat_History set sdate2="
					+ DateUtils.getStringToDate(cursor3.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime() + " where rowid="
					+ cursor3.getInt(0));
		}
		cursor3.close();

		// Chat_List keeps its date in LastChatDate rather than SDate.
		Cursor cursor6 = db
				.rawQuery(
						"select rowid,lastchatdate from Chat_List where SDate2 is null",
						null);
		while (cursor6.moveToNext()) {
			db.execSQL("update Chat_List set sdate2="
					+ DateUtils.getStringToDate(cursor6.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime() + " where rowid="
					+ cursor6.getInt(0));
		}
		cursor6.close();

		// Each user is handled separately, with the user's id used as own_user_id in the lookups
		// below.
		Cursor cursor4 = db.rawQuery("select User_ID from Users ", null);
		while (cursor4.moveToNext()) {
			// A count(*) query returns exactly one row, so this loop body runs once. A count of 0
			// means the user has no notice entry yet, which keeps repeated runs from adding
			// duplicates.
			Cursor cursor5 = db
					.rawQuery(
							"select count(*) from Chat_List where TargetType=? and own_user_id=?",
							new String[] { "2", cursor4.getInt(0) + "" });// 取通知
			while (cursor5.moveToNext()) {
				if (cursor5.getInt(0) <= 0) {
					// Picks the user's newest notice by sdate2, which relies on the backfill above
					// having filled that column.
					Cursor cursor7 = db
							.rawQuery(
									"select own_user_id,SDate,content,sdate2 from Notice where own_user_id=? order by sdate2 desc limit 1",
									new String[] { cursor4.getInt(0) + "" });
					if (cursor7.moveToFirst()) {
						// The user's own id is written as both owner and target, and HaveNew is
						// set to 1 so the entry starts as unread.
						db.execSQL(
								"insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
								new Object[] { cursor7.getInt(0),
										cursor7.getInt(0), 2,
										DateUtils.getDateToString(cursor7.getString(1),
										"yyyy-MM-dd HH:mm:ss"), 1, cursor7.getString(2),cursor7.getLong(3)});
					}
					cursor7.close();
				}
			}
			cursor5.close();
			
			// Checks the same way for homework entries, which have TargetType 3.
			Cursor cursor8 = db
					.rawQuery(
							"select count(*) from Chat_List where TargetType=? and own_user_id=?",
							new String[] { "3", cursor4.getInt(0) + "" });// 取家庭作业
			while (cursor8.moveToNext()) {
				if (cursor8.getInt(0) <= 0) {
					// Groups the user's homework by course. Each max() is taken separately within
					// the course, and courseid becomes the entry's target.
					Cursor cursor9 = db
							.rawQuery(
									"select max(own_user_id) as own_user_id,courseid,max(sdate) as sdate,max(content) as content,max(sdate2) as sdate2 from HomeWork where own_user_id=? group by courseid",
									new String[] { cursor4.getInt(0) + "" });
					// Inserts one Chat_List row for each course the user has homework in. For
					// example, homework in two courses gives two entries.
					while (cursor9.moveToNext()) {
					
						db.execSQL(
								"insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
								new Object[] { cursor9.getInt(0),
										cursor9.getInt(1), 3,
										DateUtils.getDateToString(cursor9.getString(2),
										"yyyy-MM-dd HH:mm:ss"), 1, cursor9.getString(3),cursor9.getLong(4)});
					}
					cursor9.close();
				}
			}
			cursor8.close();
		}
		cursor4.close();
	}
}
