/*
 * Handles broadcasts from the push SDK. For a pass-through message (action 10001) it acknowledges
 * receipt to the push service, parses the JSON payload into a MobileSendMessageDto, stores it
 * unless a row with the same Uuid exists, and for news types 12 and 1 updates the local case
 * tables. It then posts a status-bar notification, broadcasts so the message count can refresh
 * and, when a connection is reported, sends the receive time to the server on a background thread.
 * The messageDto field is shared by onReceive, getNotification and that thread, so it must be set
 * before either runs.
 */
package com.talrivel.survey.b.android.renrato.pushmessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBPrpMobileSendMessage;
import com.talrivel.survey.b.android.renrato.activity.InfomationTypeActivity;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;
import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.talrivel.survey.b.android.renrato.network.NetworkConnectionUtil;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

	private NotificationManager barmanager;
	private Notification notice;
	public static StringBuilder payloadData = new StringBuilder();
	/**
	 * Last parsed message; getNotification and the acknowledgement Runnable read this field rather
	 * than a parameter, so it must stay assigned until both have used it.
	 */
	private MobileSendMessageDto messageDto;
	private CaseInfoDto infoDto;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// Dispatches on the SDK's action code: 10001 carries payload bytes, 10002 the client id,
		// and anything else is ignored.
		switch (bundle.getInt("action")) {
		// 透传数据
		case 10001: {
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			// The feedback with code 90001 is sent before the payload is checked, so the push
			// service gets it even when the payload is null or fails to parse.
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				String data = new String(payload);
				// Cleared so a message from an earlier broadcast on this instance cannot reach the
				// notification or acknowledgement when parsing fails.
				messageDto = null;
				try {
					// The date pattern lets Gson fill Date fields of the DTO from text in the same
					// yyyy-MM-dd HH:mm:ss form that dateFormate writes.
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					// Only the "mobileSendMessageDto" object is mapped. A missing key throws
					// JSONException, which skips all DB work, and without a message the
					// notification below is skipped too.
					messageDto = gson.fromJson(new JSONObject(data)
							.getJSONObject("mobileSendMessageDto").toString(),
							new TypeToken<MobileSendMessageDto>() {
							}.getType());
					// 将消息存到DB
					DBPrpMobileSendMessage dbPrpMobileSendMessage = new DBPrpMobileSendMessage(
							context);
					boolean isSave = false;
					// A message is inserted only when findByCondition finds no row with its Uuid;
					// sqlEscapeString quotes the value as a SQL literal, so abc becomes 'abc'.
					List<MobileSendMessageDto> message = null;
					try {
						if(messageDto != null){
						  // Stamps the message with the current user's code and marks it unread
						  // before the duplicate check and insert.
						  messageDto.setLoginMobile(new UserDataUtils(context).getUserCode());
						  messageDto.setIsRead("0");
						}
						message = dbPrpMobileSendMessage
								.findByCondition("Uuid="
										+ DatabaseUtils.sqlEscapeString(String.valueOf(messageDto.getUuid())));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (message.size() < 1) {
						isSave = true;
					}
					if (isSave) {
						DBPrpMobileSendMessage dbPrpMobileSendMessage1 = new DBPrpMobileSendMessage(
								context);
						try {
							dbPrpMobileSendMessage1.insert(messageDto);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 如果是改派消息直接处理，更改案件的状态
					if (String.valueOf(messageDto.getNewstype()).equals("12")) {
						// News type 12, the redispatch title in getNotification: the case row is
						// read, set to status 0, deleted and reinserted, its upload record is
						// removed, and a broadcast carries the CaseNo to listeners. String.valueOf
						// turns a null news type into the text null, which matches neither 12 nor
						// 1.
						String caseNo = messageDto.getCaseNo();
						DBCaseInfo dbcaseInfo = new DBCaseInfo(context);
						DBCaseUploadInfo caseUploadInfo = new DBCaseUploadInfo(
								context);
						try {
							String caseNoArg = DatabaseUtils.sqlEscapeString(String.valueOf(caseNo));
							CaseInfoDto findNameByCondition = dbcaseInfo
									.findNameByCondition("CaseNo = " + caseNoArg);
							findNameByCondition.setCaseStatus(0);
							dbcaseInfo.deleteByCondition("CaseNo = " + caseNoArg);
							dbcaseInfo.insert(findNameByCondition);
							// The upload record is deleted only when one exists for this case
							// number.
							if(caseUploadInfo.findNameByCondition("CaseNo ="+caseNoArg)!=null){
								caseUploadInfo.deleteByPath("CaseNo = "+caseNoArg);
							}
							Intent intent2 = new Intent("com.sinosoft.amobilesurvey.newstype_redispatch");
							intent2.putExtra("CaseNo", caseNo);
							context.sendBroadcast(intent2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
					// 如果是新案件消息先更新案件到DB
					    if(String.valueOf(messageDto.getNewstype()).equals("1")){
					    	// News type 1: the payload's caseInfoDto object is parsed too. If that
					    	// key is missing, the JSONException goes to the outer catch after the
					    	// message is already saved, and because messageDto is set the
					    	// notification still follows.
					    	infoDto = gson.fromJson(new JSONObject(data).getJSONObject("caseInfoDto").toString(), new TypeToken<CaseInfoDto>(){}.getType());
					    	//将案件数据存到本地
					    	DBCaseInfo caseInfo = new DBCaseInfo(context);
					    	List<CaseInfoDto> caseInfoList = null;
					    	try{
					    		if(infoDto != null){
					    			// Stamps the case with the current user's code, as is done for
					    			// the message.
					    			infoDto.setLoginMobile(new UserDataUtils(context).getUserCode());
					    		}
					    		caseInfoList = caseInfo.findByCondition("Uuid="+DatabaseUtils.sqlEscapeString(String.valueOf(infoDto.getUuid())));
					    	}catch(Exception e){
					    		e.printStackTrace();
					    	} 
					    	// An existing case with the same Uuid is deleted first, so the insert
					    	// below replaces it rather than adding a second row.
					    	if(caseInfoList.size()>0){
					    		try{
					    			DBCaseInfo caseInfo1 = new DBCaseInfo(context);
					    			caseInfo1.deleteByCondition("Uuid="+DatabaseUtils.sqlEscapeString(String.valueOf(infoDto.getUuid())));
					    		}catch(Exception e){
					    			e.printStackTrace();
					    		}
					    	}
					    	try{
					    		DBCaseInfo caseInfo2 = new DBCaseInfo(context);
					    		caseInfo2.insert(infoDto);
					    	}catch(Exception e){
					    		e.printStackTrace();
					    	}
				    }
			    }
			    	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Without a parsed message no notification, count broadcast or acknowledgement is
				// sent.
				if (messageDto == null) {
					break;
				}
				// 调用通知栏
				this.getNotification(context);
				// 调用首页消息列表数字显示
				Intent intent1 = new Intent(
						"com.sinosoft.amobilesurvey.ListenMessageNumber");
				// 发送广播
				context.sendBroadcast(intent1);

				// 向服务端通知消息已接收
				new NetworkConnectionUtil(context);
				// The NetworkConnectionUtil instance is discarded; only the static stateFlag is
				// read afterwards, and the acknowledgement is sent only when it is true.
				if (NetworkConnectionUtil.stateFlag) {
					// The HTTP call runs on a new thread so onReceive can return at once. The
					// Runnable reads the messageDto field when it runs, not a copy taken here.
					new Thread(new Runnable() {

						@Override
						public void run() {
							CiInfoHttpConnect chf = new CiInfoHttpConnect();
							JSONObject obj = new JSONObject();
							try {
								obj.put("messageUuid", messageDto.getUuid());
								obj.put("receiveTime", PushDemoReceiver
										.dateFormate(new Date()).toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							List<NameValuePair> pair = new ArrayList<NameValuePair>();
							// The server receives a single form field, jsonstr, holding
							// messageUuid and receiveTime, posted to callBackMessage.action.
							pair.add(new BasicNameValuePair("jsonstr", obj
									.toString()));
							chf.getBaseInfo(pair, context,
									"callBackMessage.action", Constants.ACCESS_HTTP);
						}
					}).start();
				}

			}
			break;
		}
		// 获取ClientID
		case 10002:
			String cid = bundle.getString("clientid");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a notification that opens InfomationTypeActivity, cancels itself when tapped and
	 * plays the default sound and vibration. The title comes from news types 1 to 12, otherwise it
	 * stays the default, and the text is getNewsMessage. It needs messageDto to be non-null.
	 */
	private void getNotification(Context context) {
		barmanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notice = new Notification(R.drawable.ic_launcher, "移动查勘",
				System.currentTimeMillis());
		notice.when = System.currentTimeMillis();
		notice.flags = Notification.FLAG_AUTO_CANCEL;
		notice.defaults |= Notification.DEFAULT_VIBRATE;
		notice.defaults |= Notification.DEFAULT_SOUND;
		Intent appIntent = new Intent(context, InfomationTypeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				appIntent, 0);
		String titleName = "移动查勘";
		// The null check comes first because each later comparison with an int literal unboxes the
		// value.
		if (messageDto.getNewstype() == null) {
			// no news type: keep the default title
		} else if (messageDto.getNewstype() == 1) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_REGISTER);
		} else if (messageDto.getNewstype() == 2) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_VIDEOFINISH);
		} else if (messageDto.getNewstype() == 3) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_DAMAGEFINISH);
		} else if (messageDto.getNewstype() == 4) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_PICTUREUPLOAD);
		} else if (messageDto.getNewstype() == 5) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_SCHEFINISH);
		} else if (messageDto.getNewstype() == 6) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_TURNPERSON);
		} else if (messageDto.getNewstype() == 7) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_CANCLE);
		} else if (messageDto.getNewstype() == 8) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_TURNNORMAL);
		} else if (messageDto.getNewstype() == 9) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_PAPERUPLOAD);
		} else if (messageDto.getNewstype() == 10) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_FEEDBACKRESULT);
		} else if (messageDto.getNewstype() == 11) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_TASKFEEDBACKRESULT);
		} else if (messageDto.getNewstype() == 12) {
			titleName = context.getResources().getString(
					R.string.NEWSTYPE_REDISPATCH);
		}
		notice.setLatestEventInfo(context, titleName, messageDto.getNewsMessage(),
				contentIntent);
		// The fixed id 1 makes each new message replace the previous notification instead of
		// adding another.
		barmanager.notify(1, notice);
	}

	// 格式化日期
	public static CharSequence dateFormate(Date damageDate) {
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state and
		// this method is called from the background acknowledgement thread.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(damageDate);
	}
	
	/**
	 * Wraps updateCaseStustas, followed by getCaseList with 10, 1 and an empty string, in a
	 * Runnable that captures the context.
	 */
	private void updateCaseInfo(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				netWorkUtils.updateCaseStustas();
				netWorkUtils.getCaseList("10", "1", "");
			}
		});
}
}
