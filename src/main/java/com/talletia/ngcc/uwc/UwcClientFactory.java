/*
 * Keeps one process-wide UwcClient, created lazily and dropped on request, and sets up log
 * locations for the SIP phone components. getUwcClient and releaseInstance both synchronize on
 * mLock, so creation and release do not interleave. After a release, the next getUwcClient builds
 * a new client.
 */
package com.talletia.ngcc.uwc;

import android.content.Context;

import com.talletia.ngcc.uwc.logging.LogClass;
import com.talletia.sipphone.android.SipPhoneDriver;
import com.talletia.sipphone.logging.LoggerFactory;
import com.talletia.sipphone.logging.LoggerParameter;

import java.io.File;
import java.util.logging.Level;

public class UwcClientFactory {
    private static final String TAG = UwcClientFactory.class.getSimpleName();
    public static final String VERSION = "UWC_Android_V1.0.1.u04_Build_20160315_123000";
    private static UwcClient instance = null;
    private static final Object mLock = new Object();
    private UwcClientFactory() {
    }

    /**
     * Only the first call's context is used; later calls get the same client whatever context they
     * pass.
     */
    public static UwcClient getUwcClient(Context context) {
        synchronized (mLock) {
            if (instance == null) {
                LogClass.getLogInstance().addLog(TAG, String.format("New UwcClient Version %s",VERSION));
                instance = new UwcClient(context);
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        synchronized (mLock) {
            if (instance != null) {
                LogClass.getLogInstance().addLog(TAG, "Release UwcClient");
                // Only the reference is cleared; nothing is called on the old client, and callers
                // still holding it keep it.
                instance = null;
            }
        }
    }

    /**
     * Points three loggers at pathName: LogClass at UwcClient.log inside it, LoggerFactory at
     * level ALL, and SipPhoneDriver.
     */
    public static void setLoggingPath(String pathName) {
        LogClass.getLogInstance().setFileName(pathName + File.separator + "UwcClient.log");

        LoggerParameter logger = new LoggerParameter();
        logger.setPathName(pathName);
        logger.setLevel(Level.ALL);
        LoggerFactory.init(logger);
        SipPhoneDriver.setLogPath(pathName);
    }

    /**
     * Closes only the SipPhoneDriver log; the LogClass file and the LoggerFactory setup stay as
     * set.
     */
    public static void closeLoggingPath() {
        SipPhoneDriver.closeLogPath();
    }

}
