/*
 * Java front end to the native SIP phone library that keeps the call state in a single field.
 * initSipPhone turns the parameter map into a pipe-separated key=value string, runs native
 * initialisation and, if that succeeds, moves to IDLE and subscribes to the message broadcast. The
 * call-control methods forward to SipPhoneJNI and set the state themselves, while the broadcast
 * listener moves the state among RING, CALL and IDLE as native events arrive. Each native call is
 * wrapped so an exception is logged, not rethrown, and the state update after it is skipped.
 */
package com.talletia.sipphone.android;

import com.talletia.sipphone.android.jni.SipPhoneJNI;
import com.talletia.sipphone.android.message.Message;
import com.talletia.sipphone.android.message.MessageBroadcast;
import com.talletia.sipphone.android.message.MessageHandler;
import com.talletia.sipphone.android.message.MessageType;
import com.talletia.sipphone.logging.LoggerFactory;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @details 手机端语音SDK调用接口类
 *          <p>
 */

public class SipPhone implements ISipPhone {

    private static final Logger LOG = LoggerFactory.getLogger(SipPhone.class.getCanonicalName());

    /**
     * Starts as NOT_READY. initSipPhone runs only from NOT_READY, so a second init needs
     * unInitSipPhone or dispose first.
     */
    private SipPhoneState state = SipPhoneState.NOT_READY;

    private MessageHandler msgHandler;

    /**
     * Package-private, so only classes in this package can create instances.
     */
    SipPhone() {
        super();
    }

    /**
     * 从类型Map<String, Object>获取固定格式String
     *
     * @param initParam map
     * @return 返回String
     */
    private String getInitParamString(Map<String, Object> initParam) {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, Object> entry : initParam.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null value drops its whole entry, key included. Keys are lowercased with the
            // English locale, so szLogPath becomes szlogpath. Entries come out in the map's
            // iteration order.
            if (null != value) {
                buffer.append(key.toLowerCase(Locale.ENGLISH)).append('=').append(value)
                      .append('|');
            }
        }

        if (buffer.length() > 0) {
            // Drops the trailing separator, so {codec=x, u8packettime=20} gives
            // codec=x|u8packettime=20. An empty map, or one with only null values, gives an empty
            // string.
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    @Override
    public void setLogPath(String szPath) {
        LOG.log(Level.INFO, String.format("SipPhone.setLogPath(%s)", szPath));

        try {
            // A nonzero result is only logged, and the caller is never told about it.
            int result = SipPhoneJNI.SIPPhoneInintLog(szPath);

            if (Constants.VOIP_NO_ERR != result) {
                LOG.log(Level.INFO, String.format("SipPhone.setLogPath failed"));
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void closeLogPath() {
        LOG.log(Level.INFO, "SipPhone.closeLogPath");

        try {
            int result = SipPhoneJNI.SIPPhoneUninintLog();

            if (Constants.VOIP_NO_ERR != result) {
                LOG.log(Level.INFO, String.format("SipPhone.closeLogPath failed"));
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public int initSipPhone(Map<String, Object> initParam) {
        int result = Constants.VOIP_GENERAL_ERR;
        // Any state other than NOT_READY, including IDLE after an earlier successful init, returns
        // VOIP_GENERAL_ERR without calling native code.
        if (state != SipPhoneState.NOT_READY) {
            LOG.log(Level.INFO, "Sipphone state is not ready");
            return result;
        }
        String strInitParam = getInitParamString(initParam);

        // the account password is masked in the log output
        String loggedInitParam = strInitParam.replaceAll("(^|\\|)" + Constants.szAccountPwd + "=[^|]*",
                "$1" + Constants.szAccountPwd + "=******");
        // For sipaccount=100|sippassword=abc|codec=x the log shows
        // sipaccount=100|sippassword=******|codec=x. SIPPhoneInitialize still receives the
        // unmasked string.
        LOG.log(Level.INFO, String.format("Init param String:%s", loggedInitParam));
        LOG.log(Level.INFO, "Start init SipPhone by native method");
        try {
            result = SipPhoneJNI.SIPPhoneInitialize(strInitParam);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
            return Constants.VOIP_GENERAL_ERR;
        }
        // Only VOIP_NO_ERR moves the state to IDLE and starts listening. Any other result leaves
        // it NOT_READY, so init can be tried again.
        if (result == Constants.VOIP_NO_ERR) {
            LOG.log(Level.INFO, "SipPhone init succeeded");
            state = SipPhoneState.IDLE;
            listen();
        } else {
            LOG.log(Level.WARNING, String.format("SipPhone init failed, cause of result:%d", result));
        }
        return result;
    }

    @Override
    public void acceptCall() {
        LOG.log(Level.INFO, "SipPhone.acceptCall()");
        try {
            SipPhoneJNI.SIPPhoneAccept();
            // Set without checking the previous state or any native result.
            state = SipPhoneState.CALL;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void hungupAndBye() {
        LOG.log(Level.INFO, "SipPhone.hungupAndBye()");
        try {
            // The native action depends on the state: RING rejects the call and CALL sends a bye.
            // Any other state makes no native call but still ends as IDLE.
            if (state == SipPhoneState.RING) {
                LOG.log(Level.INFO, "Reject call");
                SipPhoneJNI.SIPPhoneRejectCall();
            } else if (state == SipPhoneState.CALL) {
                LOG.log(Level.INFO, "Hungup and bye");
                SipPhoneJNI.SIPPhoneHungupAndBye();
            }
            LOG.log(Level.INFO, "State changed:IDLE");
            state = SipPhoneState.IDLE;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void resetCall() {
        LOG.log(Level.INFO, "SipPhone.resetCall()");
        try {
            SipPhoneJNI.SIPPhoneResetCall();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void rejectCall() {
        LOG.log(Level.INFO, "SipPhone.rejectCall()");
        try {
            // Unlike hungupAndBye, this calls the native reject in every state.
            SipPhoneJNI.SIPPhoneRejectCall();
            state = SipPhoneState.IDLE;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void setNegoType(int value) {
        LOG.log(Level.INFO, "SipPhone.setNegoType()");
        try {
            SipPhoneJNI.SIPPhoneAcceptNegoType(value);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void unInitSipPhone() {
        LOG.log(Level.INFO, "SipPhone.unInitSipPhone()");
        try {
            SipPhoneJNI.SIPPhoneUnInit();
            // Going back to NOT_READY lets initSipPhone run again.
            state = SipPhoneState.NOT_READY;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void sendInfoMsg(String szMsg) {
        LOG.log(Level.INFO, String.format("SipPhone.sendInfoMsg(%s)", szMsg));
        try {
            SipPhoneJNI.SIPPhoneSendInfo(szMsg);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void setRecordFile(String fileName) {
        LOG.log(Level.INFO, String.format("SipPhone.setRecordFile(%s)", fileName));
        try {
            SipPhoneJNI.SIPPhoneSetRecordFileName(fileName);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void setFilePath(String value) {
        LOG.log(Level.INFO, String.format("SipPhone.setFilePath(%s)", value));
        try {
            SipPhoneJNI.SIPPhoneSetFilePath(value);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    @Override
    public void dispose() {
        LOG.log(Level.INFO, "SipPhone.dispose()");
        try {
            // Ends a ringing or active call before uninitialising, as hungupAndBye does. If a
            // native call throws, the remaining steps are skipped and the state keeps its last
            // value.
            if (state == SipPhoneState.RING) {
                LOG.log(Level.INFO, "Reject call");
                SipPhoneJNI.SIPPhoneRejectCall();
                state = SipPhoneState.IDLE;
            } else if (state == SipPhoneState.CALL) {
                LOG.log(Level.INFO, "Hungup and bye");
                SipPhoneJNI.SIPPhoneHungupAndBye();
                state = SipPhoneState.IDLE;
            }

            SipPhoneJNI.SIPPhoneUnInit();
            state = SipPhoneState.NOT_READY;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Invoke native method failed:", e);
        }
    }

    /**
     * 监听消息广播队列，处理SDK消息广播
     */
    private void listen() {
        MessageBroadcast source = MessageBroadcast.getInstance();
        // Removing the previous handler stops repeated inits from stacking up listeners that would
        // each change the state.
        if (msgHandler != null) {
            source.removeListener(msgHandler);
        }
        msgHandler = source.addListener(new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                LOG.log(Level.INFO, String.format("onMessage type:%d", msg.getType().getType()));
                // Incoming call moves to RING. Connect or media start moves to CALL. Peer hangup,
                // cancel, connect error or media stop moves to IDLE. Any other type leaves the
                // state alone.
                switch (msg.getType()) {
                case NOTIFY_INCOMING_CALL:
                    state = SipPhoneState.RING;
                    break;
                case NOTIFY_CONNECTED:
                case START_MEDIA:
                    state = SipPhoneState.CALL;
                    break;
                case NOTIFY_PEER_HANGUP:
                case NOTIFY_PEER_CANCELED:
                case NOTIFY_CONNECTERR:
                case STOP_MEDIA:
                    // The fall-through into default only reaches its break.
                    state = SipPhoneState.IDLE;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public SipPhoneState getState() {
        return state;
    }

}
