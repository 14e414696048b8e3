/*
 * Stateless static helpers used across the app. They cover dp and pixel conversion, bitmap
 * scaling, rotation and JPEG saving, and file and avatar paths under directories the caller
 * supplies. They also handle clipboard, sound and vibration feedback, app version lookup,
 * class-name and password formatting, list and dialog setup, and a launcher shortcut. Each method
 * reads what it needs from the Context or the file system on every call. Some methods chain:
 * SaveImage delegates to SaveImageToJPEG, which creates the folder first, and
 * cropChatImageToBitmap works out a target size and then scales through zoomBitmap.
 */
package com.branolor.woxiao.util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 类描述：常用工具
 */
public class ToolUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5 rather than 4.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Same rounding in the other direction: 5px at density 1.5 is 3.33, plus 0.5 gives 3.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 将图片以 JPEG 格式保存到 dir/fileName，目录不存在则创建
     */
    public static void SaveImageToJPEG(Bitmap bitmap, String dir, String fileName, int quality) {
        // Creating the folder first lets the stream open inside a directory that did not exist
        // yet.
        createFolder(dir);
        try {
            // An IOException while opening, flushing or closing is only printed, so the caller is
            // not told whether the save succeeded.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            // Quality goes straight to Bitmap.compress, which accepts 0 to 100; SaveImage passes
            // 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片(JPEG，原质量)
     */
    public static void SaveImage(Bitmap bitmap, String dir, String fileName) {
        SaveImageToJPEG(bitmap, dir, fileName, 100);
    }

    /**
     * 生成聊天气泡里显示的缩略图：长边为屏宽的三分之一
     */
    public static Bitmap cropChatImageToBitmap(Context context, Bitmap bitmap) {
        // Scales so the longer side becomes one third of the screen width while keeping the aspect
        // ratio. For example, a 1080px screen gives size 360, and a 2000x1000 bitmap gets rate
        // 0.18 and becomes 360x180. Smaller images are scaled up the same way.
        int size = getScreenWidth(context) / 3;
        float rate = size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return zoomBitmap(bitmap, Math.round(bitmap.getWidth() * rate), Math.round(bitmap.getHeight() * rate));
    }

    /**
     * 缩放图片到指定宽高
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // The two axes are scaled independently, so the aspect ratio survives only if the caller
        // passes proportional sizes; the float casts avoid integer division.
        matrix.postScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Rotating about the origin works because createBitmap fits the output to the transformed
        // bounds, so turning a 400x300 image by 90 degrees yields 300x400.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 读取图片的旋转角度(EXIF)
     */
    public static int readPictureDegree(String path) {
        // degree stays 0 when the file cannot be read, because the IOException is only printed.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; normal, mirrored or transposed
            // orientations leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Uri 转为文件路径
     */
    public static String getRealPath(Uri uri, Context context) {
        // Content URIs are resolved by querying the DATA column through the ContentResolver; any
        // other scheme, such as file, returns the URI path directly.
        if ("content".equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // path stays null when the query gives no cursor or no rows; the cursor is closed
            // whether or not a row was found.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            return path;
        }
        return uri.getPath();
    }

    /**
     * Random UUID in the standard 36-character hyphenated text form.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 创建目录，已存在或创建成功返回 true
     */
    public static boolean createFolder(String path) {
        File file = new File(path);
        // isDirectory short-circuits, so an existing folder returns true at once. mkdirs also
        // creates missing parents, and returns false on failure or when a plain file already
        // occupies the path.
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * SD 卡是否可用
     */
    public static boolean existSDcard() {
        // True only when external storage is mounted read-write; the read-only state counts as
        // unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD 卡根目录，以 "/" 结尾
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public static boolean existFile(String dir, String fileName) {
        return new File(dir, fileName).exists();
    }

    public static Uri getImageToUri(Context context, String dir, String fileName) {
        return Uri.fromFile(new File(dir, fileName));
    }

    /**
     * 头像的 Uri，没有下载过头像时用默认头像
     */
    public static Uri getIconToUri(Context context, String iconDir, int targetType, int targetId) {
        // The file name depends only on iconDir, targetType and targetId, so a saved avatar must
        // use getIconToFile's naming to be found here.
        File file = getIconToFile(context, iconDir, targetType, targetId);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        // The fallback is an android.resource URI built from the package name and the no_body_icon
        // resource id.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.mipmap.no_body_icon);
    }

    /**
     * 头像文件 iconDir/icon_{targetType}_{targetId}.jpg
     */
    public static File getIconToFile(Context context, String iconDir, int targetType, int targetId) {
        // For example, targetType 1 and targetId 42 give icon_1_42.jpg.
        return new File(iconDir, "icon_" + targetType + "_" + targetId + ".jpg");
    }

    /**
     * 孩子头像，没有下载过时用默认头像
     */
    public static Bitmap getStudIconToBitmap(Context context, String dir, String fileName) {
        // decodeFile returns null when the file is missing or cannot be decoded as an image, which
        // selects the default avatar.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(dir, fileName).getPath());
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.no_body_icon);
        }
        return bitmap;
    }

    public static void deletePhotoAtPathAndName(String dir, String fileName) {
        new File(dir, fileName).delete();
    }

    /**
     * 删除目录下的所有图片及该目录
     */
    public static void deleteAllPhoto(String dir) {
        File folder = new File(dir);
        // listFiles is null when the folder is missing or unreadable. Only direct children are
        // removed, and File.delete on the folder succeeds only once the folder is empty.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
    }

    /**
     * 复制到粘贴板
     */
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and carries the text as plain text.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    /**
     * 新消息提醒：响铃模式播放通知铃声，振动模式振动
     */
    public static void getMsgRingtone(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode matches neither case, so nothing plays or vibrates.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                Ringtone ringtone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // getRingtone can return null when no default notification sound can be found;
                // then nothing plays.
                if (ringtone != null) {
                    ringtone.play();
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A single 200 millisecond buzz.
                vibrator.vibrate(200);
                break;
        }
    }

    /**
     * 播放 raw 目录下的声音
     */
    public static void playSound(int rawId) {
        // The application instance serves as the Context, so no Activity is needed.
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        MediaPlayer player = MediaPlayer.create(MyApp.getInstance(), rawId);
        if (player != null) {
            // Each call creates its own player and releases it when playback ends, so overlapping
            // calls play at the same time.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * 是否网址
     */
    public static boolean isUrlString(String str) {
        // True only for http and https URLs, as URLUtil.isNetworkUrl decides.
        return URLUtil.isNetworkUrl(str);
    }

    public static String getAPPVersionName(Context context) {
        try {
            // Looks up this app's own package; if the lookup throws, the error is printed and an
            // empty string is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getAPPVersion(Context context) {
        try {
            // Same lookup as getAPPVersionName, returning 0 when it fails.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 班级 id 转为班级名称：年级*100+班号，如 301 为 三年级1班
     */
    public static String convetSectName(int sectID) {
        // IDs below 100 carry no grade and print as the number followed by the class suffix.
        if (sectID < 100) {
            return sectID + "班";
        }
        // Integer division gives the grade and the remainder gives the class: 301 becomes grade 3
        // class 1, and 1205 becomes grade 12 class 5.
        return sectID / 100 + "年级" + sectID % 100 + "班";
    }

    /**
     * 密码由数字、字母、符号组成，至少两种类型组合
     */
    public static boolean checkPwdMatches(String pwd) {
        // Rejects anything outside printable ASCII 0x21 to 0x7E, so spaces, non-ASCII characters
        // and the empty string all fail here.
        if (!pwd.matches("[\\x21-\\x7E]+")) {
            return false;
        }
        // Counts how many of the three kinds appear (digits, letters, other printable symbols):
        // abc123 has two and passes, while abcdef has one and fails.
        int types = 0;
        if (pwd.matches(".*[0-9].*")) types++;
        if (pwd.matches(".*[a-zA-Z].*")) types++;
        if (pwd.matches(".*[^0-9a-zA-Z].*")) types++;
        return types >= 2;
    }

    /**
     * 列表为空时显示提示文字
     */
    public static void setEmptyViewHint(Context context, ListView listView, String hint) {
        // The hint starts out GONE; once setEmptyView is called, ListView shows it and hides
        // itself whenever the adapter is empty.
        TextView emptyView = new TextView(context);
        emptyView.setText(hint);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) listView.getParent();
        // The hint is inserted right after the list in the same parent and with the list's layout
        // params, so it fills the list's place. The list must already have a ViewGroup parent.
        parent.addView(emptyView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
        listView.setEmptyView(emptyView);
    }

    /**
     * 等待对话框(未显示)
     */
    public static Dialog getProgressDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.Base_Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.dialog_progress);
        WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
        // The window becomes 60 percent of the screen width, for example 648px on a 1080px screen;
        // the caller still has to call show.
        lay.width = (int) (getScreenWidth(context) * 0.60);
        // dialog_progress must contain a TextView with id tvLoad for setText to work.
        TextView tv = (TextView) dialog.findViewById(R.id.tvLoad);
        tv.setText(msg);
        return dialog;
    }

    /**
     * 按名称取 R.mipmap 中的资源 id，没有时返回 0
     */
    public static int getMipMap_RID(String name) {
        try {
            // Reads the static int field with this name from R.mipmap by reflection; an unknown
            // name or any other exception gives 0.
            return R.mipmap.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 在桌面创建快捷方式
     */
    public static void addShortcut(Context context) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch intent targets the class of the passed context, so passing an Activity makes
        // the shortcut open that Activity.
        launch.setClass(context, context.getClass());
        // The request is broadcast to launchers listening for this action; duplicate set to false
        // asks them not to add a second icon with the same name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.mipmap.applogo));
        context.sendBroadcast(shortcut);
    }

    /**
     * 支付请求的签名：MD5(payInfo + appId)
     */
    public static String getSign(String payInfo, String appId) {
        // payInfo and appId are joined with no separator before hashing, so their order and exact
        // text decide the signature.
        return MD5Util.stringToMD5(payInfo + appId);
    }
}
