/*
 * Wraps a SIP phone driver and two web services behind a map-based API for an app. setServerURL
 * stores the two server addresses. regist registers with the first server and then starts
 * SipPhoneDriver with values that server returned; beginCall and cancelCall ask the second server
 * to start or end an outgoing call; unregist tears everything down. Driver notifications arrive
 * through a listener installed during regist: some go straight to the app's listeners, others are
 * posted with a 100 ms delay to a Handler that holds a connected notice until beginCall has read
 * its reply. Call state (callOutNum, callingOut, beginResponse, lastCallParam, begainCallTime) is
 * shared between the request methods and these callbacks, so setServerURL must come before regist,
 * and regist must succeed before any call method.
 */
package com.talletia.ngcc.uwc;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

import com.android.player.VideoRenderer;
import com.talletia.ngcc.uwc.logging.LogClass;
import com.talletia.ngcc.uwc.message.MessageBroadcast;
import com.talletia.ngcc.uwc.message.OnMessageListener;
import com.talletia.ngcc.uwc.network.BeginCallRequestData;
import com.talletia.ngcc.uwc.network.BeginCallWebService;
import com.talletia.ngcc.uwc.network.CallRequestData;
import com.talletia.ngcc.uwc.network.EndCallRequestData;
import com.talletia.ngcc.uwc.network.EndCallWebService;
import com.talletia.ngcc.uwc.network.RegisterPhoneToWAS;
import com.talletia.ngcc.uwc.network.SipServiceData;
import com.talletia.ngcc.uwc.network.UnRegisterPhoneToWAS;
import com.talletia.ngcc.uwc.util.ErrorCode;
import com.talletia.ngcc.uwc.util.ImageUtil;
import com.talletia.ngcc.uwc.util.PhoneParam;
import com.talletia.sipphone.android.SipPhoneDriver;
import com.talletia.sipphone.android.message.Message;
import com.talletia.sipphone.android.message.MessageHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UwcClient {
	private static final String TAG = UwcClient.class.getSimpleName();
	/**
	 * Passed to the register and unregister requests; after a successful regist its fields
	 * (result, sip servers, account parts, uid, snapshot path) feed SipPhoneDriver setup,
	 * beginCall and getUWCData.
	 */
	private SipServiceData sipdata = new SipServiceData();
	/**
	 * Keys of the info message text "VCID=...;AGTID=...;INFOMSG=...", parsed from incoming
	 * NOTIFY_INFO_MSG and rebuilt by sendInfoMsg.
	 */
	private static final String VCID = "VCID=";
	private static final String AGTID = "AGTID=";
	private static final String INFOMSG = "INFOMSG=";
	private static final String INFOSEPARATE = ";";
	private String wasUrl;
	private String magwUrl;
	/**
	 * Taken from the last incoming info message and echoed back by sendInfoMsg; until one arrives
	 * they are null and String.format writes them as "null".
	 */
	private String vcid = null;
	private String agtid = null;
	private Context mContext;
	private MessageBroadcast uwcBroadcase;
	/**
	 * Set to 1 only after SipPhoneDriver init succeeds in regist; regist and unregist reset it to
	 * 0, and beginCall and cancelCall refuse to run unless it is 1.
	 */
	private int uwcStatus;// 0 for uninit and 1 for init success;
	/**
	 * Parameters of the last beginCall, which cancelCall needs to build its end request; cleared
	 * when a call attempt fails or is cancelled.
	 */
	private HashMap<String, String> lastCallParam = null;
    /**
	 * 本地存储路径，拍照时图片路径可以存储在本地
	 */
	private String localPath;
	
	/**
	 * Number of the latest incoming call notification.
	 */
	public String callInNum;
	/**
	 * Access code of the pending outgoing request; an incoming call from this number is answered
	 * automatically instead of being reported.
	 */
	public String callOutNum;
	/**
	 * True from beginCall until the first NOTIFY_CONNECTED or a failed reply; that first connected
	 * notice is not passed to the app.
	 */
	private boolean callingOut = false;
	/**
	 * Time in milliseconds when beginCall sent its request; cancelCall refuses to run within 3000
	 * ms of it.
	 */
	private long begainCallTime;
	
	/**
	 * False while beginCall waits for the server reply; the handler keeps re-posting connected
	 * notices every 100 ms until it turns true.
	 */
	private boolean beginResponse = true;
	private boolean beginResultSuc = true;

	/**
	 * The handler field is initialised during construction too, and a Handler built without a
	 * Looper argument binds to the current thread's Looper, so the client must be created on a
	 * thread that has one; delayed notices are delivered on that thread.
	 */
	public UwcClient(Context context) {
		mContext = context;
		uwcBroadcase = new MessageBroadcast();
	}

	/**
	 * 添加UWC消息监听，用于接收SipPhone消息
	 * @param listener UWC消息回调样例
	 * @return 成功返回0
	 */
	public int addListener(OnMessageListener listener) {
		LogClass.getLogInstance().addLog(TAG,"Add UWC MessageListner");
		uwcBroadcase.addListener(listener);
		return 0;
	}
	
	/**
	 * 移除UWC消息监听
	 * @param listener UWC消息回调样例
	 * @return 成功返回0
	 */
	public int removeListener(OnMessageListener listener) {
		LogClass.getLogInstance().addLog(TAG,"Remove UWC MessageListner");
		uwcBroadcase.removeListener(listener);
		return 0;
	}
	
	/**
	 * Registers one listener on the driver's broadcast singleton that sorts driver events into
	 * immediate broadcasts and delayed handler messages; regist calls it only after the server
	 * accepted registration.
	 */
	private int addPhoneMessage() {
		LogClass.getLogInstance().addLog(TAG,"Add all Sipphone MessageListner");
		com.talletia.sipphone.android.message.MessageBroadcast.getInstance().addListener(new MessageHandler() {
			@Override
			public void onMessage(Message msg) {
				LogClass.getLogInstance().addLog( TAG, String.format("Receive SipJar <<< onMessage %d", msg.getType().getType()));
				switch (msg.getType()) {
				case NOTIFY_INCOMING_CALL: // 来电开始
					// An incoming call whose number matches callOutNum (ignoring case) is the
					// callback for our own outgoing request and is answered silently; any other
					// call reaches the app after 100 ms as handler message 0.
					String incallno = msg.getArg();
					callInNum = incallno;
					if (null != incallno
							&& incallno.equalsIgnoreCase(callOutNum)) {
						answerCall();
					} else {
						Message sipmsg = new Message(msg.getType(), msg.getArg());
						android.os.Message message = handler.obtainMessage();
						message.obj = sipmsg;
						message.what = 0;
						handler.sendMessageDelayed(message, 100);
					}
					break;
				case NOTIFY_PEER_HANGUP: // 对方挂机
				case NOTIFY_PEER_CANCELED: // 对方终止
					// Clearing callOutNum here means a later call from the same access code is
					// reported to the app instead of being auto-answered.
					callOutNum = null;
					Message sipmsg = new Message(msg.getType(), msg.getArg());
					android.os.Message message = handler.obtainMessage();
					message.obj = sipmsg;
					message.what = 2;
					handler.sendMessageDelayed(message, 100);
					break;
				case NOTIFY_CONNECTED:
					// The first connected notice after beginCall is dropped; later ones go to the
					// handler as message 1, which holds them until beginResponse is true.
					if (callingOut) {
						callingOut = false;
						LogClass.getLogInstance().addLog( TAG, "first receive CONNECTED Notify, not send to APP");
					}else{
						sipmsg = new Message(msg.getType(), msg.getArg());
						message = handler.obtainMessage();
						message.obj = sipmsg;
						message.what = 1;
						handler.sendMessageDelayed(message, 100);
					}
					break;
				case NOTIFY_LOSS_PACKET:
					// Packet-loss notices skip the handler and are broadcast at once, inside the
					// driver callback.
					sipmsg = new Message(msg.getType(), msg.getArg());
					uwcBroadcase.broadcastMessage(sipmsg);
					break;
				case NOTIFY_INFO_MSG:
					String info = msg.getArg();
					// VCID=xxx;AGTID=xxx;INFOMSG=xxx
					int start = info.indexOf(VCID);
					int end = info.indexOf(INFOSEPARATE, start);
					vcid = info.substring(info.indexOf(VCID)+VCID.length(), end);
					start= info.indexOf(AGTID);
					end = info.indexOf(INFOSEPARATE, start);
					agtid = info.substring(info.indexOf(AGTID)+AGTID.length(), end);
					start=info.indexOf(INFOMSG);
					String infomsg = info.substring(INFOMSG.length()+start);
					// Only the message part is forwarded to the app; vcid and agtid are kept so
					// that sendInfoMsg can address the reply.
					Message messag = new Message(msg.getType(), infomsg);
					uwcBroadcase.broadcastMessage(messag);
					LogClass.getLogInstance().addLog( TAG, String.format("receive from agt: vcid=%s,agtid=%s,infomsg=%s", vcid, agtid, infomsg));
					break;
				default:
					// Any other event type is forwarded unchanged and without delay.
					sipmsg = new Message(msg.getType(), msg.getArg());
					uwcBroadcase.broadcastMessage(sipmsg);
					break;
				}
			}
		});
		return 0;
	}
	
	/**
	 * Disposes the driver's broadcast singleton, which undoes the listener added by
	 * addPhoneMessage; unregist calls it after uninitialising the driver.
	 */
	private int removePhoneMessage(){
		LogClass.getLogInstance().addLog(TAG,"Remove all SipPhone MessageListner");
		com.talletia.sipphone.android.message.MessageBroadcast.getInstance().dispose();
		return 0;
	}
	
	/**
	 * 移除所有监听
	 * @return 成功返回0
	 */
	public int dispose(){
		LogClass.getLogInstance().addLog(TAG,"Remove all UWC MessageListner");
		uwcBroadcase.dispose();
		return 0;
	}
	
	/**
	 * 设置服务器地址
	 * @param map 接口参数
	 * wasurl: was服务器地址
	 * magwurl：magw服务器地址
	 * @return 成功返回0,异常返回-1
	 */
	public int setServerURL(HashMap<String, String> map) {
		if (!map.containsKey("wasurl")) {
			LogClass.getLogInstance().addLog(TAG,"Input parameters has not was url");
			return -1;
		} else {
			wasUrl = map.get("wasurl");
		}
		if (!map.containsKey("magwurl")) {
			LogClass.getLogInstance().addLog(TAG,"Input parameters has not magw url");
			return -1;
		} else {
			magwUrl = map.get("magwurl");
		}
		LogClass.getLogInstance().addLog(TAG,String.format("set URL was %s, magw %s", wasUrl, magwUrl));
		return 0;
	}
	
	/**
	 * 客户端注册
	 * @param map 接口参数
	 * uid: 用户id
	 * vcid: 技能组id
	 * encrypt: sip通信是否加密
	 * @return 成功返回0,失败返回非0值
	 */
	public int regist(HashMap<String, String> map) {
		LogClass.getLogInstance().addLog(TAG,"Call start regist to was");
		int res;
		if (null != wasUrl && !"".equalsIgnoreCase(wasUrl)) {
			if(uwcStatus == 1){
				LogClass.getLogInstance().addLog(TAG,"Uwc has registed, direct return");
				return 0;
			}
			uwcStatus = 0;
			sipdata.setUid(map.get("uid"));
			sipdata.setVcid(map.get("vcid"));
			String encrypt = map.get("encrypt");
			// A missing or non-numeric "encrypt" value makes Integer.valueOf throw, so encryptSip
			// stays 0.
			int encryptSip = 0;
			try {
				encryptSip = Integer.valueOf(encrypt);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String localIp = PhoneParam.getLocalIpAddress(mContext);
			String mac = PhoneParam.getTerminalNo(mContext);
			LogClass.getLogInstance().addLog( TAG, String.format("localIP url:%s, mac:%s, encrypt:%d", localIp, mac, encryptSip));
			RegisterPhoneToWAS register = new RegisterPhoneToWAS(wasUrl, sipdata, mac, encryptSip);
			// A zero here only means the request itself completed; the server's own verdict is
			// read from sipdata.getResult() below.
			int result = register.getNetworkReponse();
			if (result == 0) {
				// Starts at -1, so a server result that is non-zero or cannot be parsed makes
				// regist return -1.
				res = -1;
				int resultcode = -1;
				try{
					resultcode = Integer.valueOf(sipdata.getResult());
				} catch(NumberFormatException e){
					LogClass.getLogInstance().addLog(TAG,"Register translate result to integer",e);
				}
				if (resultcode == 0) {
					addPhoneMessage();
					String sipServer = sipdata.getSipservers();
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("sipserver", sipServer);
					int savesipserver = 0;
					// Both parses share one try block, so if savesipserver fails to parse,
					// registtimer keeps its default of 20 even when the server sent a valid value.
					int registtimer = 20;
					try {
						savesipserver = Integer.valueOf(sipdata.getSavesipserver());
						registtimer = Integer.valueOf(sipdata.getU8registtimer());
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					paramMap.put("savesipserver",savesipserver);
					// The SIP account is strh followed by tel; beginCall sends the same string as
					// the SIP phone number.
					paramMap.put("sipaccount",sipdata.getStrh()+sipdata.getTel());
					paramMap.put("localipaddr", localIp);
					paramMap.put("servertype", 3);
					paramMap.put("nautoanswer", 0);
					paramMap.put("codec", "CODER_PCMA_64K,CODER_PCMU_64K,CODER_H264");
					paramMap.put("u8rtpCheckTimer",130);
					paramMap.put("u8registtimer", registtimer);
					paramMap.put("sipEncrypt", String.valueOf(encryptSip));
					LogClass.getLogInstance().addLog(TAG,String.format("Tring to init Sipphone with parameters:%s",paramMap));
					// Driver init result 0 marks the client registered, -7 is reported as -2, and
					// any other value is returned unchanged.
					result = SipPhoneDriver.initSipPhone(paramMap);
					if (result == 0) {
						res = 0;
						uwcStatus = 1;
					} else if(result == -7) {
						res = -2;
					}else{
						res = result;
						LogClass.getLogInstance().addLog(TAG,"Tring to init Sipphone with parameters failed");
					}
				} else {
					LogClass.getLogInstance().addLog(TAG,"Register to was failed");
				}
			} else {
				res = result;
				LogClass.getLogInstance().addLog(TAG,"Register to was failed");
			}
			if (res != 0) {
				unregist();
			}
		} else {
			LogClass.getLogInstance().addLog(TAG,"Parameters has not was url");
			res = -1;
		}
		return res;
	}
	
	/**
	 * 客户端断开连接
	 * @return 成功返回0,异常返回-1
	 */
	public int unregist() {
		LogClass.getLogInstance().addLog(TAG,"Call start unregist to was");
		int res;
		if (null != wasUrl && !"".equalsIgnoreCase(wasUrl)) {
			uwcStatus = 0;
			String mac = PhoneParam.getTerminalNo(mContext);
			UnRegisterPhoneToWAS unregister = new UnRegisterPhoneToWAS(wasUrl, sipdata, mac);
			res = unregister.getNetworkReponse();
			LogClass.getLogInstance().addLog(TAG,"Tring to uninit Sipphone");
			SipPhoneDriver.unInitSipPhone();
			removePhoneMessage();
		} else {
			LogClass.getLogInstance().addLog(TAG,"Parameters has not was url");
			res = -1;
		}
		return res;
	}
	
	/**
	 * 外呼请求
	 * @param map 接口参数
	 * accesscode: 业务接入码
	 * servicekey: 外呼电话业务key
	 * skillno: 外呼技能组号
	 * mediatype: 需要请求的媒体类型
	 * queuetype: 排队类型
	 * priority: 排队优先级
	 * operid: 操作方式
	 * agtqtimeout: 坐席最大排队超时时长
	 * skillqtimeout:技能组最大排队超时时长
	 * userdata: 用户自定义扩展数据
	 * fixuserdata: 用户自定义扩展数据
	 * @return 包含qresult的结果,未注册为-4,参数错误为-1
	 */
	public Map<String, String> beginCall(HashMap<String, String> map){
		int qResult;
		HashMap<String, String> result;
		LogClass.getLogInstance().addLog(TAG,"Call start beginCall to magw");
		if (null != magwUrl && !"".equalsIgnoreCase(magwUrl)) {
			if (uwcStatus != 1){
				LogClass.getLogInstance().addLog(TAG,"Uwc has not register for begainCall");
				result = new HashMap<String, String>();
				result.put("qresult", String.valueOf(ErrorCode.CODE_NOT_REGISTER));
				return result;
			}
			if (!map.containsKey("accesscode") || !map.containsKey("servicekey")
					|| !map.containsKey("skillno")) {
				LogClass.getLogInstance().addLog(TAG,"Parameters has not accesscode or servicekey or skillno");
				result = new HashMap<String, String>();
				result.put("qresult", String.valueOf(ErrorCode.CODE_ERROR_PARAM));
				return result;
			}
			// Call state is armed before the request is sent, so a connected or incoming-call
			// notice that arrives while the reply is pending is handled as part of this call.
			callingOut = true;
			beginResponse = false;
			beginResultSuc = false;
			callOutNum = map.get("accesscode");
			BeginCallWebService task = new BeginCallWebService(magwUrl);
			CallRequestData date = new CallRequestData();
			date.setClientid("YOUR_CLIENT_ID");
			date.setPassword("YOUR_PASSWORD");
			date.setService("beginCallEx");
			BeginCallRequestData begindate = new BeginCallRequestData();
			begindate.setUsrAccount(sipdata.getUid());
			begindate.setStNo(sipdata.getStch());
			begindate.setSipPhoneNo(sipdata.getStrh() + sipdata.getTel());
			begindate.setSysAccount(map.get("accesscode"));
			try {
				begindate.setServiceKey(Integer.valueOf(map.get("servicekey")));
			} catch (NumberFormatException e) {
				LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
			}
			try {
				begindate.setSkillno(Integer.valueOf(map.get("skillno")));
			} catch (NumberFormatException e) {
				LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
			}
			if (map.containsKey("mediatype")) {
				try {
					begindate.setMediaType(Integer.valueOf(map.get("mediatype")));
				} catch (NumberFormatException e) {
					LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
				}
			}
			if (map.containsKey("queuetype")) {
				try {
					begindate.setQueueType(Integer.valueOf(map.get("queuetype")));
				} catch (NumberFormatException e) {
					LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
				}
			}
			if (map.containsKey("priority")) {
				try {
					begindate.setPriority(Integer.valueOf(map.get("priority")));
				} catch (NumberFormatException e) {
					LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
				}
			}
			if (map.containsKey("operid")) {
				try {
					begindate.setOperid(Integer.valueOf(map.get("operid")));
				} catch (NumberFormatException e) {
					LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
				}
			}
			if (map.containsKey("agtqtimeout")) {
				try {
					int timeout = Integer.valueOf(map.get("agtqtimeout"));
					// Both queue timeouts are capped at 60, so "90" is sent as 60; smaller and
					// negative values pass unchanged.
					if(timeout > 60){
						timeout = 60;
					}
					begindate.setAgtqtimeout(timeout);
				} catch (NumberFormatException e) {
					LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
				}
			}
			if (map.containsKey("skillqtimeout")) {
				try {
					int timeout = Integer.valueOf(map.get("skillqtimeout"));
					if(timeout > 60){
						timeout = 60;
					}
					begindate.setSkillqtimeout(timeout);
				} catch (NumberFormatException e) {
					LogClass.getLogInstance().addLog(TAG,"BeginCall set parameters for send",e);
				}
			}
			if (map.containsKey("userdata")) {
				begindate.setUserdata(map.get("userdata"));
			}
			if (map.containsKey("fixuserdata")) {
				begindate.setFixuserdata(map.get("fixuserdata"));
			}
			task.setCallParam(date, begindate);
			// Reused map, refilled for each request so that cancelCall sees only this call's
			// account, service key and flow number.
			if(lastCallParam != null){
				lastCallParam.clear();
			}else{
				lastCallParam = new HashMap<String, String>();
			}
			lastCallParam.put("sysaccount", begindate.getSysAccount());
			lastCallParam.put("usraccount", begindate.getUsrAccount());
			lastCallParam.put("servicekey", String.valueOf(begindate.getServiceKey()));
			lastCallParam.put("begincallflowno", date.getFlowno());
			begainCallTime = new Date().getTime();
			// The reply map is read here, and beginResponse is set to true before parsing so that
			// held connected notices are released even if parsing fails.
			Map<String, String> reponseMap = task.getNetworkReponse();
			result = new HashMap<String, String>();
			try {
				beginResponse = true;
				qResult = Integer.valueOf(reponseMap.get("qresult"));
				// When qresult equals CODE_ERROR_RESPONSE_RESULT, the server's "result" plus 100
				// is returned instead; for example, a result of 3 becomes 103.
				if(qResult == ErrorCode.CODE_ERROR_RESPONSE_RESULT){
					qResult = Integer.valueOf(reponseMap.get("result"))+100;
				}
				reponseMap.clear();
				result.put("qresult", String.valueOf(qResult));
				// Any qresult other than 999 ends the attempt: call state is cleared and
				// releaseCall hangs up. With 999 the state is kept, so the callback is
				// auto-answered and cancelCall can still run.
				if(qResult != 999){
					callingOut = false;
					if(lastCallParam != null){
						lastCallParam.clear();
					}
					callOutNum = null;
					releaseCall();
				}else{
					beginResultSuc = true;
				}
			} catch (NumberFormatException e) {
				LogClass.getLogInstance().addLog(TAG,"BeginCall reponse qResult",e);
				// An unparsable qresult is reported as -2, and the call state set above is left in
				// place.
				result.put("qresult", String.valueOf(-2));
			}
		} else {
			LogClass.getLogInstance().addLog(TAG,"Parameters has not magw url");
			result = new HashMap<String, String>();
			result.put("qresult", String.valueOf(ErrorCode.CODE_ERROR_PARAM));
		}
		return result;
	}
	
	/**
	 * 取消外呼请求
	 * @return 成功返回0,距外呼请求不足3秒返回-5,未注册返回-4,异常返回-1
	 */
	public int cancelCall() {
		int res = -1;
		LogClass.getLogInstance().addLog(TAG,"Call start cancelCall to magw");
		if (null != lastCallParam && lastCallParam.containsKey("sysaccount")
				&& lastCallParam.containsKey("usraccount")
				&& lastCallParam.containsKey("servicekey")
				&& lastCallParam.containsKey("begincallflowno")) {
			if (uwcStatus != 1){
				LogClass.getLogInstance().addLog(TAG,"Uwc has not register for cancelCall");
				return ErrorCode.CODE_NOT_REGISTER;
			}
			long currentDate = new Date().getTime();
			if(currentDate - begainCallTime < 3000){
				return ErrorCode.CODE_OPERATION_WAITE;
			}
			EndCallWebService task = new EndCallWebService(magwUrl);
			CallRequestData date = new CallRequestData();
			date.setClientid("YOUR_CLIENT_ID");
			date.setPassword("YOUR_PASSWORD");
			date.setService("EndCallEx");
			EndCallRequestData enddate = new EndCallRequestData();
			enddate.setSysAccount(lastCallParam.get("sysaccount"));
			enddate.setUsrAccount(lastCallParam.get("usraccount"));
			enddate.setOpertype(1);
			enddate.setBegincallflowno(lastCallParam.get("begincallflowno"));
			try {
				enddate.setServiceKey(Integer.valueOf(lastCallParam.get("servicekey")));
			} catch (NumberFormatException e) {
				LogClass.getLogInstance().addLog(TAG,"CancelCall set parameters for send",e);
			}
			task.setCallParam(date, enddate);
			Map<String, String> reponseMap = task.getNetworkReponse();
			try {
				res = Integer.valueOf(reponseMap.get("operresult"));
				// The same rule as beginCall applies: CODE_ERROR_RESPONSE_RESULT is replaced by
				// the server "result" plus 100.
				if(res == ErrorCode.CODE_ERROR_RESPONSE_RESULT){
					res = Integer.valueOf(reponseMap.get("result"))+100;
				}
				reponseMap.clear();
				// Only a successful cancel resets the driver call and clears the outgoing call
				// state; on other results the state is kept, so a retry is possible.
				if(res == 0){
					LogClass.getLogInstance().addLog(TAG,"Call Sipphone reset call");
					SipPhoneDriver.resetCall();
					callingOut = false;
					callOutNum = null;
					if(lastCallParam != null){
						lastCallParam.clear();
					}
				}
			} catch (NumberFormatException e) {
				LogClass.getLogInstance().addLog(TAG,"BeginCall reponse qResult",e);
			}
		} else {
			LogClass.getLogInstance().addLog(TAG,"Parameters has not accesscode or servicekey or skillno");
			res = -1;
		}
		return res;
	}
	
	/**
	 * 设置视频相关参数
	 * @param map 接口参数
	 * resolution: 上传图像分辨率
	 * fps: 每秒多少帧
	 * @return 成功返回0,异常返回-1
	 */
	public int setVideoParam(HashMap<String, String> map) {
		int res = -1;
		if (map.containsKey("resolution")) { 
			String resolution = map.get("resolution");
			if ("720P".equalsIgnoreCase(resolution)) {
				VideoRenderer.nativeSetVideoResolutionParam(5);
			} else if ("VGA".equalsIgnoreCase(resolution)) {
				VideoRenderer.nativeSetVideoResolutionParam(6);
			} else if ("CIF".equalsIgnoreCase(resolution)) {
				VideoRenderer.nativeSetVideoResolutionParam(2);
			}
			res = 0;
			LogClass.getLogInstance().addLog(TAG,"Set video param resolution " + resolution);
		} 
		if (map.containsKey("fps")) { 
			String fpsStr = map.get("fps");
			try {
				int fps = Integer.valueOf(fpsStr);
				VideoRenderer.nativeSetVideoFPSParam(fps);
				res = 0;
			} catch (NumberFormatException e) {
				LogClass.getLogInstance().addLog(TAG,"setVideoParam set fps",e);
			}
			LogClass.getLogInstance().addLog(TAG,"Set video param fps " + fpsStr);
		}
		return res;
	}
	
	/**
	 * 向服务器发送消息提示
	 * @param infomsg 发送的消息
	 * @return 返回0
	 */
	public int sendInfoMsg(String infomsg){
		int res = 0;
		String msg;
		msg = String.format(Locale.ENGLISH, "VCID=%s;AGTID=%s;INFOMSG=%s", vcid, agtid, infomsg);
		LogClass.getLogInstance().addLog( TAG, String.format("Send to agt msg: %s", msg));
		SipPhoneDriver.sendInfoMsg(msg);
		return res;
	}
	
	/**
	 * 向UWC传递参数设置
	 * @param map 接口参数
	 * localpath: 本地缓存路径
	 * recordfilename: 录音文件名称
	 * @return 成功返回0,异常返回-1
	 */
	public int setUWCData(HashMap<String, String> map) {
		int res = -1;
		if (map.containsKey("localpath")) { 
			localPath = map.get("localpath");
			LogClass.getLogInstance().addLog(TAG,String.format("Set localPath for save media file :%s",localPath));
			SipPhoneDriver.setFilePath(localPath);
			res = 0;
		} 
		if (map.containsKey("recordfilename")) { 
			String recordname = map.get("recordfilename");
			LogClass.getLogInstance().addLog(TAG,String.format("Set record file name :%s",recordname));
			SipPhoneDriver.setRecordFile(recordname);
			res = 0;
		} 
		return res;
	}
	
	/**
	 * 从UWC获取参数数据
	 * @return phonenum: 电话号码
	           vcid: 用户的技能组ID
	           uid：用户id
	           snapshotpath: 截图上传服务器路径
		 	   localpath: 本地缓存地址
	 */
	public HashMap<String, String> getUWCData(){
		LogClass.getLogInstance().addLog(TAG,"get UWCData tel:"+sipdata.getStch()+sipdata.getStrh()+sipdata.getTel());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phonenum", sipdata.getStch()+sipdata.getStrh()+sipdata.getTel());
		map.put("vcid",sipdata.getVcid());
		map.put("uid", sipdata.getUid());
		map.put("snapshotpath", sipdata.getSnapshotpath());
		map.put("localpath", localPath);
		return map;
	}
	
	/**
	 * 获取摄像头支持的分辨率列表
	 */
	public List<Camera.Size> getCameraSupportPreviewSizes(int cameraId){
		Camera mCamera = null;  
		List<Camera.Size> supportedSizes = null; 
		try {
			mCamera = Camera.open(cameraId);
	    	Camera.Parameters p = mCamera.getParameters();
	    	supportedSizes = p.getSupportedPreviewSizes();
		} catch(Exception e) { 
			LogClass.getLogInstance().addLog(TAG,"camera support preview sizes",e);
		} finally{
	        if(mCamera != null){
	    		mCamera.release(); 
	    	}
		}
    	return supportedSizes;
	}

	/**
	 * 获取摄像头支持的图片输出分辨率列表
	 */
	public List<Camera.Size> getCameraSupportPictureSizes(int cameraId){
		Camera mCamera = null;
		List<Camera.Size> supportedSizes = null; 
		try {
			mCamera = Camera.open(cameraId);
	    	Camera.Parameters p = mCamera.getParameters();
	    	supportedSizes = p.getSupportedPictureSizes();
		} catch(Exception e) { 
			LogClass.getLogInstance().addLog(TAG,"camera support picture sizes",e);
		} finally{
	        if(mCamera != null){
	    		mCamera.release(); 
	    	}
		}
    	return supportedSizes;
	}

	/**
	 * Draws the picture's time and GPS data onto the image through ImageUtil. Returns 0 when a new
	 * path comes back, and -1 for a null or empty path, an exception or a null result.
	 */
	public int saveInfoToPicture(String pathname){
		int res = -1;
		if(null != pathname && !"".equalsIgnoreCase(pathname)){
			String newpathname = null;
			try{
				newpathname = ImageUtil.drawTextToBitmap(mContext, pathname, ImageUtil.getPictureTime(pathname), ImageUtil.getPictureGPS(pathname));
			} catch (Exception e){
				LogClass.getLogInstance().addLog(TAG,"draw text to bitmap",e);
			}
			if(newpathname != null){
				res = 0;
			}
		}
		return res;
	}
	//**********************************************下面为透传SipJar的接口*********
	
	/**
	 * 透传SipJar的接口 挂断电话
	 */
	public int releaseCall(){
		callOutNum = null;
		LogClass.getLogInstance().addLog( TAG, "Call Sipphone hungup and bye");
		SipPhoneDriver.hungupAndBye();
		return 0;
	}

	/**
	 * 透传SipJar的接口 接听电话
	 */
	public int answerCall(){
		LogClass.getLogInstance().addLog( TAG, "Call Sipphone answer");
		SipPhoneDriver.answer();
		return 0;
	}

	/**
	 * 透传SipJar的接口 拒绝电话
	 */
	public int rejectCall(){
		LogClass.getLogInstance().addLog( TAG, "Call Sipphone reject call");
		SipPhoneDriver.rejectCall();
		return 0;
	}

	/**
	 * 推送视频帧到编码器
	 */
	public int putFrameToEncoder(byte[] nv21, int len) {
		if (null != nv21) {
			VideoRenderer.putFrameToEncoder(nv21);
		}
		return 0;
	}

	/**
	 * The message codes are 0 for incoming call, 1 for connected and 2 for peer hangup or cancel.
	 * Each one carries a copy of the driver message and is broadcast on this handler's thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message message) {
			Message sipmsg;// 通知给上层APP
			android.os.Message msg;
			switch (message.what) {
			case 0:
				sipmsg = (Message) message.obj;
				uwcBroadcase.broadcastMessage(sipmsg);
				break;
			case 1:
				if(beginResponse){
					LogClass.getLogInstance().addLog( TAG, "send connected msg to APP");
					sipmsg = (Message) message.obj;
					uwcBroadcase.broadcastMessage(sipmsg);
				}else{
					// 外呼请求尚未返回，稍后重试
					LogClass.getLogInstance().addLog( TAG, "wait begincall response");
					// A connected notice is re-posted every 100 ms until beginCall has read its
					// reply, so the app never sees a connection before the call request's result.
					msg = handler.obtainMessage();
					msg.obj = message.obj;
					msg.what = message.what;
					handler.sendMessageDelayed(msg,100);
				}
				break;
			case 2:
				sipmsg = (Message) message.obj;
				uwcBroadcase.broadcastMessage(sipmsg);
				break;
			}
			return true;
		}
	});
}
