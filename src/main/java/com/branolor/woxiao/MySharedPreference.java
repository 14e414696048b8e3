/*
 * Wraps one private preferences file, "WoXiao_Info", with typed getters and setters for login
 * data, storage paths, message timing and start-up flags. A single editor is created in the
 * constructor and reused by every setter. Each setter writes one key and commits synchronously, so
 * the value is persisted before the setter returns. Getters return fixed defaults for missing
 * keys: 0 for ints, an empty string for strings, false for booleans, and the caller's value for
 * the keyboard height.
 */
package com.branolor.woxiao;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
    private Context ctx;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public MySharedPreference(Context ctx) {
        this.ctx = ctx;
        sp = this.ctx.getSharedPreferences("WoXiao_Info", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public int getUserID() {
        // 0 means no user id has been stored.
        int userId = sp.getInt("User_ID", 0);
        return userId;
    }

    public void setUserID(int userid) {
        editor.putInt("User_ID", userid);
        editor.commit();
    }

    public String getLoginName() {
        String loginName = sp.getString("LoginName", "");
        return loginName;
    }

    public void setLoginName(String loginName) {
        // Stored trimmed, so surrounding whitespace is dropped; the argument must not be null.
        editor.putString("LoginName", loginName.trim());
        editor.commit();
    }

    public String getSessionKey() {
        String sessionKey = sp.getString("Session_Key", "");
        return sessionKey;
    }

    public void setSessionKey(String strSessionKey) {
        editor.putString("Session_Key", strSessionKey.trim());
        editor.commit();
    }

    public String getAppSDCardPath() {
        String appSDCardPath = sp.getString("AppSDCardPath", "");
        return appSDCardPath;
    }

    public void setAppSDCardPath(String AppSDCardPath) {
        editor.putString("AppSDCardPath", AppSDCardPath.trim());
        editor.commit();
    }

    public String getAppIconPath() {
        String appIconPath = sp.getString("AppIconPath", "");
        return appIconPath;
    }

    public void setAppIconPath(String AppIconPath) {
        // Stored exactly as given, unlike the SD card path, which is trimmed.
        editor.putString("AppIconPath", AppIconPath);
        editor.commit();
    }

    public String getAppStudIconPath() {
        String appStudIconPath = sp.getString("AppStudIconPath", "");
        return appStudIconPath;
    }

    public void setAppStudIconPath(String AppStudIconPath) {
        editor.putString("AppStudIconPath", AppStudIconPath);
        editor.commit();
    }

    public String getLastMessageTime() {
        // MyBroadcastReceiver parses this as yyyy-MM-dd HH:mm:ss and treats an empty value as
        // meaning no message has arrived yet.
        String lastMessageTime = sp.getString("LastMessageTime", "");
        return lastMessageTime;
    }

    public void setLastMessageTime(String LastMessageTime) {
        editor.putString("LastMessageTime", LastMessageTime);
        editor.commit();
    }


    public int getKeyboardHeight(int defHeight) {
        int keyheight = sp.getInt(KEY_KEYBORD_HEIGHT, defHeight);
        return keyheight;
    }

    public boolean setKeyboardHeight(int height) {
        // Returns the commit result, which is true when the value was written.
        return editor.putInt(KEY_KEYBORD_HEIGHT, height).commit();
    }

    private static final String KEY_KEYBORD_HEIGHT = "KEY_KEYBORD_HEIGHT";

    public boolean isFirstStart() {
        // Despite the name, false means first-run setup has not happened: WelcomeActivity adds a
        // shortcut when this is false and then stores true.
        boolean isFirstStart = sp.getBoolean("isFirstStart", false);
        return isFirstStart;
    }

    public void setFirstStart(boolean isFirstStart) {
        editor.putBoolean("isFirstStart", isFirstStart);
        editor.commit();
    }

    public int getLastAppVersion() {
        // 0 when no version has been stored yet.
        int appVersion = sp.getInt("LastAppversion", 0);
        return appVersion;
    }

    public void setLastAppVersion(int appversion) {
        editor.putInt("LastAppversion", appversion);
        editor.commit();
    }

    public String getAdPath() {
        String ADPath = sp.getString("ADPath", "");
        return ADPath;
    }

    public void setAdPath(final String ADPath) {
        editor.putString("ADPath", ADPath);
        editor.commit();
    }

    private static final String KEY_USER_AGREEMENT = "USER_AGREEMENT";

    public boolean getUserAgreement() {
        // False until setUserAgreement(true) has been committed.
        boolean is = sp.getBoolean(KEY_USER_AGREEMENT, false);
        return is;
    }

    public void setUserAgreement(final boolean agree) {
        editor.putBoolean(KEY_USER_AGREEMENT, agree);
        editor.commit();
    }

}
