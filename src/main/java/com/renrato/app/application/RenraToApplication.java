/*
 * Sets up process-wide services when the app process starts and exposes them through a static
 * singleton. onCreate stores the instance first, then installs crash reporting and a crash
 * handler, configures the image loader, and finally prepares a three-thread pool, a log directory
 * on external storage and the UwcClient. Other code reaches the client and the pool through
 * getInstance(), which returns null until onCreate has run.
 */
package com.renrato.app.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.UwcClientFactory;
import com.talletia.ngcc.uwc.log.CrashHandler;
import com.talletia.ngcc.uwc.log.LogClass;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RenraToApplication extends Application {
    /**
     * Set in onCreate; before that, getInstance() returns null.
     */
    private static RenraToApplication instance = null;

    public static RenraToApplication getInstance() {
        return instance;
    }

    /**
     * Public screen and state fields that nothing in this class writes; width and height stay 0
     * until other code sets them.
     */
    public boolean peerhup = false;
    public int width;
    public int height;
    private UwcClient client;
    private ExecutorService exec;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so that code running during the rest of onCreate can
        // already call getInstance().
        instance = this;
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        initImageLoader(getApplicationContext());
        initApp();
    }

    private void initApp() {
        // A fixed pool: at most three submitted tasks run at once, and the rest wait in its queue.
        exec = Executors.newFixedThreadPool(3);

        String stat = Environment.getExternalStorageState();
        // The log directory is only prepared when external storage is mounted; otherwise the state
        // is logged and the client is still created without a logging path.
        if (Environment.MEDIA_MOUNTED.equals(stat)) {
            File sd = Environment.getExternalStorageDirectory();
            if (sd != null) {
                // Creates <external storage>/user/log when missing; the result of mkdirs is not
                // checked.
                File logFile = new File(sd, "user/log");
                if (!logFile.exists()) {
                    logFile.mkdirs();
                }
                LogClass.getLogInstance().addLog("MyApplication", "Log path:" + sd.getAbsolutePath() + "/user/log");
                // The logging path is given to the factory before getUwcClient is called just
                // below.
                UwcClientFactory.setLoggingPath(sd.getAbsolutePath() + "/user/log");
            }
        } else {
            LogClass.getLogInstance().addLog("MyApplication", "StorageState 未有绑定的存储卡");
        }
        client = UwcClientFactory.getUwcClient(getApplicationContext());
    }

    public UwcClient getClient() {
        return client;
    }

    public ExecutorService getExec() {
        // Recreates the three-thread pool when it has not been set up yet, so callers always
        // receive an executor.
        if (exec == null) {
            Log.w("Application", "try new executor");
            LogClass.getLogInstance().addLog("Application, try new executor");
            exec = Executors.newFixedThreadPool(3);
        }
        return exec;
    }

    /**
     * Static so it can be called with any Context. Loaded images are cached in memory and on disk
     * by default, and disk cache files get MD5-based names. Only one size of each image is kept in
     * memory. Loader threads run at priority NORM_PRIORITY - 2 (5 - 2 = 3), and the LIFO order
     * serves the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
