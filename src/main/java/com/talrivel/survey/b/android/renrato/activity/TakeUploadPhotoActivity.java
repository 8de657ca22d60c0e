/*
 * A custom camera screen that takes claim photos and stores them with a case number.
 * surfaceCreated opens the camera, surfaceChanged picks preview and picture sizes, sets auto flash
 * and focus and starts the preview, and surfaceDestroyed releases the camera, so every other
 * camera call depends on that lifecycle order. The shutter button runs takepicture, whose
 * pictureCallback rotates and scales the image, recompresses it to under about 500 KB, adds a
 * watermark and hands the bytes to SaveUploadPictureToDB. The camera, the current bitmaps and the
 * output stream are shared fields that these callbacks reuse from one shot to the next.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.ButtonUtil;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.talrivel.survey.b.android.renrato.utils.SaveUploadPictureToDB;
import com.talrivel.survey.b.android.renrato.utils.WindowAttribute;
import com.renrato.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义相机界面
 */
public class TakeUploadPhotoActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	private SurfaceView takepic_sv;
	private Button takepic_back;// 返回
	private Button takepic_flash;// 闪光灯按钮
	private Button takepic_takephoto;// 拍照按钮
	private Button takepic_preview;// 预览按钮
	private Context context;
	private Camera camera;
	private boolean IS_FLASHOPEN = false;
	private Camera.Parameters parameters;
	private Camera.Parameters params;
	private Bitmap bMapRotate;
	/**
	 * Treated as a count of quarter turns: getRotateBitmap rotates by 90 * rotation + 90 degrees,
	 * and pictureCallback uses it to choose which side to scale against. Nothing shown assigns it,
	 * so it keeps its default of 0.
	 */
	private int rotation;
	private Bitmap pic, picMark;
	private ByteArrayOutputStream baos;
	private Camera.Size pictureSize;
	private Camera.Size previewSize;
	private String caseNo;
	private Boolean isNeedUpload;
	private String imgType;

	private LayoutInflater inflater;
	private ViewPager takephoto_viewpager;
	private ArrayList<View> viewList;
	private ArrayList<String> photoTypeList;// 图片type列表

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_takeuploadpic);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// caseNo is attached to every saved picture, and isNeedUpload defaults to true when the
		// extra is absent. photoTypeList holds one fixed label and is passed to the preview
		// screen.
		context = getContext();
		Intent intent = getIntent();
		caseNo = intent.getStringExtra("caseNo");
		viewList = new ArrayList<View>();
		photoTypeList = new ArrayList<String>();
		photoTypeList.add("理赔资料");
		isNeedUpload = intent.getBooleanExtra("isNeedUpload", true);
		takepic_back = (Button) findViewById(R.id.takepic_back);
		takepic_flash = (Button) findViewById(R.id.takepic_flash);
		takepic_takephoto = (Button) findViewById(R.id.takepic_takephoto);
		takepic_sv = (SurfaceView) findViewById(R.id.takepic_sv);
		takepic_preview = (Button) findViewById(R.id.takepic_preview);
	}

	@Override
	protected void initEvents() {
		takepic_takephoto.setOnClickListener(this);
		takepic_preview.setOnClickListener(this);
		takepic_back.setOnClickListener(this);
		takepic_flash.setOnClickListener(this);
		// Registering this activity as the holder callback is what drives the camera lifecycle
		// through surfaceCreated, surfaceChanged and surfaceDestroyed.
		SurfaceHolder holder = takepic_sv.getHolder(); // 绑定SurfaceView,取得SurfaceHolder对象
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);

        Toast.makeText(context, "长按拍摄键聚焦", Toast.LENGTH_LONG).show();

	}

	// 相机出错时重新启动本界面
	Camera.ErrorCallback cameraError = new Camera.ErrorCallback() {
		// Both the server-died error and the unknown error restart this activity with CLEAR_TOP,
		// which brings a fresh instance to the top with a new camera. Any other error code is
		// ignored.
		public void onError(int error, Camera camera) {
			if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
				Intent i_camera = new Intent();
				i_camera.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i_camera.setClass(getApplicationContext(), TakeUploadPhotoActivity.class);
				startActivity(i_camera);
			} else if (error == Camera.CAMERA_ERROR_UNKNOWN) {
				Intent i_camera = new Intent();
				i_camera.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i_camera.setClass(getApplicationContext(), TakeUploadPhotoActivity.class);
				startActivity(i_camera);
			}
		}

	};

	/**
	 * Looks up the two size-list methods once, through reflection, when the class loads. If either
	 * lookup fails, both are set to null, and both getters then return null rather than throwing.
	 */
	public static class SupportedSizesReflect {
		private static Method Parameters_getSupportedPreviewSizes = null;
		private static Method Parameters_getSupportedPictureSizes = null;

		static {
			initCompatibility();
		}

		private static void initCompatibility() {

			try {

				Parameters_getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
				Parameters_getSupportedPictureSizes = Camera.Parameters.class.getMethod("getSupportedPictureSizes");

			} catch (NoSuchMethodException nsme) {

				nsme.printStackTrace();
				Parameters_getSupportedPictureSizes = null;
				Parameters_getSupportedPreviewSizes = null;

			}

		}

		public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters p) {

			return getSupportedSizes(p, Parameters_getSupportedPreviewSizes);

		}

		public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters p) {

			return getSupportedSizes(p, Parameters_getSupportedPictureSizes);

		}

		
		/**
		 * Returns null when the method is missing or access is denied. If the invoked method
		 * throws, its RuntimeException or Error is rethrown unwrapped, and any checked cause is
		 * wrapped in a RuntimeException.
		 */
		private static List<Camera.Size> getSupportedSizes(Camera.Parameters p, Method method) {

			List<Camera.Size> sizes = null;
			try {

				if (method != null)
					sizes = (List<Camera.Size>) method.invoke(p);

			} catch (InvocationTargetException ite) {

				Throwable cause = ite.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				else if (cause instanceof Error)
					throw (Error) cause;
				else
					throw new RuntimeException(ite);

			} catch (IllegalAccessException ie) {

			}

			return sizes;

		}

	}



	/**
	 * Called from autofocus callbacks. It resets the format to JPEG and the flash to off and
	 * restarts the preview, and it logs any failure instead of throwing, because it runs inside a
	 * camera callback.
	 */
	private void initCamera() {
		try {
			parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片格式
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // 设置闪光
			setDispaly(parameters, camera);
			camera.setParameters(parameters);
			camera.startPreview();
			camera.cancelAutoFocus();
		} catch (Exception e) {
			Log.i("syso", "" + e);
		}

	}

	/**
	 * On SDK level 8 and above, the preview display is turned 90 degrees through reflection. On
	 * older levels, only the saved image's rotation parameter is set to 90.
	 */
	private void setDispaly(Camera.Parameters parameters, Camera camera) {
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			setDisplayOrientation(camera, 90);
		} else {
			parameters.setRotation(90);
		}
	}

	private void setDisplayOrientation(Camera camera, int angle) {
		Method downPolymorphic;
		try {
			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { angle });
		} catch (Exception e) {
			Log.e("Came_e", "图像出错");
		}

	}

	/**
	 * Maps the display rotation to a preview angle for portrait use: ROTATION_0 gives 90,
	 * ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180. Any other value
	 * leaves 0.
	 */
	public static int getPreviewDegree(Activity activity) {
		// 保证预览的方向正确，这里只考虑竖屏的情况
		int degree = 0;
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A null camera means surfaceCreated could not open or attach it. In that case the else
		// branch shows a toast and finishes the activity.
		if (null != camera) {
			params = camera.getParameters();
			List<Camera.Size> pictureSizes=SupportedSizesReflect.getSupportedPictureSizes(params);
			List<Camera.Size> previewSizes=SupportedSizesReflect.getSupportedPreviewSizes(params);
			if(pictureSizes!=null&&previewSizes!=null&&pictureSizes.size()>0&&previewSizes.size()>0){
			// These entries are the last ones in each list. They are stored in the fields, but the
			// sizes actually applied come from the two searches below.
			pictureSize = pictureSizes.get(pictureSizes.size()-1);// 获取存储图片尺寸
			previewSize = previewSizes.get(previewSizes.size()-1);// 获取预览图片尺寸
			
			WindowAttribute wAtt = new WindowAttribute(getApplicationContext());
			int selfwindowHeight = wAtt.selfwindowHeight();
			int selfwindowWidth = wAtt.selfwindowWidth();
			int tempWidth = 0;
			int tempHeight = 0;
			int tempPreWidth = 0;
			int tempPreHeight = 0;
			// 遍历系统支持的最小预览尺寸
			for (Camera.Size size : previewSizes) {
				if (size.width >= selfwindowHeight
						&& size.height >= selfwindowWidth) {
					if (tempPreWidth == 0 || tempPreHeight == 0) {
						tempPreWidth = size.width;
						tempPreHeight = size.height;
						System.out.println("tempPreWidth22:" + tempPreWidth
								+ ",tempPreHeight22" + tempPreHeight);
					}
					if (tempPreWidth != 0 && tempPreHeight != 0
							&& tempPreWidth > size.width
							&& tempPreHeight > size.height) {
						tempPreWidth = size.width;
						tempPreHeight = size.height;
						System.out.println("tempPreWidth22:" + tempPreWidth
								+ ",tempPreHeight22" + tempPreHeight);
					}
				}
			}

			// Same smallest-fit search for the picture size, but a picture size must also be at
			// least as large as the preview size chosen above.
			for (Camera.Size size : pictureSizes) {
				if (size.width >= selfwindowHeight
						&& size.height >= selfwindowWidth
						&& size.width >= tempPreWidth
						&& size.height >= tempPreHeight) {
					// 遍历系统支持最小的照片
					if (tempWidth == 0 || tempHeight == 0) {
						tempWidth = size.width;
						tempHeight = size.height;
						System.out.println("tempWidth:" + tempWidth
								+ ",tempHeight" + tempHeight);
					}
					if (tempWidth != 0 && tempHeight != 0
							&& tempWidth > size.width
							&& tempHeight > size.height) {
						tempWidth = size.width;
						tempHeight = size.height;
						System.out.println("tempWidth:" + tempWidth
								+ ",tempHeight" + tempHeight);
					}
				}
			}
			// 设置存储图片尺寸
			if (tempWidth != 0 && tempHeight != 0) {
				params.setPictureSize(tempWidth, tempHeight);
			}
			// 设置预览图片尺寸
			if (tempPreWidth != 0 && tempPreHeight != 0) {
				params.setPreviewSize(tempPreWidth, tempPreHeight);
			}
		}

		// Auto flash and auto focus are applied only if the device lists them.
		// getSupportedFlashModes may return null, which skips the flash setting.
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains("auto"))
		params.setFlashMode("auto");
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains("auto"))
		params.setFocusMode("auto");
		camera.setParameters(params);

		try {
			camera.setErrorCallback(cameraError);
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		camera.startPreview();
		// Once the first autofocus succeeds, initCamera reapplies the format, flash-off and
		// orientation settings and restarts the preview.
		camera.autoFocus(new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					initCamera();
					camera.cancelAutoFocus();
				}
			}
		});

	} else {

		Toast.makeText(getApplicationContext(),
				"相机服务不可用，请重启!", 3).show();

		finish();

	}
}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open throws if the camera is busy or unavailable. Leaving the field null lets
			// surfaceChanged detect this and close the screen.
			camera = Camera.open(); // 得到实例
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			return;
		}
		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the preview surface cannot be attached, the camera is released at once so the
			// device is not held.
			camera.release();// 释放资源
			camera = null;

			e.printStackTrace();
		}

		// 长按拍照键聚焦
		takepic_takephoto.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press only triggers a focus pass. Its callback does nothing, so the next
				// shot uses whatever focus it reached.
				camera.autoFocus(new Camera.AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {

						}

				});

				return true;

			}

		});

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (null != camera) {
			// The preview callback is cleared and the preview stopped before release. Nulling the
			// field lets later code see that there is no camera.
			camera.setPreviewCallback(null)

			;
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takepic_flash:
			swichFlashLight();
			break;
		case R.id.takepic_takephoto:// 拍照
			// ButtonUtil.isFastDoubleClick filters out repeated taps, so a second capture is not
			// started while one is still in progress.
			if (!ButtonUtil.isFastDoubleClick()) {
				try {
					takepicture();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.takepic_back:// 返回
			finish();
			break;
		case R.id.takepic_preview://预览按钮
			Intent intent = new Intent(this, PreviewFromTakePhotoActivity.class);
			intent.putStringArrayListExtra("photoTypeList", photoTypeList);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The flag works in reverse: when IS_FLASHOPEN is true, this press turns the torch on and
	 * clears the flag, and when it is false, this press turns the flash off and sets the flag.
	 */
	private void swichFlashLight() {
		android.hardware.Camera.Parameters params = camera.getParameters();
		if (IS_FLASHOPEN) {
			IS_FLASHOPEN = false;
			params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			takepic_flash.setBackgroundResource(R.drawable.flash_on);
		} else {
			IS_FLASHOPEN = true;
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			takepic_flash.setBackgroundResource(R.drawable.flash_off);
		}
	}

	/**
	 * JPEG quality used by the size-reduction loop. It is reset to 100 for each picture.
	 */
	int options = 100;

	private void takepicture() throws IOException {
		// Closes the stream left over from the previous shot before pictureCallback creates a new
		// one.
		if (baos != null) {
			baos.reset();// 重置baos即清空baos
			baos.flush();
			baos.close();
		}
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					initCamera();// 实现相机的参数初始化
					camera.cancelAutoFocus();
				}
			}
		});
		camera.stopPreview();
		camera.startPreview();
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int xitong = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_SYSTEM ); //获取系统最大音量
	    Log.i("KKK", "系统当前音量**************："+xitong);
	    int lingsheng = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_RING );  
	    Log.i("KKK", "铃声当前音量**************："+lingsheng);
	    // The music-stream volume decides whether the shutter callback, and so the click sound, is
	    // supplied. The other volumes read here are only logged.
	    int yinyue = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC ); //获取当前音乐音量
	    Log.i("KKK", "音乐当前音量**************："+yinyue);
	    int tishiyin = mAudioManager.getStreamVolume( AudioManager.STREAM_ALARM ); //获取当前闹钟音量
	    Log.i("KKK", "提示音当前音量**************："+tishiyin);
	    
	    // 音乐音量为0时不播放快门声
	    if(yinyue == 0){
	    	camera.takePicture(null, null, pictureCallback);
	    }else{
	    	camera.takePicture(sc, null, pictureCallback);
	    }
		camera.setErrorCallback(cameraError);
	}	

	Camera.ShutterCallback sc = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {

			shootSound();

		}

	};

	/**
	 * Plays the system camera-click file only when the notification volume is non-zero. The player
	 * releases itself when playback completes, and if the player cannot be created, the shot stays
	 * silent.
	 */
	public void shootSound() {

		MediaPlayer shootMP = null;
		AudioManager meng = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (volume != 0) {
			if (shootMP == null)

			shootMP = MediaPlayer.create(getContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null) {
				shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				shootMP.start();
			}

		}

		}

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The raw JPEG is decoded, then replaced by its rotated copy. With rotation at 0, the
			// image is turned 90 degrees.
			pic = BitmapFactory.decodeByteArray(data, 0, data.length);
			int he;
			int wi;
			bMapRotate = getRotateBitmap();
			pic = bMapRotate;
			he = pic.getHeight();
			wi = pic.getWidth();
			int zoomRate;
			// zoomRate is the longer side divided by 1.5, and the other side is scaled to keep the
			// aspect ratio. For example, a 3000x4000 (width x height) image gives zoomRate 2666
			// and width 3000*2666/4000 = 1999, so zoomImage receives 1999 and 2666.
			if (he > wi) {
				zoomRate = (int) (he / 1.5);
			} else {
				zoomRate = (int) (wi / 1.5);
			}

			if (rotation == 0 || 2 == rotation) {

				pic = ImagesUtils.zoomImage(pic, wi * zoomRate / he, zoomRate);
			} else if (1 == rotation || 3 == rotation) {
				pic = ImagesUtils.zoomImage(pic, zoomRate, he * zoomRate / wi);
			}
			baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			// The size is measured in whole KB, using integer division. Each pass lowers the
			// quality by 8 and recompresses from the same bitmap: 100, then 92, then 84, and so
			// on, until the result is 499 KB or less.
			double mid = baos.toByteArray().length / 1024;

			options = 100;

			// 压缩到500KB以内
			while (mid > 499) {
				baos.reset();
				options = options - 8;
				pic.compress(Bitmap.CompressFormat.JPEG, options, baos);
				mid = baos.toByteArray().length / 1024;

			}

			// The reduced JPEG is decoded again so the watermark is drawn on the compressed image.
			// The watermarked bitmap is then re-encoded at quality 100 for storage.
			Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,baos.toByteArray().length);
			// 加上水印
			ImagesUtils imageUtils = new ImagesUtils(context);
			Bitmap waterBitmap = imageUtils.setupWaterMarkBitmap(bitmap);
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			waterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos2);

			final byte[] WaterMarkbyteArray = baos2.toByteArray();
			SaveUploadPictureToDB savePictureToDB = new SaveUploadPictureToDB(
					context, caseNo, WaterMarkbyteArray);
			// 图片存入数据库中
			String result = savePictureToDB.doInBackground();
			
			Log.i("syso", "SavePictureToDB:" + result);

			baos2.reset();
			// The camera stops its preview after takePicture, so the preview is restarted here to
			// allow the next shot.
			camera.startPreview();
			camera.autoFocus(null);
			// pic may now be the scaled copy rather than bMapRotate, so both are released.
			// recycleBitmap skips null and already-recycled bitmaps.
			recycleBitmap(picMark);
			recycleBitmap(pic);
			recycleBitmap(bMapRotate);
			if(bMapRotate!=null){
			bMapRotate.recycle();
			}
			Toast toast = Toast.makeText(getApplicationContext(), "拍照成功", 0);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			System.gc();

		}

	};

	private void recycleBitmap(Bitmap bitmap) {
	
	   if (bitmap != null && !bitmap.isRecycled()) {
	
		bitmap.recycle();
	
	  }
	
	}
	/**
	 * Builds a rotated copy of pic, stores it in bMapRotate as well as returning it, and applies
	 * filtering while rotating. pic must already hold the decoded picture.
	 */
	private Bitmap getRotateBitmap() {
		int rotate = (90 * rotation) + 90;
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		bMapRotate = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(),pic.getHeight(), matrix, true);
		return bMapRotate;
	}

}
