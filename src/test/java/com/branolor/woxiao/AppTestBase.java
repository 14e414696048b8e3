package com.branolor.woxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.branolor.woxiao.db.DBHelper;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.ui.LoginActivity;
import com.branolor.woxiao.ui.MainActivity;
import com.branolor.woxiao.ui.MyChilds;
import com.branolor.woxiao.util.ExtendInfoUtils;
import com.branolor.woxiao.util.TTSUtil;
import com.branolor.woxiao.util.WakeLockManager;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao.view.LoadingDialog;
import com.branolor.woxiao.view.Notifier;
import com.branolor.woxiao.ypay.wxpay.WXPay;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import schoolserver.SchoolServer;

/**
 * Plays the phone for the app under Robolectric: the school's servers on loopback with the app pointed at
 * them, services started the way Android starts them, screens opened where the app starts them, and the
 * main looper run while the socket and HTTP threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer school;
    protected MyApp app;
    /** Each URL the app's HTTP client was asked for, as the app wrote it. */
    protected final List<String> requested = new CopyOnWriteArrayList<>();
    /** The app's HTTP client, routed to the school. */
    protected OkHttpClient http;
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Singletons are cleared first so nothing from an earlier test carries over. Picasso's is
     * cleared too, because setSingletonInstance below throws if one is already set.
     */
    @Before
    public void startSchool() throws Exception {
        resetSingletons();
        setStatic(Picasso.class, "singleton", null);

        // A phone with its SD card in, on Wi-Fi, whose user allowed what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO);
        // Mounted storage and a connected Wi-Fi network make the app's storage and connectivity
        // checks pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The school is started and the app pointed at it before any screen or service runs, so
        // the first connection goes to loopback.
        school = new SchoolServer().start();
        school.pointAppHere();
        app = (MyApp) RuntimeEnvironment.getApplication();

        // The app's .example hosts are the school's HTTP server here: same path, query and Host header.
        final int port = school.httpPort();
        // Reads the manager singleton's private client by reflection. These field names must match
        // OkHttpClientManager.
        OkHttpClient client = http = (OkHttpClient) field(OkHttpClientManager.class, "mOkHttpClient")
                .get(field(OkHttpClientManager.class, "mInstance").get(null));
        // The manager instance is static and can outlive a test. Clearing first leaves exactly one
        // rewriting interceptor on the client.
        client.interceptors().clear();
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.httpUrl();
                // Recorded before the rewrite, so requested holds the app's own URLs, not loopback
                // ones.
                requested.add(url.toString());
                return chain.proceed(request.newBuilder()
                        .url(url.newBuilder().scheme("http").host("127.0.0.1").port(port).build())
                        .header("Host", url.host()).build());
            }
        });
        // Picasso downloads through the same client, so images are routed and recorded too.
        Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new OkHttpDownloader(client)).build());
    }

    @After
    public void stopSchool() throws Exception {
        // Only screens not yet destroyed go through pause, stop and destroy.
        for (ActivityController<?> controller : screens) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // self is null when nothing created the handler in this test.
        if (MyServerHandler.self != null) {
            MyServerHandler.self.closeConnectServer();
        }
        school.stop();
        resetSingletons();
    }

    /** The app's singletons outlive a Robolectric test (and, here, a restart); a new process starts without them. */
    private static void resetSingletons() throws Exception {
        // Each name must match a static field in the app. A renamed field makes every test fail in
        // setup with NoSuchFieldException.
        setStatic(MyServerHandler.class, "self", null);
        setStatic(WoXiaoDbHelper.class, "instance", null);
        setStatic(DBHelper.class, "instance", null);
        setStatic(LoadingDialog.class, "mDialog", null);
        setStatic(Notifier.class, "mNotificationManager", null);
        setStatic(WakeLockManager.class, "instance", null);
        setStatic(ExtendInfoUtils.class, "instance", null);
        setStatic(TTSUtil.class, "instance", null);
        setStatic(WXPay.class, "self", null);
        setStatic(MyChilds.class, "studs", null);
    }

    /** The app's process ends and starts again: its socket, singletons and screens go, its stored data stays. */
    protected void restartApp() throws Exception {
        // The socket is closed before the singletons are dropped, because self no longer reaches
        // it afterwards.
        if (MyServerHandler.self != null) {
            MyServerHandler.self.closeConnectServer();
        }
        resetSingletons();
        // Forgetting the controllers makes runStartedServices create fresh services after the
        // restart.
        services.clear();
        for (ActivityController<?> controller : screens) {
            controller.get().finish();
        }
        // Every screen is finished and destroyed, and the loop below drains queued starts so that
        // no intent from the old process gets opened.
        destroyFinishedScreens();
        while (nextStarted() != null) {
        }
        // onCreate runs again on the same application object. Preferences and database files are
        // kept.
        app.onCreate();
    }

    /** Runs what the main looper has queued. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts such as the splash's). */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and the services the app started until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The wait is capped at 30 seconds. Each pass runs the looper and the started services,
        // then sleeps 20 ms so the socket and HTTP threads can progress.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            runStartedServices();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Opens a screen; it is destroyed, as Android would, once it finishes or its task is cleared. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // With CLEAR_TASK every open screen is finished first, as the system does when it clears
        // the task.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<?> controller : screens) {
                controller.get().finish();
            }
        }
        destroyFinishedScreens();
        // setup drives the screen through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    private void destroyFinishedScreens() {
        for (ActivityController<?> controller : screens) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The intent of the next screen the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the next screen the app started (once, if it was started twice in a row); fails when it started none. */
    protected Activity openNext() throws Exception {
        Intent intent = nextStarted();
        if (intent == null) {
            fail("no screen was started");
        }
        // Skips further starts of the same component, so a screen started twice in a row opens
        // once, with the last of those intents. A different component ends the skip.
        for (Intent again; (again = shadowOf(app).peekNextStartedActivity()) != null
                && intent.getComponent().equals(again.getComponent()); intent = nextStarted()) {
        }
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Starts the app as the launcher does (the splash makes the app's folders, then the login screen opens), on
     * a phone whose user accepted the user agreement before, and logs in there; see
     * {@link #logIn(LoginActivity, String, String)}.
     */
    protected MainActivity logIn(String mobile, String password) throws Exception {
        // With the agreement already accepted, the splash goes straight on to the login screen.
        app.getMySharedPreference().setUserAgreement(true);
        open(WelcomeActivity.class);
        // Advances the looper clock past the splash's delayed start of the login screen.
        idleFor(1700);
        return logIn((LoginActivity) openNext(), mobile, password);
    }

    /**
     * Logs in on the login screen as a user would (types the mobile number and password, taps 登录), opens
     * the main screen the app starts, and waits for the first login's data (the teachers) to be stored.
     */
    protected MainActivity logIn(LoginActivity login, String mobile, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously. The wait ends when any screen start is queued, and the
        // assert checks that it is the main screen.
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        MainActivity main = (MainActivity) openNext();
        final int userId = app.getMySharedPreference().getUserID();
        // The user id is read only after login has stored it in preferences.
        waitFor("the teachers", () -> !WoXiaoDbHelper.getInstance(app).getContacts_TeacherList(userId).isEmpty());
        return main;
    }

    /** Creates (once) and starts each service the app asked Android to start. */
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // One controller per service class. A repeated start reuses it and only delivers
            // another startCommand, as Android does for a running service.
            ServiceController<?> controller = services.get(component.getClassName());
            if (controller == null) {
                controller = Robolectric.buildService(
                        Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                services.put(component.getClassName(), controller);
            }
            // Always flags 0 and startId 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /** A tap held for a long press, or a double tap. */
    protected void touch(View view, boolean twice) {
        // Down and up share downTime t. A long press advances the looper by the long-press timeout
        // plus 100 ms before the up. A double tap sends a second down 150 ms after the first, with
        // its up 50 ms later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (!twice) {
            idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        if (twice) {
            view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        }
    }

    /** The text that a TextView (or an EditText) shows. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A photo, as a camera or the school would make one. */
    protected static byte[] jpeg(int width, int height) throws IOException {
        return picture(width, height, "jpg");
    }

    /** A small picture of the kind a notice or an article carries. */
    protected static byte[] png() throws IOException {
        return picture(40, 40, "png");
    }

    private static byte[] picture(int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A single blue pixel at the centre, on an otherwise black image.
        image.setRGB(width / 2, height / 2, 0x3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** The width of the picture a view shows, or -1 when it shows none. */
    protected static int width(Drawable drawable) {
        // Also returns -1 for a null drawable, since instanceof is false for null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // This allows reading private fields. setStatic still throws IllegalAccessException on a
        // static final field.
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }
}
