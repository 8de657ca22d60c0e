/*
 * Stores small app settings in one private SharedPreferences file behind a single shared instance.
 * getInstance creates the instance on first use with that caller's context, and every later call
 * returns the same one. Each value has a getter with its own default and a setter that opens an
 * editor, puts one key and commits. Keys appear both as constants and as inline literals, so a
 * getter and its setter must use the same literal.
 */
package com.renrato.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManagerUtil {
    private static final String PREFERENCE_NAME = "wifi_perferences";

    /**
     * Created once and kept for the life of the process. The synchronized getInstance stops two
     * threads from each creating one.
     */
    private static PreferencesManagerUtil mInstance = null;
    private Context mContext;

    private SharedPreferences mSharedPreferences;

    private static final String PASS_WORD = "password";
    private static final String NET_STATE = "netstate";
    private static final String LOCKOFFWORK = "LockOffWork";
    private static final String LOCKSTATE = "lockstate";
    private static final String Switch = "switch";
    private static final String userPwd = "userPwd";


    private PreferencesManagerUtil(Context context) {
        this.mContext = context;
        init();
    }

    public static synchronized PreferencesManagerUtil getInstance(Context context) {
        // Only the context from the first call is used; contexts passed in later calls are
        // ignored.
        if (mInstance == null) {
            mInstance = new PreferencesManagerUtil(context);
        }
        return mInstance;
    }

    private void init() {
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * wifi开关状态获取与存储
     */
    public String getNetState() {
        // A missing key yields an empty string, so callers cannot tell an unsaved state from one
        // saved as empty.
        return mSharedPreferences.getString(NET_STATE, "");
    }

    public void saveNetState(String mNetState) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(NET_STATE, mNetState);
        // commit writes to storage before returning, on the calling thread. Its boolean result is
        // dropped here and in every setter below.
        editor.commit();
    }

    /**
     * 密码获取与存储
     */
    public String getPassWord() {
        // Unlike most string getters here, this one defaults to null, as getUpdateUrl does, so
        // callers need a null check.
        return mSharedPreferences.getString(PASS_WORD, null);
    }

    public void savePassWord(String password) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PASS_WORD, password);
        editor.commit();
    }

    /**
     * 应用升级路径获取与存储
     */
    public String getUpdateUrl() {
        return mSharedPreferences.getString("UpdateUrl", null);
    }

    public void saveUpdateUrl(String updateUrl) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("UpdateUrl", updateUrl);
        editor.commit();
    }

    public void setSwitch(boolean on) {// true 打开
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(Switch, on);
        editor.commit();
    }
    public boolean getSwitch() {// true 打开
        return mSharedPreferences.getBoolean(Switch, false);
    }
    public boolean getLockIfWork () {// true 已下班
        return mSharedPreferences.getBoolean(LOCKOFFWORK, false);
    }
    public void setLockIfWork(boolean offWork) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(LOCKOFFWORK, offWork);
        editor.commit();
    }
    public String getUserPwd() {
        return mSharedPreferences.getString(userPwd, "");
    }

    public void setUserPwd(String pwd) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(userPwd, pwd);
        editor.commit();
    }

    public String getJpushID() {
        return mSharedPreferences.getString("jpushid", "");
    }

    public void setJpushID(String pwd) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("jpushid", pwd);
        editor.commit();
    }
    public String getIfToubao() {
        return mSharedPreferences.getString("toubao", "");
    }

    public void setIfToubao(String pwd) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("toubao", pwd);
        editor.commit();
    }

    public boolean getIfSkip() {
        // The skip flag defaults to false, so it stays off until setIfSkip stores true.
        return mSharedPreferences.getBoolean("skip",false);
    }

    public void setIfSkip(boolean skip) {// 是否跳过
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("skip", skip);
        editor.commit();
    }

    public boolean getIfFirstOpen() {
        // Defaults to true, so a fresh install reads as a first open until setIfFirstOpen(false)
        // is stored.
        return mSharedPreferences.getBoolean("first",true);
    }

    public void setIfFirstOpen(boolean firstOpen) {// 是否第一次打开
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("first", firstOpen);
        editor.commit();
    }
    public int getOldVersionCode() {
        // Returns 0 when no version code has ever been saved.
        return mSharedPreferences.getInt("oldversion",0);
    }

    public void setOldVersionCode(int code) {// 旧版本号
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("oldversion", code);
        editor.commit();
    }
}
