/*
 * Defines a logging contract with verbose, debug, info, warn and error levels, each with and
 * without a Throwable. It mirrors the signatures of android.util.Log, int return values included.
 */
package com.talrivel.survey.b.android.renrato.weight.photoview.log;

public interface Logger {

    int v(String TAG, String logMsg);

    int v(String TAG, String logMsg, Throwable tr);

    int d(String TAG, String logMsg);

    int d(String TAG, String logMsg, Throwable tr);

    int i(String TAG, String logMsg);

    int i(String TAG, String logMsg, Throwable tr);

    int w(String TAG, String logMsg);

    int w(String TAG, String logMsg, Throwable tr);

    int e(String TAG, String logMsg);

    int e(String TAG, String logMsg, Throwable tr);
}
