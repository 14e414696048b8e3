/*
 * Connects one socket client to the app's event buses. It watches connectivity changes and uses a
 * repeating alarm for the heartbeat. It reads each incoming packet's command id and hands the
 * packet to ProtocolHandler or posts an event. It also builds and sends the outgoing protocol
 * packets. The socket client calls back into the listener methods here, and these methods share
 * the onUse, networkType, reConnNum, activeNum and sendPushTokenCount counters and flags with the
 * socket client's isOnLine/isAuth flags. A connection starts with connectToServer and is stopped
 * on purpose with closeConnectServer, which turns off the automatic reconnects.
 */
package com.branolor.woxiao.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.MyBroadcastReceiver;
import com.branolor.woxiao.TaskService;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.emoji.FaceConversionUtil;
import com.branolor.woxiao.entity.Chat_HistoryEntity;
import com.branolor.woxiao.entity.HomeWorkEntity;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.entity.Notice_ExtensionEntity;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.NetworkEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.event.SocketEvent;
import com.branolor.woxiao.net.SocketClient;
import com.branolor.woxiao.protocol.Change_Password;
import com.branolor.woxiao.protocol.Change_Password_Resp;
import com.branolor.woxiao.protocol.Connect;
import com.branolor.woxiao.protocol.Connect_Resp;
import com.branolor.woxiao.protocol.Exit;
import com.branolor.woxiao.protocol.Exit_Resp;
import com.branolor.woxiao.protocol.HomeWork;
import com.branolor.woxiao.protocol.IM_Deliver;
import com.branolor.woxiao.protocol.IM_Submit;
import com.branolor.woxiao.protocol.Login;
import com.branolor.woxiao.protocol.Login_Resp;
import com.branolor.woxiao.protocol.Message_Readed;
import com.branolor.woxiao.protocol.MsgFMTdeclare;
import com.branolor.woxiao.protocol.Notice;
import com.branolor.woxiao.protocol.PacketHead;
import com.branolor.woxiao.protocol.Push_Token;
import com.branolor.woxiao.protocol.Push_Token_Resp;
import com.branolor.woxiao.protocol.Sequence;
import com.branolor.woxiao.protocol.TerminalReadied;
import com.branolor.woxiao.util.ActivityManagerUtils;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.ExtendInfoUtils;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.NetworkUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.Notifier;

import java.util.Date;

public class MyServerHandler implements SocketClient.SocketClientListener {

    private final String TAG = "MyServerHandler";

    public Context ctx;
    public SocketClient socketClient;
    /**
     * Decodes connect, login, exit, homework, notice and IM packets passed on from
     * onSocketClientMessageRecv and reports their results to the UI.
     */
    public ProtocolHandler protocolHandler;  //socket 收到的数据经过这里解析后发送到各个Activity
    public MyApp myApp;

    private AlarmManager alarmManager;
    private Thread mThread;

    /**
     * Last network type seen, starting at -1 so the first broadcast always counts as a change.
     * connectToServer also refreshes it.
     */
    public int networkType = -1;
    /**
     * Process-wide instance created lazily by getInstance. Only the first caller's context is
     * kept.
     */
    public static MyServerHandler self;
    /**
     * Zero-length array used only as a monitor object around reconnects in
     * onSocketClientDisconnect.
     */
    public static byte[] threadLock = new byte[0];

    /**
     * True while the user wants a live connection. When false, the receiver and
     * onSocketClientDisconnect stop reconnecting and send_Ative_Test sends no heartbeats.
     */
    public boolean onUse = false;

    /**
     * Reacts only when the connectivity type differs from the cached networkType, so repeated
     * broadcasts for the same type do nothing.
     */
    private BroadcastReceiver netChangeBroadcastReceicer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().toString().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtil.d("BroadcastReceiver", "网络变化" + NetworkUtil.getNetWorkType(context));

                LogUtil.e("NetWorkType", "a:" + NetworkUtil.getNetWorkType(context));
                LogUtil.e("NetWorkType", "b:" + networkType);

                if (NetworkUtil.getNetWorkType(context) == networkType) {
                    /** 网络类型未变化  Do Nothing **/
                } else {
                    networkType = NetworkUtil.getNetWorkType(context);
                    /** 网络类型变化 Do Something  **/
                    if (NetworkUtil.getNetWorkType(context) == 0 || !onUse) {
                        socketClient.socket = null;
                        socketClient.isOnLine = false;
                        socketClient.isAuth = false;
                        //通知当前界面网络已断开
                        onEventBusHelper(new NetworkEvent(NetworkEvent.NOTNETWORK));
                    } else {

                        LogUtil.e("BroadcastReceiver", "reconnect......");

                        // With a live socket object the old socket is closed. Only when there is
                        // none does this start a fresh connection through connectToServer.
                        if (socketClient.socket != null) {
                            LogUtil.e("BroadcastReceiver", "socket!=null");
                            socketClient.socketClose();
                        } else {
                            LogUtil.e("BroadcastReceiver", "socket==null");
                            connectToServer();
                        }
                    }
                }
            }
        }
    };

    public MyServerHandler(Context context) {

        ctx = context;

        // Host and port come from the woxiao.server.host and woxiao.server.port system properties,
        // with the literal values as defaults.
        socketClient = new SocketClient(System.getProperty("woxiao.server.host", "203.0.113.10"),
                Integer.getInteger("woxiao.server.port", 9000), this);

        // 注册网络监听
        try {
            // A failed registration is only printed, so the handler still works but gets no
            // connectivity updates.
            context.registerReceiver(netChangeBroadcastReceicer,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        protocolHandler = new ProtocolHandler(context);

        myApp = MyApp.getInstance();
    }

    /**
     * 每隔五分钟唤醒 CPU 开启心跳包
     */
    public void setAlarm() {

        // Action, target class and request code 0 must match clearAlarm exactly, because
        // AlarmManager.cancel matches PendingIntents by intent equality.
        Intent intent = new Intent(ctx, MyBroadcastReceiver.class);
        intent.setAction("com.valvilia.xueyou.alarm");
        PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        long firstime = SystemClock.elapsedRealtime();
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Fires at once and then every 300000 ms (5 minutes), waking the device each time. The
        // heartbeat logic in send_Ative_Test counts its misses in these 5-minute steps.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 5 * 60 * 1000, pintent);
    }
    /**
     * Rebuilds a PendingIntent equal to the one in setAlarm so the repeating heartbeat alarm is
     * removed.
     */
    public void clearAlarm() {

        Intent intent = new Intent(ctx, MyBroadcastReceiver.class);
        intent.setAction("com.valvilia.xueyou.alarm");
        PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, 0);

        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pintent);
    }

    public SocketClient getSocketClient() {
        return socketClient;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static MyServerHandler getInstance(Context context) {
        if (self == null) {
            synchronized (MyServerHandler.class) {
                if (self == null) {
                    self = new MyServerHandler(context);
                }
            }
        }
        return self;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ctx.unregisterReceiver(netChangeBroadcastReceicer);
    }


    /**
     * Routes an event by which screen is in front. On the login page every event goes to the UI
     * bus. On the main screen, socket state changes and login replies go to the service bus, while
     * other server results and network events go to the UI bus. Anywhere else, homework, notice,
     * custom-notice and chat events also raise a status-bar notification, and every event is
     * posted to both buses.
     */
    public void onEventBusHelper(MyServerEvent myServerEvent) {

        switch (ActivityManagerUtils.getActivityStatus(ctx)) {
            case ACTIVITY_LOGIN:  // 登陆页
                myApp.getUiEventBus().post(myServerEvent);
                break;
            case ACTIVITY_MAIN:
                if (myServerEvent instanceof SocketEvent) { //当socket连接状态改变时都会发送这个消息;
                    myApp.getServiceEventBus().post(myServerEvent);
                } else if (myServerEvent instanceof ServerEvent) { //socket连接后服务器返回的具体结果
                    switch (myServerEvent.getWhat()) {
                        case ServerEvent.SERVER_CONNECT: //登陆回应
                            myApp.getServiceEventBus().post(myServerEvent);
                            break;
                        case ServerEvent.SERVER_HOMEWORK: //收到作业
                            ToolUtils.getMsgRingtone(ctx);
                            myApp.getUiEventBus().post(myServerEvent);
                            break;
                        case ServerEvent.SERVER_NOTICE: //收到通知
                            ToolUtils.getMsgRingtone(ctx);
                            myApp.getUiEventBus().post(myServerEvent);
                            break;
                        case ServerEvent.SERVER_CUSTOM_NOTICE:
                            ToolUtils.getMsgRingtone(ctx);
                            myApp.getUiEventBus().post(myServerEvent);
                            break;
                        case ServerEvent.SERVER_CHAT: //收到聊天消息
                            ServerEvent event = ((ServerEvent) myServerEvent);
                            Chat_HistoryEntity chat_historyEntity = (Chat_HistoryEntity) event.getObj();
                            // In a chat screen, a message for the open conversation (same target
                            // type and target id) only plays the ringtone. A message for another
                            // conversation raises a notification instead. Outside a chat screen, a
                            // chat message only rings.
                            if (ActivityManagerUtils.isChatActivity(ctx)) {
                                if (chat_historyEntity.getTargetType() == myApp.getCurrent_Chat_TargetType()
                                        && chat_historyEntity.getTarget_User_ID() == myApp.getCurrent_Chat_TargetID()) {
                                    ToolUtils.getMsgRingtone(ctx);
                                } else {
                                    setNotification(event);
                                }
                            } else {
                                ToolUtils.getMsgRingtone(ctx);
                            }
                            myApp.getUiEventBus().post(myServerEvent);
                            break;
                        default://其它通知
                            myApp.getUiEventBus().post(myServerEvent);
                            break;
                    }
                } else if (myServerEvent instanceof NetworkEvent) {
                    myApp.getUiEventBus().post(myServerEvent);
                }
                break;
            default:
                if (myServerEvent instanceof ServerEvent) {
                    ServerEvent serverEvent = (ServerEvent) myServerEvent;
                    if (serverEvent.getWhat() == ServerEvent.SERVER_HOMEWORK || serverEvent.getWhat() == ServerEvent.SERVER_NOTICE
                            || serverEvent.getWhat() == ServerEvent.SERVER_CHAT || serverEvent.getWhat() == ServerEvent.SERVER_CUSTOM_NOTICE) {
                        setNotification(serverEvent);
                    }
                }
                myApp.getUiEventBus().post(myServerEvent);
                myApp.getServiceEventBus().post(myServerEvent);
                break;
        }
    }

    /**
     * Builds the title and text for one of four message kinds. Any other kind keeps an empty title
     * and content and the fixed id 2321.
     */
    private void setNotification(ServerEvent event) { //设置通知栏的消息提示
        String title = "";
        String content = "";
        int notificationId = 2321;
        switch (event.getWhat()) { //消息分了四种
            case ServerEvent.SERVER_HOMEWORK: //homework
                HomeWorkEntity homeWorkEntity = (HomeWorkEntity) event.getObj();
                title = WoXiaoDbHelper.getInstance(ctx).getCourse(homeWorkEntity.getCourseID()).getCourseName();
                content = homeWorkEntity.getContent();
                // The long message id is cast to int, so each message gets its own notification
                // slot. A later notification with the same id replaces the earlier one.
                notificationId = (int) homeWorkEntity.getMsg_ID();
                break;
            case ServerEvent.SERVER_NOTICE:  //notice
                NoticeEntity notice = (NoticeEntity) event.getObj();
                title = "通知";
                content = notice.getContent();
                notificationId = (int) notice.getMsg_ID();
                break;
            case ServerEvent.SERVER_CUSTOM_NOTICE:
                Notice n = (Notice) event.getObj();
                // The custom notice title is the type name parsed from the notice's JSON extension
                // field.
                title = new Gson().fromJson(n.getExtension(), Notice_ExtensionEntity.class).getTypeName();
                content = n.getMSG();
                notificationId = (int) n.getMSG_ID();
                break;
            case ServerEvent.SERVER_CHAT:
                Chat_HistoryEntity eventObj = (Chat_HistoryEntity) event.getObj();
                // Target type 0 takes the family member's name and 1 takes the teacher's name. Any
                // other type leaves the title empty.
                if (eventObj.getTargetType() == 0) {
                    title = WoXiaoDbHelper.getInstance(ctx).getFamilyUserName(eventObj.getOwn_User_ID(), eventObj.getTarget_User_ID());
                } else if (eventObj.getTargetType() == 1) {
                    title = WoXiaoDbHelper.getInstance(ctx).getTeacherName(eventObj.getOwn_User_ID(), eventObj.getTarget_User_ID());
                }
                // Type 0 shows the text itself, 1 shows an image placeholder and 2 a voice
                // placeholder. Other types show empty content.
                if (eventObj.getMSG_Type() == 0) {
                    content = eventObj.getMSG();
                } else if (eventObj.getMSG_Type() == 1) {
                    content = "[图片]";
                } else if (eventObj.getMSG_Type() == 2) {
                    content = "[语音]";
                }
                notificationId = (int) eventObj.getMsg_ID();
                break;
        }

        // Content goes through the emoji converter before it is shown, so face codes in the text
        // become expressions.
        Notifier.setmNotificationManager(ctx, notificationId, title, FaceConversionUtil.getInstace().getExpressionString(ctx, content));
    }

    /**
     * 连接服务器
     */
    public void connectToServer() {

        // Refreshes the cached network type so the connectivity receiver compares new broadcasts
        // against the current network.
        networkType = NetworkUtil.getNetWorkType(ctx);

        if (!socketClient.isOnLine) {

            // After this check mThread is never null, so the block below always creates and starts
            // a new thread running socketClient whenever the client is offline.
            if (mThread == null)
                mThread = new Thread(socketClient);

            try {
                // Waits half a second before starting the thread. An interrupt only prints the
                // stack trace and the start goes ahead.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LogUtil.e("ConnectToServer", "mThread:" + (mThread == null ? "null" : "not null"));
            LogUtil.e("ConnectToServer", "mThread isAlive:" + (mThread == null ? "null" : "" + mThread.isAlive()));

            if (mThread != null) {
                mThread = new Thread(socketClient);
                mThread.start();
            }
        } else { // 超过 5分钟无消息判定为链接超时
            // When already online, the connection counts as stale if the last received packet is
            // too old. The time of that packet is stored by onSocketClientMessageRecv. An empty
            // value, meaning nothing received yet, skips the check.
            String time = myApp.getMySharedPreference().getLastMessageTime().trim();
            if (!"".equals(time)) {
                Date nowDate = DateUtils.getStringToDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                Date itemDate = DateUtils.getStringToDate(time, "yyyy-MM-dd HH:mm:ss");

                long elapsed = nowDate.getTime() - itemDate.getTime();

                // Integer division drops partial minutes. For example, 5 min 59 s gives 5 and
                // keeps the socket, while 6 min 0 s gives 6 and closes it.
                long minutes = elapsed / (60 * 1000);

                if (minutes > 5) {
                    //超时重连
                    LogUtil.d("MyServerHandler", "connectToServer timeout reconnect......");
                    socketClient.socketClose();
                }
            }

        }
    }


    /**
     * 手动断开连接服务器
     */
    public void closeConnectServer() {
        // Clearing onUse first means the disconnect that follows is treated as intended and not
        // retried. mThread is dropped so the next connectToServer builds a new thread.
        onUse = false;
        socketClient.Close();
        LogUtil.i(TAG, "服务器连接已断开");
        mThread = null;
    }

    /**
     * Counts reconnect attempts since the last successful connect. onSocketClientConnected resets
     * it, and so does giving up in onSocketClientDisconnect.
     */
    int reConnNum = 0;
    @Override
    public void onSocketClientException(String msg) { //连接发生异常 告诉UI 告诉用户:连接异常
        // Failures are reported to the UI only while the client is offline. Exceptions on an
        // online socket are not posted.
        if (!socketClient.isOnLine) {
            onEventBusHelper(new SocketEvent(SocketEvent.SOCKETEXCEPTION, msg)); //告诉ui界面 连接失败
        }
    }

    /**
     * Heartbeats sent without a reply. A reply with command 5 resets it to 0, and send_Ative_Test
     * closes the socket once it is above 2.
     */
    private int activeNum = 0;

    //socket连接成功
    @Override
    public void onSocketClientConnected() {
        LogUtil.i(TAG, "socket 连接成功");
        reConnNum = 0;
        onEventBusHelper(new SocketEvent(SocketEvent.SOCKETCONNECTED));
    }

    // socket非正常断开连接
    @Override
    public void onSocketClientDisconnect() {

        // Retries while the counter is 0 to 4, so up to five attempts follow in a row. The sixth
        // unexpected disconnect reaches the else branch, reports no network and resets the
        // counter.
        if (onUse && reConnNum <= 4 && !socketClient.isOnLine) {
            LogUtil.i(TAG, "socket 断开  重连");
            socketClient.isReConn = true; //非正常断开--就代表着需要重连
            // mThread is cleared under threadLock so connectToServer starts a fresh thread, and so
            // two disconnect callbacks cannot run that step at the same time.
            synchronized (threadLock) {
                mThread = null;
                connectToServer();
            }
            // NETWORK_CONNECT is posted only on the second attempt, when the counter is 1, before
            // it is incremented.
            if (reConnNum == 1) {
                onEventBusHelper(new NetworkEvent(NetworkEvent.NETWORK_CONNECT));
            }
            reConnNum++;

            onEventBusHelper(new SocketEvent(SocketEvent.SOCKETDISCONNECT));
        } else {
            onEventBusHelper(new NetworkEvent(NetworkEvent.NOTNETWORK));
            socketClient.socket = null;
            reConnNum = 0;
        }
    }

    //Socket 接收到消息 转发到业务层
    @Override
    public void onSocketClientMessageRecv(byte[] data) {

        // The header is parsed only to read the command id. The full byte array is then passed to
        // the matching packet class.
        PacketHead head = new PacketHead(data);

        LogUtil.e(TAG, "onSocketClientMessageRecv commandid:" + head.getCommandID());

        // Every packet, including heartbeat replies, updates the stored last-message time that
        // connectToServer uses for its staleness check.
        myApp.getMySharedPreference().setLastMessageTime(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));

        // Command ids not listed are ignored after the timestamp update.
        switch (head.getCommandID()) {
            case 4:
                protocolHandler.connect_Resp(new Connect_Resp(data));
                break;
            case 2:
                protocolHandler.login_Resp(new Login_Resp(data));
                break;
            case 12:
                protocolHandler.login_Exit_Resp(new Exit_Resp(data));
                break;
            case 17:
                protocolHandler.homework_MessageHandler(new HomeWork(data));
                break;
            case 19:
                protocolHandler.notice_MessageHandler(new Notice(data));
                break;
            case 15:
                protocolHandler.im_Deliver_Resp(new IM_Deliver(data));
                break;
            case 5:
                LogUtil.d(TAG, "心跳包回应....");
                activeNum = 0;
                break;
            case 30: //上传PushTOKEN 回应
                Push_Token_Resp push_token_resp = new Push_Token_Resp(data);
                // Status 1 with no retry pending resends the push token once and sets the count to
                // 1. The next reply of any kind resets it to 0, so at most one resend happens per
                // failure.
                if (push_token_resp.getStatus() == 1 && sendPushTokenCount <= 0) {
                    sendPushTokenCount = 1;
                    send_Push_Token(myApp.getMySharedPreference().getLoginName().trim());
                } else {
                    sendPushTokenCount = 0;
                }
                break;
            case 22: //修改密码回应
                onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CHANGE_PASSWORD, new Change_Password_Resp(data)));
                break;
            // Command 66 starts TaskService and passes it the stored user id.
            case 66: //启动 TaskService
                Intent intent = new Intent(ctx, TaskService.class);
                intent.putExtra("userId", MyApp.getInstance().getMySharedPreference().getUserID());
                ctx.startService(intent);
                break;
        }
    }

    private int sendPushTokenCount = 0;

    public void login(String name, String pwd) {
        // The trailing 0 and the extend info are passed straight to the Login packet, the same as
        // the Connect packet below.
        Login login = new Login(name, pwd, ToolUtils.getOSVersion(), ToolUtils.getAPPVersion(ctx), 0, ExtendInfoUtils.getInstance(ctx).getExtendInfo());
        socketClient.send(login.getBytes());
    }

    public void login_Connect(String sessionKey) {
        LogUtil.e(TAG, "Connect packet send ...");
        Connect connect = new Connect(sessionKey, ToolUtils.getOSVersion(), ToolUtils.getAPPVersion(ctx), 0, ExtendInfoUtils.getInstance(ctx).getExtendInfo());
        socketClient.send(connect.getBytes());
    }

    /**
     * Sends the exit packet first, then clears the stored session key and user id. Once the key is
     * empty, the next heartbeat call cancels the alarm.
     */
    public void login_Exit(String sessionKey) {
        Exit exit = new Exit(sessionKey);
        socketClient.send(exit.getBytes());
        //清除SessionKey; 清除UserId;断开 Socket 连接;通知界面
        myApp.getMySharedPreference().setSessionKey("");
        myApp.getMySharedPreference().setUserID(0);
        // Goes through the singleton, so this closes the shared connection and clears onUse, which
        // prevents any reconnect.
        getInstance(ctx.getApplicationContext()).closeConnectServer();
        onEventBusHelper(new ServerEvent(ServerEvent.SERVER_EXIT)); // 告诉Activity 发送了 退出登录的请求;
    }

    public void send_IM_Submit(int targetType, int targetId, String content) {
        LogUtil.e(TAG, "" + targetType + targetId + " is msg:" + content);
        // Sends with the session key, UTF-8 format and a timestamp in yyyyMMdd HH:mm:ss form. The
        // leading 0 and the trailing empty string are passed through unchanged.
        IM_Submit im_submit = new IM_Submit(0, targetType, myApp.getMySharedPreference().getSessionKey(), targetId, MsgFMTdeclare.MessageFormate.UTF8, content, DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), "");
        socketClient.send(im_submit.getBytes());
    }

    /**
     * 发送心跳包 发送超过3次 就断开连接,然后再重新连接;
     */
    public void send_Ative_Test() {
        LogUtil.i(TAG, "send_Ative_Test");
        // The checks run in order: an empty session key means logged out, so the alarm is
        // cancelled. With the 5-minute alarm, three unanswered pings lead to a socket close at the
        // fourth alarm, 15 minutes after the first ping.
        if ("".equals(myApp.getMySharedPreference().getSessionKey().trim())) {
            //登出了 关闭心跳包
            clearAlarm();
        } else if (activeNum > 2) {
            activeNum = 0;
            socketClient.socketClose(); // 关闭SOCKET 进行重连;
        } else if (onUse && socketClient.isOnLine) {
            // The heartbeat is a bare header with command 0x05, the same id whose reply resets
            // activeNum.
            PacketHead headPack = new PacketHead(0, 0x05, 1);
            socketClient.send(headPack.getBytes());
            LogUtil.i(TAG, "send");
            activeNum++;
        } else if ((onUse && !socketClient.isOnLine)) {
            LogUtil.d("MyServerHandler", "send_Ative_Test reconnect......");
            activeNum = 0;
            socketClient.socketClose();
        } else {
            LogUtil.i(TAG, "nothing");
        }
    }

    /**
     * 发送终端就绪
     */
    public void send_TerminalReadied() {
        // Tells the server the terminal is ready, using the stored session key.
        TerminalReadied terminalReadied = new TerminalReadied(myApp.getMySharedPreference().getSessionKey());
        socketClient.send(terminalReadied.getBytes());
    }

    /**
     * 发送设备号
     */
    public void send_Push_Token(String loginName) {
        // The login name is trimmed here as well as by the caller in the push token retry. The 0
        // is passed straight to the packet.
        Push_Token push_token = new Push_Token(myApp.getMySharedPreference().getSessionKey(), loginName.trim(), 0);
        socketClient.send(push_token.getBytes());
    }

    /**
     * 修改登录密码
     */
    public void send_Change_Password(String oldPassword, String newPassword) {
        Change_Password change_password = new Change_Password(myApp.getMySharedPreference().getSessionKey(), oldPassword, newPassword);
        socketClient.send(change_password.getBytes());
    }

    /**
     * 消息阅读回执
     * 消息ID 和消息类型(作业 和通知)
     */
    public void send_Message_Readed(long msgId, int type) {

        // Each receipt takes a new value from Sequence.getOne() along with the message id and its
        // type.
        Message_Readed message_readed = new Message_Readed(msgId, type, Sequence.getOne());
        socketClient.send(message_readed.getBytes());
    }
}
