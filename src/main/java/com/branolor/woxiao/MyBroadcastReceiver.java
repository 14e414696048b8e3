/*
 * Reacts to system broadcasts and a custom alarm action to keep the background CoreService running
 * and the server connection active. Each broadcast acquires a wake lock at the start of onReceive,
 * releases it at the end, and takes the shared MyServerHandler from the application context. On
 * boot it starts the service. On the alarm, the time since the last stored message decides between
 * send_Ative_Test and closing the socket. On unlock or package add or remove, it starts the
 * service if it is not running and then calls send_Ative_Test.
 */
package com.branolor.woxiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ServiceStatesManager;
import com.branolor.woxiao.util.WakeLockManager;

import java.util.Date;

public class MyBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;
    private MyServerHandler myServerHandler = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        WakeLockManager.getInstance(context).acquireWakeLock();
        myServerHandler = MyServerHandler.getInstance(context.getApplicationContext());

        if (intent != null) {
            LogUtil.e("MyBroadcastReceiver", intent.getAction().toString());
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                Intent service = new Intent(mContext, CoreService.class);
                mContext.startService(service);
                LogUtil.e("MyBroadcastReceiver", "Runing Service");
            } else if (intent.getAction().toString().equals("com.valvilia.xueyou.alarm")) {
                activtyService(context);
                // An empty value means no message time has been stored yet, so the handler calls
                // send_Ative_Test directly.
                String strLastTime = myServerHandler.myApp.getMySharedPreference().getLastMessageTime().trim();
                if ("".equals(strLastTime)) {
                    myServerHandler.send_Ative_Test();
                } else {
                    // The current time is formatted and parsed back, so both dates use the same
                    // format and second precision.
                    Date date = DateUtils.getStringToDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                    Date date1 = DateUtils.getStringToDate(strLastTime, "yyyy-MM-dd HH:mm:ss");
                    // Integer division truncates to whole minutes: a gap of 6 min 30 s gives 6 and
                    // closes the socket, while 5 min 59 s gives 5 and sends.
                    long minutes = (date.getTime() - date1.getTime()) / (60 * 1000);
                    if (minutes > 5) {
                        LogUtil.d("BroadcastReceiver","ALARMSERVICE reconnect......");
                        myServerHandler.socketClient.socketClose();
                    } else {
                        myServerHandler.send_Ative_Test();
                    }
                }
            } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                Log.e("定时器", "解锁");
                // The service is started only when it is not already running; send_Ative_Test is
                // called either way.
                if (!ServiceStatesManager.isServiceRunning(context))
                    activtyService(context);
                myServerHandler.send_Ative_Test();
            } else if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                if (!ServiceStatesManager.isServiceRunning(context))
                    activtyService(context);
                myServerHandler.send_Ative_Test();
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                if (!ServiceStatesManager.isServiceRunning(context))
                    activtyService(context);
                myServerHandler.send_Ative_Test();
            }



        }

        // Reached for a null intent too, so the lock taken at the top is released on that path as
        // well.
        WakeLockManager.getInstance(context).releaseWakeLock();
    }


    private void activtyService(Context context) {
        ServiceStatesManager.startService(context, CoreService.class);
    }


}
