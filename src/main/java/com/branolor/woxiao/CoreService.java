/*
 * Background service that keeps the app connected. When a saved session key exists, onStartCommand
 * connects on a worker thread, reauthenticates with that key and sets an alarm. It listens on the
 * service event bus: after each socket-connected event it resends the stored key, and when a
 * connect reply carries a nonzero status it posts an exit event to the UI bus. Registration on the
 * bus happens in onCreate and is undone in onDestroy.
 */
package com.branolor.woxiao;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.event.SocketEvent;
import com.branolor.woxiao.module.MyServerHandler;

/**
 * 后台服务：保持与服务器的连接
 * 有登录信息时连接服务器，连接成功后用保存的 SessionKey 重新认证
 */
public class CoreService extends Service {

    private MyApp myApp;
    private MyServerHandler myServerHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = MyApp.getInstance();
        myServerHandler = MyServerHandler.getInstance(getApplicationContext());
        myApp.getServiceEventBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A blank or whitespace-only key means there is no stored login, so nothing is started and
        // the service only stays sticky.
        final String sessionKey = myApp.getMySharedPreference().getSessionKey().trim();
        if (!"".equals(sessionKey)) {
            myServerHandler.onUse = true;
            // The connect runs on a new thread so onStartCommand returns without waiting for the
            // network; setAlarm below runs at once, not after the connection is made.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Connection attempts are serialized on the handler's shared lock; the online
                    // and auth check that follows runs outside the lock, after connectToServer
                    // returns.
                    synchronized (MyServerHandler.threadLock) {
                        myServerHandler.connectToServer();
                    }
                    // 界面已连上服务器但还未认证
                    if (myServerHandler.socketClient.isOnLine && !myServerHandler.socketClient.isAuth) {
                        myServerHandler.login_Connect(sessionKey);
                    }
                }
            }).start();
            myServerHandler.setAlarm();
        }
        // START_STICKY asks the system to recreate the service after it is killed; on restart the
        // key is read again from preferences, not from the intent.
        return START_STICKY;
    }

    public void onEvent(MyServerEvent event) {
        // The key is read fresh on each connect event, so once the stored key is cleared no
        // automatic reauthentication happens. A SERVER_CONNECT reply whose object is a nonzero
        // Integer counts as a rejection; zero is ignored here.
        if (event instanceof SocketEvent && event.getWhat() == SocketEvent.SOCKETCONNECTED) {
            // 连接成功：用保存的 SessionKey 认证（登录页自己发送登录包）
            String sessionKey = myApp.getMySharedPreference().getSessionKey().trim();
            if (!"".equals(sessionKey)) {
                myServerHandler.login_Connect(sessionKey);
            }
        } else if (event instanceof ServerEvent && event.getWhat() == ServerEvent.SERVER_CONNECT
                && (Integer) ((ServerEvent) event).getObj() != 0) {
            // 认证被拒绝：通知界面退出登录
            myApp.getUiEventBus().post(new ServerEvent(ServerEvent.SERVER_EXIT));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed service.
        myApp.getServiceEventBus().unregister(this);
        super.onDestroy();
    }
}
