/*
 * Static facade that lazily builds one ISipPhone through SipPhoneFactory and forwards each call to
 * it. Every public method first calls ensureInstance, so the first call of any method, getState
 * included, creates the instance. After that, all callers share that instance and its call state.
 */
package com.talletia.sipphone.android;

import com.talletia.sipphone.logging.LoggerFactory;

import java.util.Map;
import java.util.logging.Logger;

/**
 * @details 手机端语音SDK调用驱动控制类
 *          <p>
 */

public class SipPhoneDriver {
    private static ISipPhone sipPhone;
    private static ISipPhoneFactory factory;
    private static final Logger LOG = LoggerFactory.getLogger(SipPhoneDriver.class.getCanonicalName());;

    /**
     * Synchronized so that concurrent first calls build only one instance. The factory sits in a
     * private static field, and only this method uses it.
     */
    static synchronized void ensureInstance() {
        if (sipPhone == null) {
            factory = new SipPhoneFactory();
            LOG.info("Create ISipPhone instance");
            sipPhone = factory.getInstance();
        }
    }

    public static void setLogPath(String szPath) {
        ensureInstance();
        LOG.info("setLogPath SipPhone");
        sipPhone.setLogPath(szPath);
    }

    public static void closeLogPath() {
        ensureInstance();
        LOG.info("closeLogPath SipPhone");
        sipPhone.closeLogPath();
    }

    public static int initSipPhone(Map<String, Object> initParam) {
        ensureInstance();
        LOG.info("Init SipPhone");
        return sipPhone.initSipPhone(initParam);
    }

    /**
     * answer is this facade's name for acceptCall on the instance.
     */
    public static void answer() {
        ensureInstance();
        LOG.info("Answer SipPhone");
        sipPhone.acceptCall();
    }

    public static void hungupAndBye() {
        ensureInstance();
        LOG.info("Hungup Bye SipPhone");
        sipPhone.hungupAndBye();
    }

    public static void resetCall() {
        ensureInstance();
        LOG.info("Reset SipPhone");
        sipPhone.resetCall();
    }

    public static void rejectCall() {
        ensureInstance();
        LOG.info("Reject SipPhone");
        sipPhone.rejectCall();
    }

    public static void setNegoType(int value) {
        ensureInstance();
        sipPhone.setNegoType(value);
    }

    public static void unInitSipPhone() {
        ensureInstance();
        LOG.info("Uninit SipPhone");
        sipPhone.unInitSipPhone();
    }

    public static void sendInfoMsg(String szMsg) {
        ensureInstance();
        LOG.info("sendInfoMsg SipPhone");
        sipPhone.sendInfoMsg(szMsg);
    }

    public static void setRecordFile(String fileName) {
        ensureInstance();
        LOG.info("setRecordFile SipPhone");
        sipPhone.setRecordFile(fileName);
    }

    public static void setFilePath(String value) {
        ensureInstance();
        LOG.info("setFilePath SipPhone");
        sipPhone.setFilePath(value);
    }

    /**
     * Does not clear sipPhone, so later calls reuse the same instance.
     */
    public static void dispose() {
        ensureInstance();
        LOG.info("Dispose SipPhone");
        sipPhone.dispose();
    }

    public static SipPhoneState getState() {
        ensureInstance();
        return sipPhone.getState();
    }
}
