/*
 * Full-screen incoming-call prompt that wakes the screen, loops the default ringtone and vibrates
 * until the user answers or rejects, or a call-release broadcast arrives. Answer and reject go
 * through the application's shared call client, then stop sound and vibration and close the
 * screen. onDestroy stops them again, releases the wake lock and unregisters the receiver;
 * repeated stops do nothing because the stop helpers null their fields.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.renrato.app.R;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.util.DateTimeUtil;

import java.util.HashMap;

public class RingCallActivity extends Activity implements
		android.view.View.OnClickListener {
	public static final String TAG = "RingCallActivity";
	private TextView arecalls_phone;
	private String dstobj;
	private RenraToApplication application;
	private UwcClient client;
	private PowerManager.WakeLock wakeLock;
	private MediaPlayer mediaPlayer = null;
	private Vibrator vibrator;
	/** vibrator align to emergency call */
	private final int EMG_VIBRATE_LENGTH = 1000;
	private final int EMG_VIBRATE_PAUSE = 1000;
	/**
	 * Vibration pattern: wait 1000 ms, then vibrate 1000 ms; with repeat index 0 in vibratorstart
	 * it loops from the start until cancel.
	 */
	private final long[] mVibratePattern = { EMG_VIBRATE_LENGTH,
			EMG_VIBRATE_PAUSE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ring_activity_layout);
		initView();
		acqureWakeLockOn();
		registerBroadcastForReceiveEndcall();
		vibratorstart();
		playsound();
		// The client is fetched after ringing starts; it is used only from button clicks.
		application = RenraToApplication.getInstance();
		client = application.getClient();

	}

	private void initView() {
		dstobj = getIntent().getStringExtra("dstobj");
		arecalls_phone = findViewById(R.id.ring_call_phone);

		this.findViewById(R.id.arecalls_callback_answer).setOnClickListener(
				this);
		this.findViewById(R.id.arecalls_callback_hangup)
				.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed, so the prompt is left only by answering, rejecting or the
		// release broadcast.
		return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arecalls_callback_answer:
			SettingDataUtils settingDataUtils=new SettingDataUtils(getApplicationContext());
			String saveVideoFlag=settingDataUtils.getSavevideoFlag();
			HashMap<String, String> map;
			// 此处用来判断是否录像，1为录像
			if("1".equals(saveVideoFlag)){
				map = new HashMap<String, String>();
				// Names the recording with the current time down to milliseconds plus .mp4, set on
				// the client before answering.
				map.put("recordfilename",DateTimeUtil.getCurrentTime("yyyyMMddHHmmssSSS")
						+ ".mp4");
				client.setUWCData(map);
			}
			
			LogClass.getLogInstance().addLog("RingCallActivity",
					"App answerCall sipphone");
			int aa = client.answerCall();
			// answerCall returns 0 on success; any other value releases the call and shows a
			// failure toast.
			if (aa == 0) {
				Constants.appCall = 0;
			} else {
				client.releaseCall();
				Toast.makeText(RingCallActivity.this,
						"来电接听失败!",
						Toast.LENGTH_LONG).show();
			}
			playstop();
			vibratestop();
			finish();
			break;
		case R.id.arecalls_callback_hangup:

			client.rejectCall();
			playstop();
			vibratestop();
			finish();
			break;
		}
	}

	private void playsound() {
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// The player is created and prepared only once; if prepare fails, start below throws and
		// the error is logged instead.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			try {

				mediaPlayer.setDataSource(this, alert);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();

			} catch (Exception e) {
				e.printStackTrace();
				LogClass.getLogInstance().PrintExceptionStackTrace("Ring", e);
			}
		}

		try {

			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			LogClass.getLogInstance().PrintExceptionStackTrace("Ring", e);
		}

	}

	private void playstop() {

		if (mediaPlayer != null) {
			try {

				// stop can throw IllegalStateException when the player never reached a playable
				// state; release still runs afterwards.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				LogClass.getLogInstance().PrintExceptionStackTrace("Ring", e);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void vibratorstart() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		vibrator.vibrate(mVibratePattern, 0); // repeat

	}

	private void vibratestop() {
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}

	private void acqureWakeLockOn() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE,
						"incommingcall");
		// With reference counting off, one release frees the lock however many times it was
		// acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

	}

	private void releaseWakeLock() {
		if (wakeLock != null)
			wakeLock.release();
		wakeLock = null;
	}

	/**
	 * Closes the prompt when the call is released elsewhere, stopping vibration and ringing first.
	 */
	private BroadcastReceiver mEndcallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "endcall receiver");
			vibratestop();
			playstop();
			finish();
		}

	};

	private void registerBroadcastForReceiveEndcall() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talletia.ngcc.sipphone.release.call");
		// From API 33 a runtime receiver must state whether it is exported; this one is not, so
		// other apps cannot send to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mEndcallReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mEndcallReceiver, intentFilter);
		}
	}

	private void unregisterBroadcastForReceiveEndcall() {
		unregisterReceiver(mEndcallReceiver);
	}

	@Override
	protected void onDestroy() {

		// Repeats the stops for a screen destroyed without a button press; each helper does
		// nothing once its field is null.
		playstop();
		vibratestop();
		releaseWakeLock();
		unregisterBroadcastForReceiveEndcall();

		super.onDestroy();
	}

}
