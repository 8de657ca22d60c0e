/*
 * Singleton over the default SharedPreferences that stores the resolution type, which reads as 11
 * when it has not been set.
 */
package com.talletia.ngcc.uwc.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 工具类，用于存储一些系统级配置项
 * <p>
 */
public class SipPreference {
    public static final String RESOLUTION_TYPE = "resolutionType";

    public static final String EMPTY = "";

    private static SipPreference utils = null;
    private static Context context;
    private static SharedPreferences settings = null;

    /**
     * Only the first call keeps its context and loads settings. Later calls return the same
     * instance and ignore their argument.
     */
    public static SipPreference getInstance(Context c) {
        if (utils == null) {
            utils = new SipPreference();
            context = c;
            if (settings == null) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            }
        }
        return utils;
    }

    public int getResolutionType() {
        return settings.getInt(RESOLUTION_TYPE, 11);
    }

    public void setResolutionType(int type) {
        SharedPreferences.Editor editor = settings.edit();
        // only 11, 12 and 13 are accepted; anything else falls back to 11
        editor.putInt(RESOLUTION_TYPE, type == 11
                || type == 12
                || type == 13 ? type
                : 11);
        // commit writes synchronously, and its boolean result is discarded.
        editor.commit();
    }
}
