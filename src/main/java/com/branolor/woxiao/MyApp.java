/*
 * Sets up process-wide state when the application starts: three separate event buses, the
 * preference wrapper, push channel registration, analytics, and loading of emoji text. A static
 * instance assigned in onCreate lets other code reach all of this through getInstance; it is null
 * until onCreate has run. bindAliyunPushAccount ties push delivery to a user id and also registers
 * the MiPushRegister and HuaWeiRegister channels and crash reporting. unbindAliyunPushAccount
 * undoes the account binding and the MiPush registration. The current chat target fields are plain
 * mutable state that other code reads and writes.
 */
package com.branolor.woxiao;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.tencent.bugly.crashreport.CrashReport;
import com.branolor.woxiao.emoji.FaceConversionUtil;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;

import de.greenrobot.event.EventBus;

public class MyApp extends Application {
    private static final String TAG = "AliyunApp";
    /**
     * Static so that code without a Context can reach the application; it stays null until
     * onCreate.
     */
    private static MyApp instance;
    /**
     * The three buses are independent, so an event posted on one is delivered only to subscribers
     * of that same bus.
     */
    public EventBus uiEventBus;
    public EventBus serviceEventBus;
    public EventBus httpEventBus;

    public MySharedPreference mySharedPreference;

    /**
     * Both start at 0 and change only through the setters below.
     */
    public int current_Chat_TargetType = 0;
    public int current_Chat_TargetID = 0;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisation calls below, so any of them that go through
        // getInstance get this object rather than null.
        instance = this;
        uiEventBus = new EventBus();
        serviceEventBus = new EventBus();
        httpEventBus = new EventBus();
        mySharedPreference = new MySharedPreference(this);
        initCloudChannel(this);
        initManService();
        FaceConversionUtil.getInstace().getFileText(this);
    }

    private void initManService() {
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().init(this, getApplicationContext());
        manService.getMANAnalytics().setAppVersion(ToolUtils.getAPPVersionName(this));
    }

    private void initCloudChannel(final Context applicationContext) {
        // The factory is initialised before the push service is fetched from it.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setLogLevel(2);
        // The outcome arrives in the callback and is only logged, so a failed registration does
        // not stop startup.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        BasicCustomPushNotification notification = new BasicCustomPushNotification();
        notification.setBuildWhenAppInForeground(false);
        // Registers a notification style under id 1 that is not built while the app is in the
        // foreground.
        CustomNotificationBuilder.getInstance().setCustomNotification(1, notification);
    }


    public void bindAliyunPushAccount(String strUserID) {


        PushServiceFactory.getCloudPushService().bindAccount(strUserID, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(TAG, "init bindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.e(TAG, "init bindAccount failerr:" + errorCode + " - message:" + errorMessage);
            }
        });

        // These registrations and crash reporting run on every bind call, not at startup, so they
        // only take effect once a user account is bound.
        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    public void unbindAliyunPushAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(TAG, "init unbindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.e(TAG, "init unbindAccount failerr:" + errorCode + " - message:" + errorMessage);
            }
        });
        // Only the MiPush registration is undone here; the HuaWei registration and crash reporting
        // stay as they are.
        MiPushRegister.unregister(this);
    }

    public EventBus getServiceEventBus() {
        return serviceEventBus;
    }

    public EventBus getUiEventBus() {
        return uiEventBus;
    }

    public EventBus getHttpEventBus() {
        return httpEventBus;
    }

    public MySharedPreference getMySharedPreference() {
        return mySharedPreference;
    }

    public int getCurrent_Chat_TargetType() {
        return current_Chat_TargetType;
    }

    public void setCurrent_Chat_TargetType(int current_Chat_TargetType) {
        this.current_Chat_TargetType = current_Chat_TargetType;
    }

    public int getCurrent_Chat_TargetID() {
        return current_Chat_TargetID;
    }

    public void setCurrent_Chat_TargetID(int current_Chat_TargetID) {
        this.current_Chat_TargetID = current_Chat_TargetID;
    }
}
