/*
 * Runs a camera capture screen on the legacy android.hardware.Camera API: a SurfaceView shows the
 * preview, and a ViewPager strip lets the user pick the current photo category, which is published
 * through Constants.IMAGE_TYPE. The surface callbacks own the camera's lifecycle: surfaceCreated
 * opens it, surfaceChanged sets sizes, focus, frame rate and preview buffers and then arms
 * safeToTakePicture, and surfaceDestroyed releases it. A shutter tap calls takePicture, whose JPEG
 * callback re-encodes the image until it is 300 KB or less (or quality runs out), passes it to
 * ImagesUtils.setupWaterMarkBitmap, and hands the result to SavePictureToDB with the case number
 * from the "config" preferences. Preview frames arrive in preallocated buffers and go to
 * VideoRenderer under previewLock before each buffer is handed back to the camera.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.player.VideoRenderer;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.ButtonUtil;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.talrivel.survey.b.android.renrato.utils.SavePictureToDB;
import com.talrivel.survey.b.android.renrato.utils.WindowAttribute;
import com.renrato.app.R;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.view.CameraView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TakePhotoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private Button takepic_back;
	private Button takepic_flash;
	private Button takepic_takephoto;
	private Button takepic_preview, takepic_qiehuan;
	private ViewPager takephoto_viewpager;
	private LayoutInflater inflater;
	private ArrayList<View> viewList;
	private float down_x, up_x, down_y, up_y;
	private String imgType,stringExtra;
	private ArrayList<String> photoTypeList;
	private Context context;
	private String caseNo;
	private int rotation;
	private Bitmap bMapRotate, pic, picMark;
	private ByteArrayOutputStream baos;
	private GestureDetector gestureDetector;// 定义了一个手势识别
	/**
	 * True while the torch is off: swichFlashLight turns the torch on when it finds this true,
	 * then clears it, and the reverse on the next press.
	 */
	private boolean IS_FLASHOPEN = true;
	private Camera.Parameters parameters;
	private Camera.Parameters params;

	/** 是否上传 */
	private Boolean isNeedUpload;

	private SurfaceView takepic_sv;
	SurfaceHolder holder;

	/**
	 * Set by surfaceChanged and at the end of each JPEG callback, and cleared as soon as a capture
	 * starts, so taps made while a capture is in progress are ignored.
	 */
	private boolean safeToTakePicture;
	private Camera mCamera = null;
	/**
	 * Holds 0 or 1, toggled by the takepic_qiehuan button; it is read when the surface is created
	 * and each time the camera is reopened.
	 */
	private int mCameraId = 0;
	/**
	 * Degrees computed by getDisplayOrientation; used for both the preview's display orientation
	 * and the "rotation" camera parameter.
	 */
	private int orientation = 0;
	private Camera.Size procSize;
	private Camera.Size picSize;
	private List<int[]> supportedFrameRate;
	/**
	 * Byte size of one preview frame, set in setupCameraParameters and used to allocate the
	 * callback buffers.
	 */
	private int bufSize;
	private ReentrantLock previewLock = new ReentrantLock();

	private List<Camera.Size> supportedSizes;
	private List<Camera.Size> supportedPicSizes;
	SurfaceHolder mSurfaceHolder;
	private Camera.Size pictureSize;
	private Camera.Size previewSize;

	/**
	 * Restarts this activity with FLAG_ACTIVITY_CLEAR_TOP for error codes 100 and 1 alike; other
	 * codes are ignored.
	 */
	Camera.ErrorCallback cameraError = new Camera.ErrorCallback() {
		public void onError(int error, Camera c) {
			if (error == 100) {
				Intent i = new Intent();
				// 将意图的标记设置为FLAG_ACTIVICTY_CLEAR_TOP
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(getApplicationContext(), TakePhotoActivity.class);
				startActivity(i);
			} else if (error == 1) {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(getApplicationContext(), TakePhotoActivity.class);
				startActivity(i);
			}
		}
	};

	/**
	 * JPEG quality for the current capture; reset to 100 at the start of each JPEG callback and
	 * lowered in steps of 8.
	 */
	int options = 100;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_takepic);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		
		// Builds photoTypeList with a blank entry at each end, so the pager's item i always shows
		// photoTypeList[i + 1] as its middle label. For example, an intent list ["A","B"] becomes
		// ["", "A", "B", ""], and item 0 puts "A" in the middle.
		context = getContext();
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		ArrayList<String> photoTypeList2 = new ArrayList<String>();
		photoTypeList = new ArrayList<String>();
		 // Replaces the empty list with the intent extra, which may be null; the loop below only
		 // copies a non-null, non-empty list.
		 photoTypeList2 = getIntent().getStringArrayListExtra("photoTypeList");  
		  stringExtra=getIntent().getStringExtra("string");
		photoTypeList.add("");
		if (photoTypeList2 != null && photoTypeList2.size() > 0) {
			for (String string : photoTypeList2) {
				photoTypeList.add(string);
			}
		}
		photoTypeList.add("");
		// An absent case number comes through as the default given here and is still passed to
		// SavePictureToDB.
		caseNo = sp.getString("caseNumber", "");
		Intent intent = getIntent();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		viewList = new ArrayList<View>();
		isNeedUpload = intent.getBooleanExtra("isNeedUpload", true);
		
		takepic_back = (Button) findViewById(R.id.takepic_back);
		takepic_flash = (Button) findViewById(R.id.takepic_flash);
		takepic_takephoto = (Button) findViewById(R.id.takepic_takephoto);
		takepic_sv = (SurfaceView) findViewById(R.id.takepic_sv);
		takephoto_viewpager = (ViewPager) findViewById(R.id.takephoto_viewpager);
		takepic_preview = (Button) findViewById(R.id.takepic_preview);
		takepic_qiehuan=(Button) findViewById(R.id.takepic_qiehuan);
		
	}

	@Override
	protected void initEvents() {
		// Must run after initViews, because setTitleValue reads photoTypeList, stringExtra and
		// inflater, which are set there.
		setTitleValue();
		gestureDetector = new GestureDetector(context, new MyOnGestureListener());
		takepic_takephoto.setOnClickListener(this);
		takepic_preview.setOnClickListener(this);
		takepic_back.setOnClickListener(this);
		takepic_flash.setOnClickListener(this);
		takepic_qiehuan.setOnClickListener(this);
		
		holder = takepic_sv.getHolder();
		holder.addCallback(this);
		// Push-buffer surfaces are required for camera preview on old platform versions; newer
		// versions ignore this type.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		Toast.makeText(context, "长按拍摄键聚焦", Toast.LENGTH_LONG).show();
		
		// mSurfaceHolder is the holder that InitCamera later passes to setPreviewDisplay.
		mSurfaceHolder = takepic_sv.getHolder();
		mSurfaceHolder.addCallback(this);

	}

	@SuppressLint("ResourceAsColor")
	private void changTextColor(int arg0) {
		if (arg0 == 0) {
			View view_left = viewList.get(0);
			View view_mid = viewList.get(1);
			View view_right = viewList.get(2);
			TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);
			TextView tv_right = view_right.findViewById(R.id.viewpager_tv);

			tv_mid.setTextColor(Color.YELLOW);
			tv_right.setTextColor(Color.WHITE);
			TextView view = view_left.findViewById(R.id.viewpager_tv);
		} else if (arg0 == viewList.size() - 2) {
			View view_left = viewList.get(viewList.size() - 3);
			View view_mid = viewList.get(viewList.size() - 2);
			TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);
			TextView tv_left = view_left.findViewById(R.id.viewpager_tv);

			tv_mid.setTextColor(Color.YELLOW);
			tv_left.setTextColor(Color.GREEN);
		} else {
			View view_left = viewList.get(arg0);
			View view_mid = viewList.get(arg0 + 1);
			// The right neighbour is looked up only if it exists, so a page near the end has no
			// right label to reset.
			View view_right = arg0 + 2 < viewList.size() ? viewList.get(arg0 + 2) : null;
			TextView tv_left = view_left.findViewById(R.id.viewpager_tv);
			TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);
			if (view_right != null) {

				TextView tv_right = view_right.findViewById(R.id.viewpager_tv);
				if (!TextUtils.isEmpty(tv_left.getText().toString().trim())) {
					tv_right.setTextColor(Color.WHITE);
				}
			}
			if (!TextUtils.isEmpty(tv_left.getText().toString().trim())) {
				tv_left.setTextColor(Color.GREEN);
			}
			tv_mid.setTextColor(Color.YELLOW);

		}
	}

	// 触摸事件交给手势识别处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are seen by the detector first, but the return value still comes from the
		// superclass.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);

	}

	private void setTitleValue() {
		viewList = new ArrayList<View>();
		System.out.println("图片类型大小---" + photoTypeList.size());
		// Inflates one label view per entry, including the two blank pads, so viewList.size()
		// always equals photoTypeList.size().
		for (int i = 0; i < photoTypeList.size(); i++) {
			View inflate = inflater.inflate(R.layout.item_viewpager, null);
			TextView tv = inflate.findViewById(R.id.viewpager_tv);
			tv.setText(photoTypeList.get(i));
			viewList.add(inflate);
		}
		   TakePhotoViewPagerAdapter adapter = new TakePhotoViewPagerAdapter(viewList);  
	        takephoto_viewpager.setAdapter(adapter);  
	        // Selects the page that puts the type named by the "string" extra in the middle, which
	        // is page i-1 for list index i. If nothing matches, the pager stays on item 0.
	        for (int i = 0; i < photoTypeList.size(); i++) {
				String string = photoTypeList.get(i);
				if (string.equals(stringExtra)) {
					takephoto_viewpager.setCurrentItem(i - 1);
					break;
				}
			}
	        // The middle label at currentItem+1 becomes the starting image type. Reading
	        // currentItem+2 below needs at least three entries, that is, at least one category
	        // from the intent.
	        int currentItem = takephoto_viewpager.getCurrentItem();
	        imgType = photoTypeList.get(currentItem+1);
	        Constants.IMAGE_TYPE = imgType;
	        View view_left = viewList.get(currentItem);
			View view_mid = viewList.get(currentItem+1);
			View view_right =  viewList.get(currentItem+2);
				TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);
				TextView tv_right = view_right.findViewById(R.id.viewpager_tv);
			TextView tv_left = view_left.findViewById(R.id.viewpager_tv);
				String trim2 = tv_left.getText().toString().trim();
				if (!TextUtils.isEmpty(tv_left.getText().toString().trim())) {
					tv_left.setTextColor(Color.GREEN);
				}
				tv_mid.setTextColor(Color.YELLOW);
				tv_right.setTextColor(Color.WHITE);
			
		takephoto_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				System.out.println("滑动..." + arg0);
				// Keeps arg0+1 a valid index into photoTypeList.
				if (arg0 + 1 >= photoTypeList.size()) {
					return;
				}
				changTextColor(arg0);
				String string = photoTypeList.get(arg0 + 1);
				Log.i("syso", "string******************:"+string);
				// Blank pad entries don't overwrite IMAGE_TYPE, so the last category chosen stays
				// in effect on a pad page.
				if (!TextUtils.isEmpty(string)) {
					Constants.IMAGE_TYPE = photoTypeList.get(arg0 + 1);
					changTextColor(arg0);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takepic_flash:
			swichFlashLight();
			break;

		// Switches camera by reading the facing of the current id: from a back camera it moves to
		// id 1 and hides the flash button, otherwise to id 0. It then tears the camera down and
		// reopens it.
		case R.id.takepic_qiehuan:
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);

			if (info.facing  == Camera.CameraInfo.CAMERA_FACING_BACK) {
				takepic_flash.setVisibility(View.GONE);
				mCameraId = 1;
			} else {
				takepic_flash.setVisibility(View.VISIBLE);
				mCameraId = 0;
			}
			StopPreview();
			ReleaseCamera();
			mCamera = null;
			// InitCamera starts the preview itself, so it is stopped again here so that the new
			// parameters are applied while no preview is running.
			InitCamera(mCameraId);
			StopPreview();
			setupCameraParameters(640, 480);
			StartPreview();
			break;
		case R.id.takepic_takephoto:
			// Taps that ButtonUtil reports as fast double clicks are dropped; an exception from
			// the capture is only printed.
			if (!ButtonUtil.isFastDoubleClick()) {
				try {
					takePicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.takepic_back:
			finish();
			break;
		case R.id.takepic_preview:
			// Passes the padded list, blank entries included, to the preview screen.
			Intent intent = new Intent(TakePhotoActivity.this, PreviewFromTakePhotoActivity.class);
			intent.putStringArrayListExtra("photoTypeList", photoTypeList);  
			  
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 开关闪光灯
	 */
	private void swichFlashLight() {
		// Updates the button image and the camera torch together; setFlashLight does nothing when
		// no camera is open.
		if (IS_FLASHOPEN) {
			IS_FLASHOPEN = false;
			takepic_flash.setBackgroundResource(R.drawable.flash_on);
			setFlashLight(true);
		} else {
			IS_FLASHOPEN = true;
			takepic_flash.setBackgroundResource(R.drawable.flash_off);
			setFlashLight(false);
		}
	}

	/**
	 * 自定义手势类
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float down_x = e1.getRawX();
			float up_x = e2.getRawX();
			int currentItem = takephoto_viewpager.getCurrentItem();
			if ((up_x - down_x) > 50) {
				if (currentItem - 1 >= 0) {
					takephoto_viewpager.setCurrentItem(currentItem - 1);
				}
			} else if ((down_x - up_x) > 50) {
				if (currentItem + 2 < viewList.size() - 1) {
					takephoto_viewpager.setCurrentItem(currentItem + 1);
				}
			}
			return true;
		}
	}

	/**
	 * 相机快门声音
	 */
	public void shootSound() {
		// Plays the click only when the notification stream volume is not zero, creating a new
		// MediaPlayer on each call.
		MediaPlayer shootMP = null;
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		if (volume != 0) {
			if (shootMP == null)
				shootMP = MediaPlayer.create(getContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null)
				shootMP.start();
		}
	}

	private void recycleBitmap(Bitmap bitmap) {
		// Skips null bitmaps and ones already recycled, so callers can pass fields that were never
		// set.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private Bitmap getRotateBitmap() {
		int degrees = rotation * 90 + 90;
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postRotate(1);
		return Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);
	}

	private void StartPreview() {
		// These wrappers do nothing when no camera is open, before InitCamera or after
		// ReleaseCamera.
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	private void StopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	private int setupCameraParameters(int width, int height) {
		// Requires an open camera whose size and frame-rate lists were cached by InitCamera;
		// mCamera is read without a null check.
		Camera.Parameters p = mCamera.getParameters();
		int targetWidth = 0, targetHeight = 0;

		List<Camera.Size> supportedPictureSizes = p.getSupportedPictureSizes();
		// Goes through the reflection helper, which returns null when the method can't be found;
		// in that case the whole size selection below is skipped.
		List<Camera.Size> supportedPreviewSizes = SupportedSizesReflect.getSupportedPreviewSizes(p);

		if (supportedPictureSizes != null && supportedPreviewSizes != null) {
			if (supportedPictureSizes.size() > 0 && supportedPreviewSizes.size() > 0) {
				pictureSize = supportedPictureSizes.get(supportedPictureSizes.size() - 1);
				previewSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);

				WindowAttribute windowAttribute = new WindowAttribute(getApplicationContext());
				// screenW takes the window height and screenH the width, so the sizes below are
				// compared against the display with its sides swapped.
				int screenW = windowAttribute.selfwindowHeight();
				int screenH = windowAttribute.selfwindowWidth();
				int tempPreWidth = 0;
				int tempPreHeight = 0;

				// Keeps the smallest preview size that covers both screen sides; a candidate
				// replaces the current pick only if both of its sides are strictly smaller. With a
				// 1920x1080 reference, 2560x1440 is taken first, then 1920x1080 replaces it, but a
				// later 1920x1440 doesn't because its width isn't smaller.
				for (Camera.Size s : supportedPreviewSizes) {
					if (s.width >= screenW && s.height >= screenH) {
						/**
						 * 获取其中一个大于参考长宽值的分辨率
						 */
						if (tempPreWidth == 0 || tempPreHeight == 0) {
							tempPreWidth = s.width;
							tempPreHeight = s.height;
							System.out.println("tempPreWidth22:" + tempPreWidth + "," + "tempPreHeight22" + tempPreHeight);
						}

						if (tempPreWidth != 0 && tempPreHeight != 0) {
							if (tempPreWidth > s.width && tempPreHeight > s.height) {
								tempPreWidth = s.width;
								tempPreHeight = s.height;
								System.out.println("tempPreWidth22:" + tempPreWidth + "," + "tempPreHeight22" + tempPreHeight);
							}
						}
					}
				}
				/**
				 * 获取照片分辨率，与预设大小（640*480）最接近的分辨率
				 */
				if (mCamera != null) {

					int bw, bh;
					bw = supportedPicSizes.get(0).width;
					bh = supportedPicSizes.get(0).height;

					double target = 640 * 480;
					double current = Math.abs(bw * bh - target);
					int index = 0;
					for (int i = 1; i < supportedPicSizes.size(); i++) {
						int nzw = supportedPicSizes.get(i).width;
						int nzh = supportedPicSizes.get(i).height;
						double d = Math.abs(nzw * nzh - target);
						if (d < current) {
							if ((supportedPicSizes.get(i).width <= 640) && (supportedPicSizes.get(i).height <= 480)) {
								current = d;
								index = i;
							}
						}
					}

					targetWidth = supportedPictureSizes.get(index).width;
					targetHeight = supportedPictureSizes.get(index).height;

				}

				// Sizes are applied only when a non-zero choice was found, so the camera's current
				// sizes stay if nothing qualified.
				if ((targetWidth != 0) && (targetHeight != 0)) {
					p.setPictureSize(targetWidth, targetHeight);
					Log.i("sysy", "w:" + targetWidth + "****" + "h:" + targetHeight);
				}

				if ((tempPreWidth != 0) && (tempPreHeight != 0)) {
					p.setPreviewSize(tempPreWidth, tempPreHeight);
				}

			}
		}

		// NV21 here fixes the frame layout that the buffer size below and the encoder receive.
		p.setPreviewFormat(ImageFormat.NV21);

		p.set("orientation", "portrait");
		// Sets the JPEG rotation to the same degrees used for the preview display.
		p.set("rotation", orientation);

		List<String> focusModes = p.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		// When both modes are supported, continuous video focus wins because it is set last.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}

		if (isSurpportFlashLight()) {
			// The flash is set off on every reconfiguration, including after a camera switch.
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}

		mCamera.setParameters(p);

		int buffers = 4;
		int target_frame_rate = 20;

		int bw, bh;
		bw = supportedFrameRate.get(0)[0];
		bh = supportedFrameRate.get(0)[1];

		// Frame rates are in thousandths of fps, so the target product is 20000*20000 = 4e8. Each
		// range is scored by |min*max - target|: [15000,15000] is off by 1.75e8, [20000,30000] by
		// 2e8, and [20000,20000] exactly matches.
		double target = target_frame_rate * target_frame_rate * 1000.0 * 1000.0;
		double current = Math.abs(bw * bh - target);
		int index = 0;
		for (int i = 1; i < supportedFrameRate.size(); i++) {
			int nzw = supportedFrameRate.get(i)[0];
			int nzh = supportedFrameRate.get(i)[1];
			double d = Math.abs(nzw * nzh - target);
			if (d < current) {
				current = d;
				index = i;
			}
		}
		int frame_rate_min = supportedFrameRate.get(index)[0];
		int frame_rate_max = supportedFrameRate.get(index)[1];
		// Parameters are read again so the frame-rate change is applied on top of what the camera
		// accepted above.
		p = mCamera.getParameters();

		p.setPreviewFpsRange(frame_rate_min, frame_rate_max);
		mCamera.setParameters(p);

		PixelFormat tmpPixelFormat = new PixelFormat();
		int tmpSrcPixFormat = mCamera.getParameters().getPreviewFormat();
		PixelFormat.getPixelFormatInfo(tmpSrcPixFormat, tmpPixelFormat);
		procSize = mCamera.getParameters().getPreviewSize();
		// NV21 is 12 bits per pixel, so a 640x480 preview gives 640*480*12/8 = 460800 bytes per
		// buffer.
		bufSize = procSize.width * procSize.height * tmpPixelFormat.bitsPerPixel / 8;

		LogClass.getLogInstance().addLog("CameraView", "camera video buffer size " + bufSize);
		// Queues four buffers; previewCb returns each one after use, so no more than four frames
		// are in flight at once.
		for (int xx = 0; xx < buffers; ++xx) {
			byte[] tmpPreCallbackbuffer = new byte[bufSize];
			mCamera.addCallbackBuffer(tmpPreCallbackbuffer);
		}

		mCamera.setPreviewCallbackWithBuffer(previewCb);

		return 0;
	}

	private void ReleaseCamera() {
		// mCamera is nulled after release, so every null-guarded method treats the camera as
		// closed from then on.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void InitCamera(int id) {
		// Opens the camera and caches its supported frame rates and picture sizes, which
		// setupCameraParameters and setCameraViewPictureSize index without checks; it must run
		// before either of them.
		mCamera = Camera.open(id);
		procSize = mCamera.new Size(0, 0);
		picSize = mCamera.new Size(0, 0);
		Camera.Parameters p = mCamera.getParameters();

		supportedFrameRate = p.getSupportedPreviewFpsRange();
		supportedSizes = p.getSupportedPreviewSizes();
		supportedPicSizes = p.getSupportedPictureSizes();

		orientation = getDisplayOrientation(id);
		mCamera.setDisplayOrientation(orientation);

		p.setFocusMode(Parameters.FLASH_MODE_AUTO);// 聚焦模式  
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (Exception e) {
			e.printStackTrace();
			LogClass.getLogInstance().PrintExceptionStackTrace("CameraView", e);
		}

		// Installs a new long-press handler on every open, replacing the previous one: a long
		// press on the shutter button runs autofocus and cancels it once focus succeeds.
		takepic_takephoto.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							camera.cancelAutoFocus();
						}
					}
				});
				return true;
			}

		});

		// Clears any earlier frame callback; setupCameraParameters installs previewCb again once
		// the buffers are queued.
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.cancelAutoFocus();
		mCamera.startPreview();

	}

	/**
	 * Combines the sensor mounting angle with the display rotation. A back camera mounted at 90
	 * with rotation 0 gives (90 - 0 + 360) % 360 = 90. A front camera at 270 gives 270, mirrored
	 * to (360 - 270) % 360 = 90.
	 */
	private int getDisplayOrientation(int id) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(id, info);

		Context ctx = getApplicationContext();
		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();

		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			Log.i("getDisplayOrientation", "ROTATION_0");
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			Log.i("getDisplayOrientation", "ROTATION_90");
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			Log.i("getDisplayOrientation", "ROTATION_180");
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			Log.i("getDisplayOrientation", "ROTATION_270");
			break;
		}

		int result;
		Log.i("info.orientation", "x++" + info.orientation);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}

		return result;
	}

	public synchronized void takePicture() {
		takePicture(null, null);
	}

	/**
	 * Starts a capture only when a camera is open and the previous capture has finished; the flag
	 * is cleared right after the call so that repeated taps are dropped until the JPEG callback
	 * sets it again.
	 */
	public synchronized void takePicture(String fileName, CameraView.CameraTakePictureFinishCallback listener) {
		// 照相并压缩

		if ((mCamera != null) && (safeToTakePicture == true)) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
			safeToTakePicture = false;
		}

	}

	public synchronized int getCameraId() {
		return mCameraId;
	}

	public synchronized int setFrontBackCamera(int id) {
		// Returns -1 when the id changes and 1 when it was already current; it only stores the id
		// and does not reopen the camera.
		int ret = -1;
		if (id != mCameraId) {
			mCameraId = id;
		} else {
			ret = 1;
		}

		return ret;
	}

	public synchronized int setFlashLight(boolean enable) {
		// Returns -1 with no open camera, 1 when the device has no flash, and 0 after switching
		// between torch and off.
		int ret = -1;
		if (mCamera != null) {
			if (isSurpportFlashLight()) {
				Parameters p = mCamera.getParameters();
				if (enable) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

				mCamera.setParameters(p);

				ret = 0;
			} else {
				ret = 1;
			}
		}

		return ret;
	}

	public synchronized boolean isEnableFlashLight() {
		// Reports true only for torch mode; any other flash mode, or no camera, gives false.
		boolean result = false;
		if (mCamera != null) {
			if (isSurpportFlashLight()) {
				Parameters p = mCamera.getParameters();
				String res = p.getFlashMode();
				if (Camera.Parameters.FLASH_MODE_OFF.equalsIgnoreCase(res)) {
					result = false;
				} else if (Camera.Parameters.FLASH_MODE_TORCH.equalsIgnoreCase(res)) {
					result = true;
				}
			}
		}
		return result;
	}

	public synchronized int setZoom(int value) {
		int ret = -1;
		// Clamps the value to 0..100 and scales it to the camera's maximum with rounding: with max
		// 30, value 55 gives 30*55/100 = 16.5, plus 0.5, which truncates to 17.
		if (value <= 0) {
			value = 0;
		}
		if (value >= 100) {
			value = 100;
		}
		if (mCamera != null) {
			if (isSurpportZoom()) {
				Parameters p = mCamera.getParameters();
				int max = p.getMaxZoom();
				int setvalue = (int) (max * value / 100f + 0.5f);
				p.setZoom(setvalue);
				mCamera.setParameters(p);
				ret = 0;
			} else {
				ret = 1;
			}
		}
		return ret;
	}

	private boolean isSurpportFlashLight() {
		boolean ret = false;

		// Checks the device-wide flash feature, not whether the currently open camera has a flash.
		PackageManager pm = getApplicationContext().getPackageManager();

		FeatureInfo[] features = pm.getSystemAvailableFeatures();
		for (FeatureInfo info : features) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
				ret = true;
				break;
			}
		}

		return ret;

	}

	private boolean isSurpportZoom() {
		boolean ret = false;
		// Any exception, including one from having no open camera, makes this return false.
		try {
			Camera.Parameters p = mCamera.getParameters();
			ret = p.isZoomSupported();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void AutoFocus() {
		// Requires an open camera; focusCallback cancels focus once it succeeds.
		mCamera.autoFocus(focusCallback);
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
		Log.i("surfaceChanged", "surfaceChanged");
		// Preview sizes are changed with the preview stopped, and taking pictures is allowed only
		// after this first configuration.
		StopPreview();
		int w1 = 640;
		int h1 = 480;
		setupCameraParameters(w1, h1);
		StartPreview();
		safeToTakePicture = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		Log.i("surfaceCreated", "surfaceCreated");
		// The camera is opened only once a surface exists, since InitCamera hands it
		// mSurfaceHolder right away.
		InitCamera(mCameraId);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
		// Releasing here frees the camera whenever the surface goes away, for example when the
		// screen is left.
		ReleaseCamera();
	}

	public Camera.Size getResolution() {
		Camera.Parameters params = mCamera.getParameters();
		return params.getPreviewSize();
	}

	public int getBufferSize() {
		return bufSize;
	}

	public int setCameraViewPictureSize(int w, int h) {
		// Uses the same rule as setupCameraParameters: the closest area to w*h among sizes fitting
		// inside w x h, with entry 0 kept if nothing qualifies. It returns 0 whether or not a
		// camera is open.
		if (mCamera != null) {

			int bw, bh;
			bw = supportedPicSizes.get(0).width;
			bh = supportedPicSizes.get(0).height;

			double target = w * h;
			double current = Math.abs(bw * bh - target);
			int index = 0;
			for (int i = 1; i < supportedPicSizes.size(); i++) {
				int nzw = supportedPicSizes.get(i).width;
				int nzh = supportedPicSizes.get(i).height;
				double d = Math.abs(nzw * nzh - target);
				if (d < current) {
					if ((supportedPicSizes.get(i).width <= w) && (supportedPicSizes.get(i).height <= h)) {
						current = d;
						index = i;
					}
				}
			}

			picSize.width = supportedPicSizes.get(index).width;
			picSize.height = supportedPicSizes.get(index).height;
			LogClass.getLogInstance().addLog("CameraView", String.format("Set camera picture size (w,h) is (%d,%d)", picSize.width, picSize.height));

			Camera.Parameters p = mCamera.getParameters();
			p.setPictureSize(picSize.width, picSize.height);
			mCamera.setParameters(p);
		}
		return 0;
	}

	Camera.ShutterCallback sc = new Camera.ShutterCallback() {
		public void onShutter() {
			shootSound();
		}
	};

	private AutoFocusCallback focusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Cancelling after success stops autofocus from staying locked.
			if (success) {
				camera.cancelAutoFocus();
			}
		}
	};
	private ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
		}

	};
	private PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {
		}
	};
	/**
	 * 拍照
	 */
	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {
			try {
				rotation = 0;
				options = 100;
				// The preview stops once a picture is taken, so it is restarted before the slower
				// processing below.
				StartPreview();
				pic = BitmapFactory.decodeByteArray(_data, 0, _data.length);
				int height = pic.getHeight();
				int width = pic.getWidth();

				int sc = 0;
				if (height > width) {
					sc = (int) (height / 1.5);
				} else {
					sc = (int) (width / 1.5);

				}

				if (rotation != 0 && 2 != rotation && 1 != rotation) {
				}

				baos = new ByteArrayOutputStream();
				pic.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				// Size is counted in whole KB by integer division, so the loop stops once the
				// result is 300 KB or less.
				double mid = baos.toByteArray().length / 1024;
				// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
				System.out.println("*******************" + options);
				// Each pass lowers quality by 8 and re-encodes into a cleared baos. After twelve
				// steps quality is 4; the next step reaches -4 and ends the loop, keeping the
				// quality-4 result.
				while (mid > 300) {
					options -= 8;// 每次都减少8
					System.out.println("***************mid****" + mid);
					if (options <= 0) {
						break;
					}
					baos.reset();// 重置baos即清空baos
					pic.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
					mid = baos.toByteArray().length / 1024;
				}

				// Decodes the compressed bytes again, so the watermark is drawn on the reduced
				// image; a null result shows the failure toast.
				Bitmap bm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);

				// 设置水印
				ImagesUtils imagesUtils = new ImagesUtils(context);
				if (bm != null) {
					Bitmap bitmap = imagesUtils.setupWaterMarkBitmap(bm);
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					// The watermarked image is re-encoded at quality 100, so the saved bytes can
					// be larger than the 300 KB reached above.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
					// 图片的二进制流
					byte[] bytes = b.toByteArray();
					
					SavePictureToDB savePictureToDB = new SavePictureToDB(context,caseNo,bytes);
					savePictureToDB.doInBackground();

					// picMark and bMapRotate are not set in this callback; recycleBitmap skips
					// them when null.
					recycleBitmap(picMark);
					recycleBitmap(pic);
					recycleBitmap(bMapRotate);
					recycleBitmap(bm);
					if (b != null) {
						b.reset();
						b.close();
					}
					Toast toast = Toast.makeText(getApplicationContext(), "拍照成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else {
					Toast.makeText(context, "拍摄失败，请重新拍摄", Toast.LENGTH_SHORT).show();
				}
				// Re-arms capture only on this path; an exception jumps to the catch without
				// reaching this line.
				safeToTakePicture = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
 
	private PreviewCallback previewCb = new PreviewCallback() {
		public void onPreviewFrame(byte[] frame, Camera c) {
			// The lock keeps frames going to the encoder one at a time, and the buffer goes back
			// to the camera only after the encoder call returns.
			previewLock.lock();
			doVideoEncode(frame);
			c.addCallbackBuffer(frame);
			previewLock.unlock();
		}
	};

	private void doVideoEncode(byte[] frame) {

		// Frames are passed on only when they are not null.
		if (frame != null) {
			VideoRenderer.putFrameToEncoder(frame);

		}
	}

	/**
	 * Looks up the size-list getters by reflection once, at class load; if either is missing, both
	 * stay null and the getters return null instead of throwing.
	 */
	public static class SupportedSizesReflect {
		private static Method Parameters_getSupportedPreviewSizes;
		private static Method Parameters_getSupportedPictureSizes;

		static {
			initCompatibility();
		};

		private static void initCompatibility() {
			try {
				Parameters_getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
				Parameters_getSupportedPictureSizes = Camera.Parameters.class.getMethod("getSupportedPictureSizes");
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
				/* ignore */
				Parameters_getSupportedPreviewSizes = null;
				Parameters_getSupportedPictureSizes = null;
			}
		}

		public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters p) {
			return getSupportedSizes(p, Parameters_getSupportedPreviewSizes);
		}

		public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters p) {
			return getSupportedSizes(p, Parameters_getSupportedPictureSizes);
		}

		/**
		 * Unwraps failures from the reflected call so the caller gets the getter's own runtime
		 * exception or error; checked causes are wrapped in RuntimeException, and access errors
		 * give null.
		 */
		private static List<Camera.Size> getSupportedSizes(Camera.Parameters p, Method method) {
			List<Camera.Size> result = null;
			try {
				if (method != null) {
					result = (List<Camera.Size>) method.invoke(p);
				}
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
				/* unpack original exception when possible */
				Throwable cause = ite.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				} else if (cause instanceof Error) {
					throw (Error) cause;
				} else {
					/* unexpected checked exception; wrap and re-throw */
					throw new RuntimeException(ite);
				}
			} catch (IllegalAccessException ie) {
				ie.printStackTrace();
				/* ignore */
				result = null;
			}
			return result;
		}
	}

}
