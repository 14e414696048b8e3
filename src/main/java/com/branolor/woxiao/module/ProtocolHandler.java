/*
 * Turns decoded server packets into local effects: session state, database rows, conversation-list
 * previews, replies on the socket and event-bus notifications. The login, reconnect and exit
 * handlers update the saved session key and user ID, upsert the user row, and start or clear the
 * pull alarm through the MyServerHandler singleton. The chat, homework and notice handlers first
 * check whether the message ID is already stored. A repeat is acknowledged with status 0 and
 * skipped. A new message is written, its list row is inserted or updated, and then a reply with 0
 * for success or 1 for failure is sent and an event is posted. The chat handler may hold back a
 * message until the sender's contact record has been fetched over HTTP.
 */
package com.branolor.woxiao.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Chat_HistoryEntity;
import com.branolor.woxiao.entity.Chat_ListEntity;
import com.branolor.woxiao.entity.Custom_NoticeEntity;
import com.branolor.woxiao.entity.Custom_Notice_ListEntity;
import com.branolor.woxiao.entity.HomeWorkEntity;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.entity.Notice_ExtensionEntity;
import com.branolor.woxiao.entity.UserEntity;
import com.branolor.woxiao.event.NetworkEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.protocol.Connect_Resp;
import com.branolor.woxiao.protocol.Exit_Resp;
import com.branolor.woxiao.protocol.HomeWork;
import com.branolor.woxiao.protocol.HomeWork_Resp;
import com.branolor.woxiao.protocol.IM_Deliver;
import com.branolor.woxiao.protocol.IM_Deliver_Resp;
import com.branolor.woxiao.protocol.Login_Resp;
import com.branolor.woxiao.protocol.Notice;
import com.branolor.woxiao.protocol.Notice_Resp;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;

/**
 * Keeps no message state of its own; every handler reads preferences through the application
 * singleton and reaches the socket, alarm and event bus through MyServerHandler.getInstance(ctx),
 * so an instance carries only its context.
 */
public class ProtocolHandler {
    private final String TAG = "ProtocolHandler";
    /**
     * Context passed to every singleton lookup for the database helper and the server handler.
     */
    private Context ctx;
    private MyApp myApp;

    public ProtocolHandler(Context ctx) {
        this.ctx = ctx;
        // Application singleton whose preference store holds the session key, user ID, login name
        // and storage path that all handlers read.
        this.myApp = MyApp.getInstance();
    }

    /**
     * Status 0 is success and any other value is failure. Both paths post a SERVER_LOGIN event
     * carrying the whole response, so listeners read the status from it themselves.
     */
    public void login_Resp(Login_Resp resp) {
        if (resp.getStatus() == 0) {
            MyServerHandler.getInstance(ctx).socketClient.isAuth = true;
            LogUtil.e("session login", resp.getSession_Key());
            WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(ctx);
            // The session key and user ID are saved to preferences before the user row is built,
            // because connect_Resp and the message handlers later read the user ID from there.
            myApp.getMySharedPreference().setSessionKey(resp.getSession_Key());
            myApp.getMySharedPreference().setUserID(resp.getUserID());
            LogUtil.e("session app", myApp.getMySharedPreference().getSessionKey());
            UserEntity userEtity = new UserEntity();
            userEtity.setUserID(resp.getUserID());
            userEtity.setSession_Key(resp.getSession_Key());
            userEtity.setLoginStatus(1);
            userEtity.setMobile(myApp.getMySharedPreference().getLoginName());
            // The row stores an empty password, loginStatus 1 and the saved login name as its
            // mobile.
            userEtity.setPassword("");
            // Upsert by user ID: insert when no row exists, otherwise overwrite the row so it
            // holds the new session key.
            if (woXiaoDbHelper.getUsers(userEtity.getUserID()) == null) {
                woXiaoDbHelper.addUsers(userEtity);
            } else {
                woXiaoDbHelper.setUsers(userEtity);
            }


            //初始化本地磁盘存储
            if (ToolUtils.existSDcard()) {
                // Creates a per-user folder under the app storage path, for example "/sdcard/app"
                // with user 7 gives "/sdcard/app/7". Incoming chat images are later saved beneath
                // it in ChatImg. Skipped when no SD card is reported.
                ToolUtils.createFolder(myApp.getMySharedPreference().getAppSDCardPath() + "/" + userEtity.getUserID());
            }

            //初始化数据库数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Course data is fetched on a separate thread so the handler returns without
                    // waiting; homework_MessageHandler later looks up course names in this data.
                    MyHttpHandler myHttpHandler = new MyHttpHandler(ctx);
                    myHttpHandler.initData(myApp.getMySharedPreference().getSessionKey(), MyHttpHandler.HTTP_JSON_COURSE);
                }
            }).start();

            //定时拉取
            MyServerHandler.getInstance(ctx).clearAlarm();
            // The pull alarm is always cleared and then set again, so each successful login
            // restarts its schedule.
            MyServerHandler.getInstance(ctx).setAlarm();
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_LOGIN, resp));
        } else {
            // On failure the connection is closed and the alarm cleared, so no scheduled pulls
            // remain until a later successful login or reconnect.
            MyServerHandler.getInstance(ctx).closeConnectServer();
            LogUtil.d(TAG, "登录失败断连接");
            MyServerHandler.getInstance(ctx).clearAlarm();
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_LOGIN, resp));
        }
    }

    /**
     * Handles the reply to reconnecting with an existing session. Unlike login_Resp, the user ID
     * comes from preferences and not from the response, so an earlier successful login must have
     * stored it.
     */
    public void connect_Resp(Connect_Resp resp) {
        if (resp.getStatus() == 0) {
            MyServerHandler.getInstance(ctx).socketClient.isAuth = true;
            myApp.getMySharedPreference().setSessionKey(resp.getSession_Key());
            WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(ctx);
            // The trimmed login name is used both to bind the push account and as the token sent
            // to the server.
            myApp.bindAliyunPushAccount(myApp.getMySharedPreference().getLoginName().trim());
            MyServerHandler.getInstance(ctx).send_Push_Token(myApp.getMySharedPreference().getLoginName().trim());
            UserEntity userEtity = new UserEntity();
            userEtity.setUserID(myApp.getMySharedPreference().getUserID());
            userEtity.setSession_Key(resp.getSession_Key());
            userEtity.setLoginStatus(1);
            userEtity.setMobile(myApp.getMySharedPreference().getLoginName());
            userEtity.setPassword("");
            if (woXiaoDbHelper.getUsers(userEtity.getUserID()) == null) {
                woXiaoDbHelper.addUsers(userEtity);
            } else {
                woXiaoDbHelper.setUsers(userEtity);
            }
            //定时拉取
            MyServerHandler.getInstance(ctx).clearAlarm();
            MyServerHandler.getInstance(ctx).setAlarm();
            // NETWORK_COMPLETE is posted only on success, while the SERVER_CONNECT event after the
            // if/else is posted on both paths with the raw status.
            MyServerHandler.getInstance(ctx).onEventBusHelper(new NetworkEvent(NetworkEvent.NETWORK_COMPLETE));
        } else {
            // A rejected reconnect wipes the saved session key to an empty string and sets the
            // user ID to 0, so a later reconnect starts with no session or user.
            myApp.getMySharedPreference().setSessionKey("");
            myApp.getMySharedPreference().setUserID(0);
            MyServerHandler.getInstance(ctx).closeConnectServer();
            LogUtil.d(TAG, "登录失败断连接");
            MyServerHandler.getInstance(ctx).clearAlarm();
        }
        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CONNECT, resp.getStatus()));
    }

    /**
     * Runs the logout teardown whatever the response status is: it unbinds the push account,
     * clears the session, closes the connection and clears the alarm. The status is only forwarded
     * in the SERVER_EXIT event.
     */
    public void login_Exit_Resp(Exit_Resp resp) {
        myApp.unbindAliyunPushAccount();
        myApp.getMySharedPreference().setSessionKey("");
        myApp.getMySharedPreference().setUserID(0);
        MyServerHandler.getInstance(ctx).closeConnectServer();
        MyServerHandler.getInstance(ctx).clearAlarm();
        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_EXIT, resp.getStatus()));
    }


    /**
     * Fetches one sender's contact record over HTTP, stores it, and only then sends the prepared
     * reply. targetType 0 requests a family contact with UserID=targetID, and 1 requests a teacher
     * contact with TeacherID=targetID. For example, (1, 42) appends "&TeacherID=42" to the teacher
     * URL built with the current session key.
     */
    public void downloadContacts(final int targetType, final int targetID, final IM_Deliver_Resp resp) {
        // The class lock covers only building the URL and queuing the asynchronous request; the
        // callback runs later, outside the lock.
        synchronized (ProtocolHandler.class) {
            final MyHttpHandler myHttpHandler = new MyHttpHandler(ctx);
            String url = "";
            if (targetType == 0) {
                url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_FAMILY, myApp.getMySharedPreference().getSessionKey()) + "&UserID=" + targetID;
            } else if (targetType == 1) {
                url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER, myApp.getMySharedPreference().getSessionKey()) + "&TeacherID=" + targetID;
            }

            OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // When the request fails, nothing is stored and the reply in resp is not sent.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    // A body equal to the text "null" means no record came back. In that case the
                    // contact store, icon fetch and SERVER_CONTACTS event are skipped, but the
                    // reply is still sent below.
                    if (!"null".equals(response)) {
                        if (targetType == 0) {
                            myHttpHandler.addContacts_Family(response);
                        } else if (targetType == 1) {
                            myHttpHandler.addContacts_Teacher(response);
                        }
                        myHttpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(), targetType, targetID);
                        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CONTACTS));
                    }
                    // The reply goes out on every successful HTTP callback. When called from
                    // im_Deliver_Resp it carries status 1, because that message was not saved.
                    MyServerHandler.getInstance(ctx).getSocketClient().send(resp.getBytes());

                }
            });
        }
    }

    /**
     * Stores one incoming chat message. Target_UserID is the local owner and From_UserID the
     * sender; SourceType 0 is a family sender and 1 a teacher, matching downloadContacts.
     */
    public void im_Deliver_Resp(IM_Deliver im_deliver) {
        WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(ctx);
        // A message ID already in this owner's history is a redelivery. It is acknowledged with
        // status 0 and nothing is stored, so a repeat never creates a second row.
        if (woXiaoDbHelper.checkMsgID_Chat_History(im_deliver.getTarget_UserID(), im_deliver.getMsg_ID())) {
            MyServerHandler.getInstance(ctx).getSocketClient().send(new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 0, im_deliver.getHead().getSequenceID()).getBytes());
        } else {
            LogUtil.e("IM_Deliver", "MsgID:" + im_deliver.getMsg_ID() + " SeqID:" + im_deliver.getHead().getSequenceID());
            if (im_deliver.getSourceType() == 0) {
                // If the sender is not yet a local contact, the message is not stored on this
                // pass. The contact is downloaded, the reply with status 1 is sent afterwards, and
                // the method returns early.
                if (woXiaoDbHelper.getContacts_Family(myApp.getMySharedPreference().getUserID(), im_deliver.getFrom_UserID()) == null) {
                    downloadContacts(im_deliver.getSourceType(), im_deliver.getFrom_UserID(), new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 1, im_deliver.getHead().getSequenceID()));
                    return;
                }
            } else if (im_deliver.getSourceType() == 1) {
                if (woXiaoDbHelper.getContacts_Teacher(myApp.getMySharedPreference().getUserID(), im_deliver.getFrom_UserID()) == null) {
                    downloadContacts(im_deliver.getSourceType(), im_deliver.getFrom_UserID(), new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 1, im_deliver.getHead().getSequenceID()));
                    return;
                }
            }

            Chat_HistoryEntity chat_historyEntity = new Chat_HistoryEntity();
            chat_historyEntity.setOwn_User_ID(im_deliver.getTarget_UserID());
            chat_historyEntity.setTarget_User_ID(im_deliver.getFrom_UserID());
            chat_historyEntity.setTargetType(im_deliver.getSourceType());
            chat_historyEntity.setMSG_Type(im_deliver.getMsg_SendType());
            chat_historyEntity.setTarget_UserName("");
            // Send type 0 keeps the text. Type 1 writes the image to disk and stores only its
            // image ID as the message body.
            if (im_deliver.getMsg_SendType() == 0) {
                chat_historyEntity.setMSG(im_deliver.getMsg());
            } else if (im_deliver.getMsg_SendType() == 1) {
                // The folder name joins type and sender ID as text. For user 7, type 1 and sender
                // 42 under "/sdcard/app", the path is "/sdcard/app/7/ChatImg/142".
                String filePath = myApp.getMySharedPreference().getAppSDCardPath().trim() + "/" + myApp.getMySharedPreference().getUserID() + "/ChatImg/" + chat_historyEntity.getTargetType() + chat_historyEntity.getTarget_User_ID();
                ToolUtils.createFolder(filePath);
                // The raw bytes are decoded, cropped by ToolUtils and saved as "<imageID>.jpg" at
                // JPEG quality 100. The decoded bitmap is recycled once the file is saved.
                Bitmap bitmap = BitmapFactory.decodeByteArray(im_deliver.getImageMSG(), 0, im_deliver.getImageMSG().length);
                Bitmap resultBitmap = ToolUtils.cropChatImageToBitmap(myApp.getApplicationContext(), bitmap);
                ToolUtils.SaveImageToJPEG(resultBitmap, filePath, im_deliver.getImageID() + ".jpg", 100);
                chat_historyEntity.setMSG(im_deliver.getImageID());
                bitmap.recycle();
            }

            // InOut 1 marks the row as received. sDate keeps the formatted time text, and sDate2
            // keeps the getTime() millisecond value parsed from the same timestamp with the same
            // pattern.
            chat_historyEntity.setInOut(1);
            chat_historyEntity.setSDate(DateUtils.getDateToString(im_deliver.getsDate(), "yyyy-MM-dd HH:mm:ss"));
            chat_historyEntity.setMsg_ID(im_deliver.getMsg_ID());
            chat_historyEntity.setsDate2(DateUtils.getStringToDate(im_deliver.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());

            woXiaoDbHelper.addChat_History(chat_historyEntity);

            // Builds the conversation-list row for (owner, sender, type) with the new-message flag
            // set and a preview taken from the stored message.
            Chat_ListEntity chat_listEntity = new Chat_ListEntity();
            chat_listEntity.setOwn_User_ID(chat_historyEntity.getOwn_User_ID());
            chat_listEntity.setTarget_User_ID(chat_historyEntity.getTarget_User_ID());
            chat_listEntity.setTargetType(chat_historyEntity.getTargetType());
            chat_listEntity.setHaveNew(1);
            // Text messages preview their content; image and voice types preview fixed bracketed
            // placeholders instead of the stored ID.
            if (chat_historyEntity.getMSG_Type() == 0) {
                chat_listEntity.setPreviewMSG(chat_historyEntity.getMSG());
            } else if (chat_historyEntity.getMSG_Type() == 1) {
                chat_listEntity.setPreviewMSG("[图片]");
            } else if (chat_historyEntity.getMSG_Type() == 2) {
                chat_listEntity.setPreviewMSG("[语音]");
            }
            chat_listEntity.setLastDateTime(DateUtils.getDateToString(chat_historyEntity.getSDate(), "yyyy-MM-dd HH:mm:ss"));
            chat_listEntity.setsDate2(chat_historyEntity.getsDate2());

            // Upsert: a count above zero for this owner, sender and type updates the existing list
            // row; otherwise a new row is added.
            if (woXiaoDbHelper.CheckChat_List(chat_historyEntity.getOwn_User_ID(), chat_historyEntity.getTarget_User_ID(), chat_historyEntity.getTargetType()) > 0) {
                woXiaoDbHelper.updateChat_List(chat_listEntity);
            } else {
                woXiaoDbHelper.addChat_List(chat_listEntity);
            }

            // The status 0 reply is sent only after both the history and list writes. The
            // SERVER_CHAT event then carries the stored entity.
            MyServerHandler.getInstance(ctx).getSocketClient().send(new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 0, im_deliver.getHead().getSequenceID()).getBytes());
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CHAT, chat_historyEntity));
        }
    }


    /**
     * Stores one homework push for the current user and records it in the conversation list under
     * type 3, with one row per course ID.
     */
    public void homework_MessageHandler(HomeWork homeWork) {

        WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(ctx);
        // status starts at 1 (failure) and becomes 0 only once the homework row has been inserted.
        int status = 1;
        if (woXiaoDbHelper.checkMsgID_Homework(myApp.getMySharedPreference().getUserID(), homeWork.getMsg_ID())) {
            // A known message ID is acknowledged with status 0 and nothing is written again.
            MyServerHandler.getInstance(ctx).getSocketClient().send(new IM_Deliver_Resp(homeWork.getMsgIDBytes(), 0, homeWork.getSequenceID()).getBytes());
        } else {
            HomeWorkEntity homeWorkEntity = new HomeWorkEntity();
            homeWorkEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
            homeWorkEntity.setSchoolName(homeWork.getSchoolName().trim());
            homeWorkEntity.setSectID(homeWork.getSectID());
            homeWorkEntity.setCourseID(homeWork.getCourseID());
            // Requires a course row for CourseID to exist, as loaded by the course fetch started
            // after login.
            homeWorkEntity.setCourseName(woXiaoDbHelper.getCourse(homeWork.getCourseID()).getCourseName());
            homeWorkEntity.setStudName(homeWork.getStudName().trim());
            homeWorkEntity.setContent(homeWork.getMSG());
            homeWorkEntity.setsDate(DateUtils.getDateToString(homeWork.getsDate(), "yyyy-MM-dd HH:mm:ss"));
            homeWorkEntity.setTeacherID(homeWork.getSend_UserID());
            homeWorkEntity.setReaded(0);
            homeWorkEntity.setMsg_ID(homeWork.getMsg_ID());
            homeWorkEntity.setsDate2(DateUtils.getStringToDate(homeWork.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
            homeWorkEntity.setImageIDs(homeWork.getImageIDs());

            try {
                woXiaoDbHelper.addHomeWork(homeWorkEntity);
                status = 0;

                Chat_ListEntity chat_listEntity = new Chat_ListEntity();
                chat_listEntity.setOwn_User_ID(homeWorkEntity.getOwn_User_ID());
                // The course ID serves as the list row's target, so all homework for one course
                // shares a single preview row.
                chat_listEntity.setTarget_User_ID(homeWorkEntity.getCourseID());
                chat_listEntity.setTargetType(3);
                chat_listEntity.setHaveNew(1);
                chat_listEntity.setPreviewMSG(homeWorkEntity.getContent());
                chat_listEntity.setLastDateTime(DateUtils.getDateToString(homeWorkEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                chat_listEntity.setsDate2(homeWorkEntity.getsDate2());

                if (woXiaoDbHelper.CheckChat_List(
                        homeWorkEntity.getOwn_User_ID(),
                        homeWorkEntity.getCourseID(),
                        3) > 0) {
                    woXiaoDbHelper.updateChat_List(chat_listEntity);
                } else {
                    woXiaoDbHelper.addChat_List(chat_listEntity);
                }

            } catch (Exception e) {
                // Any exception from the insert or the list upsert resets status to 1, so a list
                // failure after a successful insert still reports 1.
                status = 1;
            }

            // The reply and the SERVER_HOMEWORK event are sent whether or not storing succeeded;
            // only the reply carries the status.
            MyServerHandler.getInstance(ctx).getSocketClient().send(new HomeWork_Resp(homeWork.getMsgIDBytes(), status, homeWork.getSequenceID()).getBytes());
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_HOMEWORK, homeWorkEntity));
        }
    }

    /**
     * Stores one notice. A positive extension length marks a custom notice whose extension is JSON
     * and which is kept in the custom-notice tables; otherwise it is a plain notice shown in the
     * conversation list.
     */
    public void notice_MessageHandler(Notice notice) {

        WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(ctx);
        int status = 1;
        // The duplicate check picks its table by the same extension test as the branch below, so a
        // redelivered message is looked up where it would have been stored.
        if (notice.getExtension_length() > 0 ? woXiaoDbHelper.checkMsgID_Custom_Notice(myApp.getMySharedPreference().getUserID(), notice.getMSG_ID())
                : woXiaoDbHelper.checkMsgID_Notice(myApp.getMySharedPreference().getUserID(), notice.getMSG_ID())) {
            MyServerHandler.getInstance(ctx).getSocketClient().send(new IM_Deliver_Resp(notice.getMsgIDBytes(), 0, notice.getSequenceID()).getBytes());
        } else {
            if (notice.getExtension_length() > 0) {
                Custom_NoticeEntity customNoticeEntity = new Custom_NoticeEntity();
                customNoticeEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                customNoticeEntity.setSend_UserName(notice.getSend_UserName());
                customNoticeEntity.setContent(notice.getMSG());
                customNoticeEntity.setsDate(DateUtils.getDateToString(notice.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                customNoticeEntity.setReaded(0);
                customNoticeEntity.setMsg_ID(notice.getMSG_ID());
                customNoticeEntity.setsDate2(DateUtils.getStringToDate(notice.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
                customNoticeEntity.setImageIDs(notice.getImageIDs());

                Gson gson = new Gson();
                // Gson parses the extension JSON into type, URL, type name and icon URL. Type and
                // URL go on the notice itself; type name and icon URL go on its list row.
                Notice_ExtensionEntity extensionEntity = gson.fromJson(notice.getExtension(), Notice_ExtensionEntity.class);
                customNoticeEntity.setType(extensionEntity.getType());
                customNoticeEntity.setToUrl(extensionEntity.getToUrl());

                try {
                    woXiaoDbHelper.addCustomNotice(customNoticeEntity);
                    status = 0;

                    Custom_Notice_ListEntity custom_notice_listEntity = new Custom_Notice_ListEntity();
                    custom_notice_listEntity.setOwn_User_ID(customNoticeEntity.getOwn_User_ID());
                    custom_notice_listEntity.setType(extensionEntity.getType());
                    custom_notice_listEntity.setTypeName(extensionEntity.getTypeName());
                    custom_notice_listEntity.setIconUrl(extensionEntity.getIconUrl());
                    custom_notice_listEntity.setHaveNew(1);
                    custom_notice_listEntity.setPreviewMSG(customNoticeEntity.getContent());
                    custom_notice_listEntity.setLastDateTime(DateUtils.getDateToString(customNoticeEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                    custom_notice_listEntity.setsDate2(customNoticeEntity.getsDate2());

                    // Custom notices are grouped by owner and type, one list row per type, which
                    // is updated when it exists and added otherwise.
                    if (woXiaoDbHelper.checkCustomNoticeList(
                            customNoticeEntity.getOwn_User_ID(),
                            customNoticeEntity.getType()) > 0) {
                        woXiaoDbHelper.updateCustom_Notice_List(custom_notice_listEntity);
                    } else {
                        woXiaoDbHelper.addCustom_Notice_List(custom_notice_listEntity);
                    }
                } catch (Exception e) {
                    status = 1;
                }
                MyServerHandler.getInstance(ctx).getSocketClient().send(new Notice_Resp(notice.getMsgIDBytes(), status, notice.getSequenceID()).getBytes());
                // This event carries the raw notice packet, whereas the plain-notice branch posts
                // the stored entity.
                MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CUSTOM_NOTICE, notice));
            } else {
                NoticeEntity noticeEntity = new NoticeEntity();
                noticeEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                noticeEntity.setSend_UserName(notice.getSend_UserName());
                noticeEntity.setContent(notice.getMSG());
                noticeEntity.setsDate(DateUtils.getDateToString(notice.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                noticeEntity.setReaded(0);
                noticeEntity.setMsg_ID(notice.getMSG_ID());
                noticeEntity.setsDate2(DateUtils.getStringToDate(notice.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
                noticeEntity.setImageIDs(notice.getImageIDs());

                try {
                    woXiaoDbHelper.addNotice(noticeEntity);
                    status = 0;

                    Chat_ListEntity chat_listEntity = new Chat_ListEntity();
                    chat_listEntity.setOwn_User_ID(noticeEntity.getOwn_User_ID());
                    // Plain notices use the owner's own ID as target with type 2, so all of them
                    // share one conversation-list row per user.
                    chat_listEntity.setTarget_User_ID(noticeEntity.getOwn_User_ID());
                    chat_listEntity.setTargetType(2);
                    chat_listEntity.setHaveNew(1);
                    chat_listEntity.setPreviewMSG(noticeEntity.getContent());
                    chat_listEntity.setLastDateTime(DateUtils.getDateToString(noticeEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                    chat_listEntity.setsDate2(noticeEntity.getsDate2());

                    if (woXiaoDbHelper.CheckChat_List(
                            noticeEntity.getOwn_User_ID(),
                            noticeEntity.getOwn_User_ID(),
                            2) > 0) {
                        woXiaoDbHelper.updateChat_List(chat_listEntity);
                    } else {
                        woXiaoDbHelper.addChat_List(chat_listEntity);
                    }
                } catch (Exception e) {
                    status = 1;
                }
                // As with homework, the reply carries status 0 only if both the insert and the
                // list upsert finished; the event is posted in either case.
                MyServerHandler.getInstance(ctx).getSocketClient().send(new Notice_Resp(notice.getMsgIDBytes(), status, notice.getSequenceID()).getBytes());
                MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_NOTICE, noticeEntity));
            }

        }
    }
}
