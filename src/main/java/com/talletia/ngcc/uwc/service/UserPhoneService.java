/*
 * Keeps the shared UWC client's call and network events flowing into the app for as long as this
 * started service lives. In onCreate it takes the client from the application object and registers
 * one listener. The listener logs each message and turns its type into one of three things: an
 * activity launch, a broadcast for other components, or a message to the handler. The handler
 * shows the poor-network toast or restarts video registration. onDestroy disposes the client.
 */
package com.talletia.ngcc.uwc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.activity.RingCallActivity;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.video.RegistVideo;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.activity.CallingActivity;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.message.OnMessageListener;
import com.talletia.sipphone.android.message.MessageType;

public class UserPhoneService extends Service
{
    private static final String TAG = "UserPhoneService";
    /**用户收到INFO消息广播**/
    public static final String BROAD_CAST_SIPPHONE_INFO = "com.talletia.ngcc.sipphone.info.message";
    public static final String INFOMESSAGE = "InfoMessage";
    /**收到重置通知时，通知软电话恢复**/
    public static final String BROAD_CAST_SIPPHONE_RESET = "com.talletia.ngcc.sipphone.info.reset";
    
    /**对端挂机时，用此消息通知软电话应该挂断 **/
    public static final String BROAD_CAST_SIPPHONE_RELEASE_CALL = "com.talletia.ngcc.sipphone.release.call";
    public static final String BROAD_CAST_ACTION_SERVICE = "com.talletia.ngcc.user.sipphone.request.SERVICE";
    public static final String MEDIATYPE = "mediatype";
    public static final String DSTOBJ = "dstobj";
    /**
     * Set in onCreate and disposed in onDestroy, so it is null before onCreate runs.
     */
    private UwcClient client;
	private RenraToApplication application;
	

	@Override
	public IBinder onBind(Intent intent)
    {
        
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }
 

	@Override
	public void onCreate()
	{
	    super.onCreate();

		application = RenraToApplication.getInstance();
		client = application.getClient();
		
		// Message types not listed in the switch reach default and are ignored after being logged.
		client.addListener(new OnMessageListener()
		{
			@Override
			public void onMessage(com.talletia.sipphone.android.message.Message msg)
			{
				RenraToApplication.getInstance();
				LogClass.getLogInstance().addLog(TAG,
						String.format("APP <<< onMessage %d", Integer.valueOf(msg.getType().getType())));
			  	Log.d(TAG,String.format("APP <<< onMessage %d", Integer.valueOf(msg.getType().getType())));
				switch (msg.getType())
				{
				case NOTIFY_INCOMING_CALL:
					// The message argument goes unchanged to RingCallActivity under DSTOBJ;
					// FLAG_ACTIVITY_NEW_TASK is required when a Service context starts an
					// activity.
					String arg = msg.getArg();
					Intent intentincall = new Intent();
					intentincall.setClass(UserPhoneService.this, RingCallActivity.class);
					intentincall.putExtra(DSTOBJ, arg);
					intentincall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentincall);
					break;
				case NOTIFY_PEER_HANGUP:   //对方挂机
					// NOTIFY_PEER_HANGUP sets peerhup to true and NOTIFY_CONNECTED clears it, so
					// it records whether the latest call ended on the remote side.
					RenraToApplication.getInstance().peerhup = true;
					Intent intent  = new Intent();
					intent.setAction(BROAD_CAST_SIPPHONE_RELEASE_CALL);
					sendBroadcast(intent);
					break;
				case NOTIFY_CONNECTED:
					// 做界面跳转
					LogClass.getLogInstance().addLog(TAG,
							String.format("APP <<< GET_MEDIATYPE %s",
									msg.getArg()));
					RenraToApplication.getInstance().peerhup = false;
					Intent i = new Intent();
					i.setClass(UserPhoneService.this, CallingActivity.class);
					i.putExtra(MEDIATYPE, msg.getArg());
					// SINGLE_TOP reuses a CallingActivity already at the top of its task instead
					// of stacking a second one.
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					break;
				case NOTIFY_LOSS_PACKET:
					// 丢包时提示网络不稳定
					Message m = handler.obtainMessage();
					m.what = NETWORK_POOR;
					m.sendToTarget();
					break;
				case NOTIFY_INFO_MSG:
					Intent intentinfo = new Intent();
					intentinfo.setAction(BROAD_CAST_SIPPHONE_INFO);
					intentinfo.putExtra(INFOMESSAGE, msg.getArg());
					sendBroadcast(intentinfo);
					
					break;
					//notify reset info
				case NOTIFY_RESET:
					Intent intentreset = new Intent();
					intentreset.setAction(BROAD_CAST_SIPPHONE_RESET);
					sendBroadcast(intentreset);
					
					break;
				case NOTIFY_OPTION_TIMEOUT:
					UserDataUtils utils = new UserDataUtils(getApplicationContext());
					// The video registration flag is reset to "0" before NETWORK_STATE is posted,
					// so it stays cleared even when the handler skips re-registration.
					utils.saveVideoRegist("0");
					Message mm = handler.obtainMessage();
					mm.what = NETWORK_STATE;
					mm.sendToTarget();
					break;
				default:
					break;
				}
			}
		});
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service if it is killed; the start intent
		// itself is ignored.
		return START_STICKY;
	}

	
	@Override
	public void onDestroy()
	{
		client.dispose();
		super.onDestroy();
	}
	
	private static final int NETWORK_POOR = 1;
	private static final int NETWORK_STATE = 0;
	/**
	 * Created during construction, so it uses the looper of the thread that instantiates the
	 * service; returning true marks every message as handled.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case NETWORK_POOR:
				Toast.makeText(UserPhoneService.this, "当前网络不稳定!", Toast.LENGTH_LONG).show();
				break;
			
			case NETWORK_STATE:
				// Re-registration runs only when no call is active and none of the other three
				// registration paths is flagged, which keeps two registrations from running at
				// once.
				if(!Constants.IS_ONCALL && !Constants.IS_REGIST_BY_BEGINCALL 
						&& !Constants.IS_REGIST_BY_NETCHANGE && !Constants.IS_REGIST_BY_REOPEN){
					UserDataUtils utils = new UserDataUtils(getApplicationContext());
					utils.saveVideoRegist("0");
					RegistVideo rv = new RegistVideo(getApplicationContext(), 5);
					rv.init();
				}
				break;

			default:
				break;
			}
			return true;
		}
	});

}
