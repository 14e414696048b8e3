/*
 * Posts chat notifications through static methods that share a running counter and the last
 * NotificationManager used. setMessageNotification always posts a custom-layout notification under
 * one fixed id, so each call replaces the previous one and shows the updated count.
 * setmNotificationManager posts under the caller's id, with a Builder on Jelly Bean or later and a
 * RemoteViews layout otherwise, then sets the launcher badge from the database's unread count for
 * the current user. clear resets the counter and cancels notifications only if an earlier post
 * stored the manager.
 */
package com.branolor.woxiao.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.widget.RemoteViews;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.ui.MainActivity;
import com.branolor.woxiao.util.DateUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 类描述：自定义获取通知
 */
public class Notifier {

    /**
     * Incremented by setMessageNotification and by the pre-Jelly Bean branch of
     * setmNotificationManager, not by the Builder branch; clear resets it to 0.
     */
    public static int notifyNum = 0;
    public static NotificationManager mNotificationManager = null;

    public Notifier() {
    }

    /**
     * 设置消息通知
     *
     */
    public static void setMessageNotification(Context mContext) {

        Notification notification = new Notification(R.mipmap.notify_ico,
                mContext.getResources().getText(R.string.app_name),
                System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.view_notify);
        // Example: the second call since clear produces the title "您有2条新信息".
        notifyNum = notifyNum + 1;
        remoteViews.setTextViewText(R.id.notify_view_txttitle, "您有" + notifyNum+ "条新信息");
        remoteViews.setTextViewText(R.id.notify_view_txtsdate,
                DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm"));
        notification.contentView = remoteViews;
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction("NOTIFICCATION");
        // Request code 0 with an equal intent gives the same PendingIntent each time, and
        // FLAG_UPDATE_CURRENT refreshes it instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes every call replace the single earlier notification.
        mNotificationManager.notify(2321, notification);
    }


    /**
     * 设置消息通知
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setmNotificationManager(Context mContext,int notifyId, String title, SpannableString info) {
        // The RequiresApi annotation expects Lollipop or later, so the Builder branch is the
        // normal one; the else branch applies only below Jelly Bean.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            Intent mainIntent=new Intent(mContext, MainActivity.class);
            mainIntent.setAction("NOTIFICCATION");
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // DEFAULT_ALL turns on default sound, vibration and lights.
            Notification notification = new Notification.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(info)
                    .setSmallIcon(R.mipmap.notify_ico)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.applogo))
                    .setContentIntent(pIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
                   mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                   // Reusing a notifyId replaces that notification, while different ids stack
                   // separately.
                   mNotificationManager.notify(notifyId, notification);

        }else{
            Notification notification = new Notification(R.mipmap.notify_ico,
                    mContext.getResources().getText(R.string.app_name),
                    System.currentTimeMillis());
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                    R.layout.view_notify2);
            notifyNum = notifyNum + 1;
            remoteViews.setTextViewText(R.id.notify_view_txttitle, title);
            remoteViews.setTextViewText(R.id.notify_view_txtsdate,
                    DateUtils.getDateToString(DateUtils.getNowDate(), "yyyy-MM-dd HH:mm"));
            // setTextViewText takes a CharSequence, so the spans in info are kept.
            remoteViews.setTextViewText(R.id.notify_view_content, info);
            notification.contentView = remoteViews;
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction("NOTIFICCATION");
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notifyId, notification);

        }

        //设置数字角标 ，未读数量
        int badgeCount=WoXiaoDbHelper.getInstance(mContext).getChat_ListNotifyNum( MyApp.getInstance().getMySharedPreference().getUserID());
        ShortcutBadger.applyCount(mContext, badgeCount);

    }


    public static void clear(){
        notifyNum=0;
        if(null!=mNotificationManager){
            // cancelAll removes every notification this app posted, whatever its id.
            mNotificationManager.cancelAll();

        }
    }




}
