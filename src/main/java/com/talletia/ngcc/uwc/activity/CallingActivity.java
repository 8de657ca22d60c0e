/*
 * Runs the screen for one active call: it keeps the display on, picks a video resolution that the
 * back camera supports, sizes the local preview to keep its aspect ratio, and draws the remote
 * stream through an OpenGL renderer. Control commands arrive as broadcasts carrying a
 * pipe-separated info message, which processInfo turns into camera, flash, zoom, overlay, text and
 * snapshot actions, answering most of them through the shared client. Snapshots from the button or
 * from a remote command are taken by the camera view, then uploaded and recorded on a worker
 * thread, with the outcome posted back to the main thread as a toast. A timer samples received
 * bytes to compute a download rate. The hang-up button, the back key, onPause and a reset
 * broadcast all release the call and finish the activity, and onDestroy clears the on-call flag,
 * cancels the timer, turns the speaker off and unregisters the receiver.
 */
package com.talletia.ngcc.uwc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.player.VideoRenderer;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.utils.CameraUtil;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.talrivel.survey.b.android.renrato.utils.DeleteVideoPictureToDB;
import com.talrivel.survey.b.android.renrato.utils.SaveVideoPictureToDB;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.util.UploadUtil;
import com.talletia.ngcc.uwc.view.AlwaysMarqueeTextView;
import com.talletia.ngcc.uwc.view.CameraView;
import com.talletia.ngcc.uwc.view.DrawImageView;
import com.talletia.ngcc.uwc.view.RotateImageView;
import com.talletia.ngcc.uwc.view.SipPreference;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallingActivity extends Activity {
	private static final String TAG = "CallingActivity";

	/**
	 * Local preview surface handed to CameraView in initCamera; onCreate rewrites its layout
	 * params to fit the camera frame's aspect ratio.
	 */
	private SurfaceView localCameraSurfaceView;
	/**
	 * Remote video surface, set up for OpenGL ES 2 and redrawn continuously by videoRender.
	 */
	private GLSurfaceView remoteVideoSurfaceView;
	private VideoRenderer videoRender;
	private UwcClient client;
	/**
	 * Created lazily by initCamera, which only runs for video calls (media type "2"), so it stays
	 * null on voice calls; most command handlers check for null before using it.
	 */
	private CameraView cameraView = null;
	private DrawImageView rectView;
	private RotateImageView imgArrow;
	private AlwaysMarqueeTextView txtMessage;
	private Button imgSpeechMode;
	private RelativeLayout videoArea;
	private AudioManager audioManager;
	/**
	 * Media type read from the launching intent's "mediatype" extra; only "2" shows the video area
	 * and opens the camera.
	 */
	private String mediatype;
	private Button flashlightBtn;
	private Button takepicBtn;
	/**
	 * Case number set only by the "appdata" info command; it is null until that command arrives
	 * and is passed as-is to every database save of a snapshot.
	 */
	private String appCaseNo;

	private RenraToApplication application;
	/**
	 * Ratio of the on-screen preview size to the camera frame size, computed in onCreate and
	 * passed to rectView so rectangle coordinates given in camera pixels land on the right screen
	 * pixels.
	 */
	private float viewScale;
	private TextView netSpeed;
	/**
	 * Once the camera opens, applies the picture size that onCreate copied onto the application
	 * object, so photos are taken at that size; on failure it logs and shows a long toast instead.
	 */
	private CameraView.CameraReadyCallback callback = new CameraView.CameraReadyCallback() {
		@Override
		public void onCameraReady() {
			LogClass.getLogInstance().addLog(
					TAG,
					String.format(
							"Application sava picture size (width,height) is (%d,%d)",
							application.width, application.height));
			cameraView
					.setCameraViewPictureSize(application.width,
							application.height);
		}

		@Override
		public void onCameraError() {
			LogClass.getLogInstance().addLog(TAG,
					"Open camera failed for video call");
			Toast.makeText(CallingActivity.this, "\u6444\u50cf\u5934\u8bbe\u7f6e\u5931\u8d25",
					Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Builds the camera view once, using the resolution type that setResolutionType stored in the
	 * preference; 0 is the same value the "back" camera command passes, so video calls start on
	 * the back camera.
	 */
	private void initCamera() {
		if (cameraView == null) {
			SipPreference pre = SipPreference.getInstance(this);
			cameraView = new CameraView(this, localCameraSurfaceView,
					pre.getResolutionType());
			cameraView.setFrontBackCamera(0);
			cameraView.setCameraReadyCallback(callback);
		}
	}

	private void closeCamera() {
	}

	/**
	 * Chooses the highest resolution the back camera supports, starting from the saved setting and
	 * stepping down. For example, with "720P" saved and no matching high preview size, videopx
	 * becomes "VGA"; if the middle size matches, type 12 is stored and "VGA" is sent to the
	 * client.
	 */
	private void setResolutionType() {
		String videopx = new SettingDataUtils(getApplicationContext())
				.getVideopx();
		String videofps = "5";
		int resolutiontype = 0;
		SipPreference pre = SipPreference.getInstance(getApplicationContext());
		// Each check can rewrite videopx, so the following if blocks act as a fall-through chain
		// from 720P to VGA to CIF.
		if (videopx.equals("720P")) {
			if (!isSupportCameraSize(CameraView.HIGHT_RESOLUTION_WIDTH,
					CameraView.HIGHT_RESOLUTION_HEIGHT))
				videopx = "VGA";
			else
				resolutiontype = 13;
		}
		if (videopx.equals("VGA")) {
			if (!isSupportCameraSize(CameraView.MIDDLE_RESOLUTION_WIDTH,
					CameraView.MIDDLE_RESOLUTION_HEIGHT))
				videopx = "CIF";
			else
				resolutiontype = 12;
		}
		// If even the low size is missing, the user is told by toast and resolutiontype stays 0,
		// which onCreate's switch treats like the high resolution through its default branch.
		if (videopx.equals("CIF")) {
			if (!isSupportCameraSize(CameraView.LOW_RESOLUTION_WIDTH,
					CameraView.LOW_RESOLUTION_HEIGHT)) {
				Toast.makeText(getApplicationContext(), "\u89c6\u9891\u7ec4\u4ef6\u4e0d\u652f\u6301\u6b64\u5206\u8fa8\u7387\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458",
						Toast.LENGTH_LONG).show();
			} else {
				resolutiontype = 11;
			}

		}
		// The stored type is read back later by the layout code in onCreate and by initCamera, so
		// this write must happen before either runs.
		pre.setResolutionType(resolutiontype);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("resolution", videopx);
		map.put("fps", videofps);
		// The client gets the possibly downgraded label together with a fixed frame rate of "5".
		client.setVideoParam(map);
	}

	/**
	 * Linear scan of the back camera's preview sizes reported by the client for an exact width and
	 * height match; an empty list gives false.
	 */
	private boolean isSupportCameraSize(int width, int height) {
		boolean res = false;
		List<Camera.Size> sizes = client
				.getCameraSupportPreviewSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
		for (int i = 0; i < sizes.size(); i++) {
			if (width == sizes.get(i).width && height == sizes.get(i).height) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Sets up the call screen in a fixed order: window flags, client and receiver, net-speed
	 * timer, resolution choice, views and listeners, preview layout, then media type, audio and
	 * case status.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = this.getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		application = RenraToApplication.getInstance();
		// The client must be fetched here because setResolutionType queries it for camera preview
		// sizes a few lines below.
		client = application.getClient();
		registerBroadcastForReceiveEndcall();
		setContentView(R.layout.calling);
		// Global on-call flag, cleared again in onDestroy.
		Constants.IS_ONCALL = true;

		netSpeed = findViewById(R.id.calling_net_speed);
		// Baseline sample so the first timer tick has a previous value and time to measure
		// against.
		lastTotalRxBytes = getTotalRxBytes();
		lastTimeStamp = System.currentTimeMillis();
		timer = new Timer();
		// First tick after 1 second, then every 2 seconds on the timer's own thread; showNetSpeed
		// hands the result to handler2 so the view is only touched on the main thread.
		timer.schedule(task, 1000, 2000);

		// Must run before the layout switch and before openVideoReady, because both read the
		// resolution type this stores.
		setResolutionType();

		videoArea = (RelativeLayout) this
				.findViewById(R.id.id_calling_video_area);
		localCameraSurfaceView = (SurfaceView) this
				.findViewById(R.id.id_calling_local_surface_camera);

		// Keeps the local preview drawn above the remote GL surface, since both surfaces share one
		// window.
		localCameraSurfaceView.setZOrderMediaOverlay(true);
		remoteVideoSurfaceView = (GLSurfaceView) this
				.findViewById(R.id.id_calling_remote_surface_camera);
		// The GL version has to be set before setRenderer, which starts the render thread.
		remoteVideoSurfaceView.setEGLContextClientVersion(2);
		videoRender = new VideoRenderer(this);
		remoteVideoSurfaceView.setRenderer(videoRender);
		remoteVideoSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		rectView = findViewById(R.id.id_calling_surface_rect);
		imgArrow = (RotateImageView) this
				.findViewById(R.id.id_calling_arrow_icon);

		txtMessage = (AlwaysMarqueeTextView) this
				.findViewById(R.id.id_calling_message_text);
		imgSpeechMode = (Button) this
				.findViewById(R.id.id_calling_speech_mode);
		flashlightBtn = (Button) this
				.findViewById(R.id.id_calling_flashlight);
		takepicBtn = this.findViewById(R.id.id_calling_takepic);

		// Copies the camera's picture size onto the application object, where the camera-ready
		// callback later reads it; when no size is found, the previous values stay.
		Camera.Size size = CameraUtil.getCameraPictureSize();
		if (size != null && application != null) {
			application.width = size.width;
			application.height = size.height;
		}

		// Toggles the speaker based on the current audio route, and the helpers keep the button's
		// selected state in sync.
		imgSpeechMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioManager.isSpeakerphoneOn()) {
					setSpeekOff();
				} else {
					setSpeekOn();
				}
			}
		});

		// Reads the flash state back after setting it, so the button shows what the camera
		// actually accepted rather than what was requested.
		flashlightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean res = cameraView.isEnableFlashLight();
				cameraView.setFlashLight(!res);
				if (cameraView.isEnableFlashLight()) {
					flashlightBtn.setSelected(true);
				} else {
					flashlightBtn.setSelected(false);
				}
			}
		});
		// Manual snapshot: takes a photo into the client's "localpath" folder, then uploads it and
		// records it on a worker thread, the same way the "screenshot" command does but with a
		// vcid of "2".
		takepicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateUtil dateUtil = new DateUtil();
				String randomStr = dateUtil.createRandom(true, 6);
				// File name is "video", then the full date string, then 6 random characters from
				// DateUtil, then ".jpg", so two taps in the same second still get different names.
				final String filename = "video"
						+ DateUtil.dateToFullString(new Date()) + randomStr
						+ ".jpg";
				// Date captured at tap time and reused in both the upload URL and the success
				// reply.
				final String recerivedate = DateUtil.dateToDateStr(new Date());
				String filePath = String.format(Locale.ENGLISH, "%s/%s", client
						.getUWCData().get("localpath"), filename);
				Log.i("sysy", "filePath:" + filePath);

				if (cameraView != null) {
					System.out.println("\u5f00\u59cb\u62cd\u7167\u3002\u3002\u3002\u3002\u3002");
					cameraView
							.takePicture(
									filePath,
									new CameraView.CameraTakePictureFinishCallback() {
										@Override
										public void onCameraTakePictureFinish(
												final String filePath) {
											// Upload and database work run on a new thread, off
											// the camera callback; results reach the UI only
											// through handler.
											new Thread(new Runnable() {
												@Override
												public void run() {
													Log.i("sysy",
															"onCameraTakePictureFinish:"
																	+ filePath);
													// A success flag of "1" means the photo is kept and
													// re-recorded after a successful upload; any other
													// value means it is deleted.
													String sava_picture_success_flag = new SettingDataUtils(
															getApplicationContext())
															.getImageSuccessFlag();
													String sava_picture_fail_flag = new SettingDataUtils(
															getApplicationContext())
															.getImagefailFlag();
													boolean sucsavePic = false;
													if (sava_picture_success_flag
															.equals("1")) {
														sucsavePic = true;
													}
													if (sava_picture_fail_flag
															.equals("1")) {


													}
													String uploadurl = (String) client
															.getUWCData()
															.get("snapshotpath");
													// Without a snapshot URL, nothing is uploaded or
													// recorded, no reply is sent and no toast appears.
													if (null == uploadurl
															|| "".equalsIgnoreCase(uploadurl)) {
														LogClass.getLogInstance()
																.addLog(TAG,
																		"upload picture url is invalid");
														return;
													}

													// For example, a base URL U and date D give
													// "U?vcid=2&date=D".
													String uploadAllUrl = String
															.format(Locale.ENGLISH,
																	"%s?vcid=%s&date=%s",
																	uploadurl,
																	"2",
																	recerivedate);
													LogClass.getLogInstance()
															.addLog(TAG,
																	String.format(
																			"upload picture url:%s, filepath:%s",
																			uploadAllUrl,
																			filePath));
													System.out
															.println("\u4e0a\u4f20\u8def\u5f84\uff1a"
																	+ uploadAllUrl
																	+ "----filePath:"
																	+ filePath);

													// A result of 0 counts as success below; any other
													// value takes the failure branch.
													int result = UploadUtil
															.uploadPic(
																	uploadAllUrl,
																	filePath);
													System.out
															.println("\u4e0a\u4f20\u56fe\u7247\u7ed3\u679c\uff1a"
																	+ result);
													LogClass.getLogInstance()
															.addLog(TAG,
																	String.format(
																			"upload picture result:%d",
																			result));
													Log.i("sysy",
															"\u62cd\u7167\u540e\u50a8\u5b58\u56fe\u7247\u7684\u6848\u4ef6\u53f7\uff1a---------"
																	+ appCaseNo
																	+ "'''''''''''''");
													// Records the photo with status "1" before checking
													// the outcome; the branches below then either delete
													// the record or save status "2" or "3".
													SaveVideoPictureToDB savePictureToDB = new SaveVideoPictureToDB(
															getApplicationContext(),
															appCaseNo);
													savePictureToDB
															.doInBackground(
																	filePath,
																	"1");

													// On success the file and its record are removed
													// unless the success flag asked to keep them, in
													// which case the record is saved again with status
													// "2".
													if (result == 0) {
														if (!sucsavePic) {
															File file = new File(
																	filePath);
															if (file != null
																	&& file.exists()) {
																LogClass.getLogInstance()
																		.addLog(TAG,
																				"upload picture ready to delete");
																file.delete();
															}

															DeleteVideoPictureToDB deletePictureToDBUtil = new DeleteVideoPictureToDB(
																	getApplicationContext());
															deletePictureToDBUtil
																	.doInBackground(filePath);
														} else {
															Log.i("sysy",
																	"\u4e0a\u4f20\u6210\u529f\u65f6\u50a8\u5b58\u7167\u7247\u7684\u6848\u4ef6\u53f7\uff1a---------"
																			+ appCaseNo
																			+ "'''''''''''''");
															SaveVideoPictureToDB svpdb = new SaveVideoPictureToDB(
																	getApplicationContext(),
																	appCaseNo);
															svpdb.doInBackground(
																	filePath,
																	"2");
														}
														// Reply reads "screenshot:success,2/D/name", where
														// name is the part of the path after its last slash.
														String scuinfo = String
																.format(Locale.ENGLISH,
																		"%s,%s/%s/%s",
																		"screenshot:success",
																		"2",
																		recerivedate,
																		filePath.substring(filePath
																				.lastIndexOf("/") + 1));
														System.out
																.println("^^^^^^^^^^^^^^^^^"
																		+ scuinfo);
														client.sendInfoMsg(scuinfo);
														LogClass.getLogInstance()
																.addLog(TAG,
																		String.format(
																				"send info msg:succes finished, msg %s",
																				scuinfo));
														// what 10 makes handler show the success toast on
														// the main thread.
														Message message = handler
																.obtainMessage();
														message.what = 10;
														handler.sendMessage(message);

													} else {
														Log.i("sysy",
																"\u4e0a\u4f20\u5931\u8d25\u65f6\u50a8\u5b58\u7167\u7247\u7684\u6848\u4ef6\u53f7\uff1a---------"
																		+ appCaseNo
																		+ "'''''''''''''");
														// Failed uploads keep the file on disk and record it
														// with status "3" before the fail reply and the what
														// 11 toast.
														SaveVideoPictureToDB svpdb=new SaveVideoPictureToDB(
																getApplicationContext(),
																appCaseNo);
														svpdb.doInBackground(
																filePath,"3");
														client.sendInfoMsg("screenshot:fail");
														LogClass.getLogInstance()
																.addLog(TAG,
																		"send info msg:fail finished");
														Message message = handler
																.obtainMessage();
														message.what = 11;
														handler.sendMessage(message);
													}

												}
											}).start();
										}
									});

				}

			}
		});

		// Hidden by default; it is shown again below only when the media type is "2".
		videoArea.setVisibility(View.GONE);

		Display display = this.getWindowManager().getDefaultDisplay();

		Point size_point = new Point();
		display.getSize(size_point);
		int width = size_point.x;
		int height = size_point.y;

		SipPreference pre = SipPreference.getInstance(this);
		int resolutionType = pre.getResolutionType();
		int cameraWidth = CameraView.HIGHT_RESOLUTION_WIDTH;
		int cameraHeight = CameraView.HIGHT_RESOLUTION_HEIGHT;
		// Maps the stored type to a camera frame size: 13 to high, 12 to middle, 11 to low, and
		// anything else, including 0, to high.
		switch (resolutionType) {
		case 13:
			cameraWidth = CameraView.HIGHT_RESOLUTION_WIDTH;
			cameraHeight = CameraView.HIGHT_RESOLUTION_HEIGHT;
			break;
		case 12:
			cameraWidth = CameraView.MIDDLE_RESOLUTION_WIDTH;
			cameraHeight = CameraView.MIDDLE_RESOLUTION_HEIGHT;
			break;
		case 11:
			cameraWidth = CameraView.LOW_RESOLUTION_WIDTH;
			cameraHeight = CameraView.LOW_RESOLUTION_HEIGHT;
			break;
		default:
			cameraWidth = CameraView.HIGHT_RESOLUTION_WIDTH;
			cameraHeight = CameraView.HIGHT_RESOLUTION_HEIGHT;
			break;
		}

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) localCameraSurfaceView
				.getLayoutParams();
		int rightMargin = 0;
		int leftMargin = 0;
		int topMargin = 0;
		int bottomMargin = 0;
		// Cross-multiplied aspect comparison in integers. For example, a 1920x1080 screen and a
		// 640x480 frame give 921600 > 691200, so the preview becomes 1440x1080, viewScale is 2.25
		// and 240 px margins go on each side; a narrower screen gets full width and top and bottom
		// margins instead.
		if (width * cameraHeight > height * cameraWidth) {
			param.width = height * cameraWidth / cameraHeight;
			param.height = height;
			viewScale = height * 1.0f / cameraHeight;
			rightMargin = (width - param.width) / 2;
			leftMargin = rightMargin;
		} else {
			param.width = width;
			param.height = width * cameraHeight / cameraWidth;
			viewScale = width * 1.0f / cameraWidth;
			topMargin = (height - param.height) / 2;
			bottomMargin = topMargin;

		}
		param.leftMargin = leftMargin;
		param.rightMargin = rightMargin;
		param.topMargin = topMargin;
		param.bottomMargin = bottomMargin;

		localCameraSurfaceView.setLayoutParams(param);

		// The overlay gets the same box as the preview, so rectangles scaled by viewScale line up
		// with the camera picture.
		RelativeLayout.LayoutParams drawParam = (RelativeLayout.LayoutParams) rectView.getLayoutParams();
		drawParam.width = param.width;
		drawParam.height = param.height;
		drawParam.leftMargin = leftMargin;
		drawParam.rightMargin = rightMargin;
		drawParam.topMargin = topMargin;
		drawParam.bottomMargin = bottomMargin;
		rectView.setLayoutParams(drawParam);

		findViewById(R.id.id_calling_hangup_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReleaseCall();
					}
				});

		Intent intent = getIntent();
		if (intent != null) {
			mediatype = intent.getStringExtra("mediatype");
		}
		LogClass.getLogInstance().addLog(TAG,
				String.format("Calling onCreate, Current calling media type %s",mediatype));
		// Only video calls open the camera; voice calls keep cameraView null and hide the video
		// area.
		if ("2".equals(mediatype)) {
			videoArea.setVisibility(View.VISIBLE);
			openVideoReady();
		} else {
			videoArea.setVisibility(View.GONE);
			closeVideoProcess();

		}
		// The audio manager is assigned here, after the listeners that use it, and the call then
		// starts on speakerphone.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setSpeekOn();

		// If the peer already hung up before this screen finished starting, the activity closes at
		// once.
		if (application.peerhup) {
			finish();
		} else {

			// When the call was placed from the app, the stored call case number is set to status
			// "1"; database errors are printed and otherwise ignored.
			if (Constants.appCall == 1) {
				try {
					String userCallCaseNo = new UserDataUtils(
							getApplicationContext()).getCallCaseNo();
					DBCaseInfo dbCaseInfo = new DBCaseInfo(
							getApplicationContext());
					dbCaseInfo.updateCaseStatusByCaseNo("1", userCallCaseNo);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Leaving the foreground for any reason ends the call, because ReleaseCall also finishes the
	 * activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ReleaseCall();
	}

	/**
	 * Undoes what onCreate set up: the on-call flag, the net-speed timer, the speaker route, the
	 * native player and the broadcast receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constants.IS_ONCALL = false;
		timer.cancel();
		setSpeekOff();
		closeVideoProcess();
		VideoRenderer.nativeDestroyPlayer();
		unregisterBroadcastForReceiveEndcall();
	}

	/**
	 * Back ends the call, and the volume keys adjust the voice-call stream with the system volume
	 * UI; all three are consumed so the default handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ReleaseCall();
			b = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			setVoiceRaise();
			b = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			setVoiceLower();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Acts only when the speaker is actually on, then clears the button's selected state; it is a
	 * no-op before audioManager is set.
	 */
	private void setSpeekOff() {
		if (audioManager != null && audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
			if (imgSpeechMode != null) {
				imgSpeechMode
						.setSelected(false);
			}
		}
	}

	/**
	 * Mirror of setSpeekOff: turns the speaker on only when it is off and marks the button
	 * selected.
	 */
	private void setSpeekOn() {
		if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);
			if (imgSpeechMode != null) {
				imgSpeechMode
						.setSelected(true);
			}
		}
	}

	private void setVoiceRaise() {
		if (audioManager != null) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
	}

	private void setVoiceLower() {
		if (audioManager != null) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Dispatches the three actions registered below: release finishes the screen without calling
	 * the client, reset releases the call first, and info messages are parsed by processInfo on
	 * the main thread.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("sysy","\u547c\u53eb\u65f6\u7684\u5e7f\u64adaction\uff1a---------"+action+"'''''''''''''");
	
			if ("com.talletia.ngcc.sipphone.release.call".equals(action)) {
				LogClass.getLogInstance().addLog(TAG, "End call receive");
				finish();
			} else if ("com.talletia.ngcc.sipphone.info.reset".equals(action)) {
				ReleaseCall();
			} else if ("com.talletia.ngcc.sipphone.info.message".equals(action)) {
				String infomessage = intent.getStringExtra("InfoMessage");
				LogClass.getLogInstance().addLog(TAG,
						"infomessage receiver, string " + infomessage);
				processInfo(infomessage);
			}
		}
	};

	private void registerBroadcastForReceiveEndcall() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.talletia.ngcc.sipphone.release.call");
		localIntentFilter.addAction("com.talletia.ngcc.sipphone.info.message");
		localIntentFilter.addAction("com.talletia.ngcc.sipphone.info.reset");
		// From API 33 on, a runtime receiver must declare whether other apps may send to it; this
		// one only accepts broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mReceiver, localIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mReceiver, localIntentFilter);
		}
	}

	private void unregisterBroadcastForReceiveEndcall() {
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * Creates the camera view if needed and sets the flash button from the camera's current flash
	 * state.
	 */
	private void openVideoReady() {
		initCamera();
		boolean res = cameraView.isEnableFlashLight();
		if (res) {
			flashlightBtn.setSelected(true);
		} else {
			flashlightBtn.setSelected(false);
		}
	}

	private void closeVideoProcess() {
		closeCamera();
	}

	/**
	 * Tells the client to end the call, then closes the screen.
	 */
	private void ReleaseCall() {
		LogClass.getLogInstance().addLog(TAG, "release current calling");
		client.releaseCall();
		finish();
	}

	/**
	 * Accepts a bare file name only, with no folder part. For example, "a.jpg" passes, but
	 * "x/a.jpg" fails because getName returns "a.jpg"; empty, "." and ".." also fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}

	/**
	 * Parses messages like "screenshot:V,D,name|textdisplay:hello". Entries separated by "|" are
	 * handled in order, each as a command name before the first colon and an argument after it. A
	 * malformed entry or an unknown name returns and skips every entry after it.
	 */
	private void processInfo(String message) {
		// The pipe is escaped because split takes a regular expression.
		String[] cmdtypes = message.split("\\|");
		Log.i("sysy","info\u53d1\u9001\u8fc7\u6765\u7684\u63a7\u5236\u6d88\u606f\uff1a---------"+cmdtypes+"'''''''''''''");
		for (int i = 0; i < cmdtypes.length; i++) {
			// Only the text between the first and second colon reaches a command, so
			// "textdisplay:a:b" shows just "a".
			String[] cmdmessages = cmdtypes[i].split(":");
			if (cmdmessages[0].equals("screenshot")) {
				if (cmdmessages.length < 2)
					return;
				String picinfo = cmdmessages[1];
				String[] picinfos = picinfo.split(",");
				if (picinfos.length < 3)
					return;
				String filename = picinfos[2];
				// The name is appended to the local folder path, so it must not contain folder
				// parts that could point the photo elsewhere.
				if (!isPlainFileName(filename)) {
					LogClass.getLogInstance().addLog(TAG,
							"screenshot file name is invalid");
					return;
				}
				// The peer's vcid and date are echoed back in the upload URL and in the success
				// reply.
				final String recerivevcid = picinfos[0];
				final String recerivedate = picinfos[1];
				String filePath = String.format(Locale.ENGLISH, "%s/%s", client
						.getUWCData().get("localpath"), filename);

				if (cameraView != null) {
					cameraView.takePicture(filePath,
							new CameraView.CameraTakePictureFinishCallback() {
								@Override
								public void onCameraTakePictureFinish(
										final String filePath) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											String sava_picture_success_flag = new SettingDataUtils(
													getApplicationContext())
													.getImageSuccessFlag();
											String sava_picture_fail_flag = new SettingDataUtils(
													getApplicationContext())
													.getImagefailFlag();
											boolean sucsavePic = false;
											if (sava_picture_success_flag
													.equals("1")) {
												sucsavePic = true;
											}
											if (sava_picture_fail_flag
													.equals("1")) {


											}
											String uploadurl = (String) client
													.getUWCData().get(
															"snapshotpath");
											if (null == uploadurl
													|| ""
															.equalsIgnoreCase(uploadurl)) {
												LogClass.getLogInstance()
														.addLog(TAG,
																"upload picture url is invalid");
												return;
											}

											String uploadAllUrl = String
													.format(Locale.ENGLISH,
															"%s?vcid=%s&date=%s",
															uploadurl,
															recerivevcid,
															recerivedate);
											LogClass.getLogInstance()
													.addLog(TAG,
															String.format(
																	"upload picture url:%s, filepath:%s",
																	uploadAllUrl,
																	filePath));
											System.out
													.println("1111\u4e0a\u4f20\u8def\u5f84\uff1a"
															+ uploadAllUrl
															+ "----filePath:"
															+ filePath);

											SaveVideoPictureToDB savePictureToDB = new SaveVideoPictureToDB(
													getApplicationContext(),
													appCaseNo);
											// Here the photo is recorded with status "1" before
											// the upload starts, while the button path records it
											// after the upload.
											savePictureToDB.doInBackground(
													filePath, "1");

											int result = UploadUtil
													.uploadPic(uploadAllUrl,
															filePath);

											LogClass.getLogInstance()
													.addLog(TAG,
															String.format(
																	"upload picture patch:%s",
																	filePath));
											LogClass.getLogInstance()
													.addLog(TAG,
															String.format(
																	"upload picture result:%d",
																	result));

											if (result == 0) {
												if (!sucsavePic) {

													File file = new File(
															filePath);
													if (file != null
															&& file.exists()
															&& !sucsavePic) {
														LogClass.getLogInstance()
																.addLog(TAG,
																		"upload picture ready to delete");
														file.delete();
													}
													DeleteVideoPictureToDB deletePictureToDBUtil = new DeleteVideoPictureToDB(
															getApplicationContext());
													deletePictureToDBUtil
															.doInBackground(filePath);
												} else {
													SaveVideoPictureToDB svpdb = new SaveVideoPictureToDB(
															getApplicationContext(),
															appCaseNo);
													svpdb.doInBackground(
															filePath, "2");
												}
												// For example, vcid V, date D and file name N give
												// the reply "screenshot:success,V/D/N".
												String scuinfo = String
														.format(Locale.ENGLISH,
																"%s,%s/%s/%s",
																"screenshot:success",
																recerivevcid,
																recerivedate,
																filePath.substring(filePath
																		.lastIndexOf("/") + 1));
												System.out
														.println("**********"
																+ scuinfo);
												client.sendInfoMsg(scuinfo);
												LogClass.getLogInstance()
														.addLog(TAG,
																String.format(
																		"send info msg:succes finished, msg %s",
																		scuinfo));
												Message message = handler
														.obtainMessage();
												message.what = 10;
												handler.sendMessage(message);

											} else {
												SaveVideoPictureToDB svpdb = new SaveVideoPictureToDB(
														getApplicationContext(),
														appCaseNo);
												svpdb.doInBackground(
														filePath, "3");
												client.sendInfoMsg("screenshot:fail");
												LogClass.getLogInstance()
														.addLog(TAG,
																"send info msg:fail finished");
												Message message = handler
														.obtainMessage();
												message.what = 11;
												handler.sendMessage(message);

											}

										}
									}).start();
								}
							});
				}
			} else if (cmdmessages[0].equals("textdisplay")) {
				// The text stays null when nothing follows the colon; the reply is success either
				// way.
				String text = null;
				if (cmdmessages.length > 1) {
					text = cmdmessages[1];
				}
				txtMessage.setShowText(text);

				client.sendInfoMsg("textdisplay:success");
			} else if (cmdmessages[0].equals("rectdisplay")) {
				if (cmdmessages.length < 2)
					return;
				String rectStr = cmdmessages[1];
				String[] rectStrs = rectStr.split(",");

				if (rectStrs.length < 4)
					return;

				// Expects left, top, width and height in camera pixels; a value that is not a
				// number is printed and gets no reply.
				try {
					int left = Integer.valueOf(rectStrs[0]);
					int top = Integer.valueOf(rectStrs[1]);
					int width = Integer.valueOf(rectStrs[2]);
					int height = Integer.valueOf(rectStrs[3]);


					// With the front camera active, setRect gets an extra true flag; otherwise the
					// plain overload is used.
					if (cameraView != null && cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						rectView.setRect(left, top, width, height, viewScale,
								true);
					} else {
						rectView.setRect(left, top, width, height, viewScale);
					}

					client.sendInfoMsg("rectdisplay:success");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (cmdmessages[0].equals("camera")) {
				// "front" selects camera 1 and "back" camera 0; any other value changes nothing
				// but still gets a success reply.
				if (cmdmessages.length < 2)
					return;
				System.out.println("\u8bbe\u7f6e\u540e\u7f6e\u6444\u50cf\u5934:----" + cmdmessages[1]);
				String cameratype = cmdmessages[1];
				if (cameraView != null && "front"
						.equalsIgnoreCase(cameratype)) {
					cameraView.setFrontBackCamera(1);
				} else if (cameraView != null && "back"
						.equalsIgnoreCase(cameratype)) {
					cameraView.setFrontBackCamera(0);
				}

				client.sendInfoMsg("camera:success");
			} else if (cmdmessages[0].equals("zoom")) {
				if (cmdmessages.length < 2)
					return;
				String zoomnum = cmdmessages[1];
				// The zoom value goes to the camera view unchanged; a value that is not a number
				// gets no reply.
				try {
					int num = Integer.valueOf(zoomnum);
					if (cameraView != null) {
						cameraView.setZoom(num);

					}
					client.sendInfoMsg("zoom:success");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (cmdmessages[0].equals("flash")) {
				// The button is updated from the flash state read back after the change; any value
				// other than on or off still gets a success reply.
				if (cmdmessages.length < 2)
					return;
				String flashtype = cmdmessages[1];
				if ("on".equalsIgnoreCase(flashtype)) {
					if (cameraView != null) {
						cameraView.setFlashLight(true);
						boolean res = cameraView.isEnableFlashLight();
						if (res) {
							flashlightBtn.setSelected(true);
						} else {
							flashlightBtn.setSelected(false);
						}
					}

				} else if ("off"
						.equalsIgnoreCase(flashtype)) {
					if (cameraView != null) {
						cameraView.setFlashLight(false);
						boolean res = cameraView.isEnableFlashLight();
						if (res) {
							flashlightBtn.setSelected(true);
						} else {
							flashlightBtn.setSelected(false);
						}
					}
				}

				client.sendInfoMsg("flash:success");
			} else if (cmdmessages[0].equals("arrow")) {
				if (cmdmessages.length < 2)
					return;
				String arrowdegree = cmdmessages[1];
				// Sets the rotation before the image, then replies; a value that is not a number
				// gets no reply.
				try {
					int degree = Integer.valueOf(arrowdegree);

					imgArrow.setDegree(degree);
					imgArrow
							.setImageResource(R.drawable.icon_arrow);

					client.sendInfoMsg("arrow:success");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (cmdmessages[0].equals("appdata")) {
				// Stores the case number used by later snapshot database writes; this command
				// sends no reply.
				if (cmdmessages.length < 2)
					return;
				this.appCaseNo = cmdmessages[1];
				Log.i("sysy", "\u547c\u53eb\u6848\u4ef6\u7684\u6848\u4ef6\u53f7\uff1a---------"+appCaseNo+"'''''''''''''");
				System.out.println("appCaseNo:" + appCaseNo);
			} else {
				LogClass.getLogInstance().addLog(TAG, "Unkown cmd name");
				return;
			}
		}
	}

	

	/**
	 * Previous sample for showNetSpeed, in kilobytes and milliseconds; each tick replaces both.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	private Timer timer;

	/**
	 * Runs on the timer thread every 2 seconds after a 1 second delay.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			showNetSpeed();

		}

	};

	/**
	 * Created on the main thread with the activity, so upload results posted from worker threads
	 * show their toasts there: 10 for success and 11 for failure.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				LogClass.getLogInstance().addLog(TAG,
						"upload picture successful");
				Toast.makeText(CallingActivity.this, "\u4e0a\u4f20\u56fe\u7247\u6210\u529f",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				LogClass.getLogInstance().addLog(TAG, "upload picture failed");
				Toast.makeText(CallingActivity.this, "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});
	/**
	 * Checks whether per-app traffic stats are supported and returns 0 if not; otherwise it
	 * returns the device-wide received bytes divided by 1024, in kilobytes.
	 */
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}
	
	/**
	 * Rate is the kilobyte delta per elapsed second. For example, 400 KB more over 2000 ms gives
	 * 400 * 1000 / 2000 = 200 KB per second.
	 */
	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		Log.i("nowTotalRxBytes", nowTotalRxBytes+"");
		long nowTimeStamp = System.currentTimeMillis();
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;

		Message msg = handler2.obtainMessage();
		msg.what = 100;
		msg.obj = speed + " KB/\u79d2";
		handler2.sendMessage(msg);
	}

	/**
	 * Runs on the main thread and puts the rate text on the label for message 100, while also
	 * setting the label's visibility to GONE.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: 
				netSpeed.setText(msg.obj.toString());
				netSpeed.setVisibility(View.GONE);
				break;
			}
		}
	};

}
