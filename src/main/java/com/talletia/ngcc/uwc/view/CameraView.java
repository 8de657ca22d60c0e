/*
 * Runs an Android camera that is tied to a SurfaceView and driven by that surface's lifecycle.
 * surfaceCreated opens the camera with the id in mCameraId and starts a bare preview.
 * surfaceChanged stops the preview, maps resolutionType to a preview size and configures the
 * camera through setupCameraParameters, which queues frame buffers. It then reports ready or
 * error, restarts the preview and allows photos. surfaceDestroyed releases the camera. Each
 * preview frame goes to the video encoder and its buffer is then returned, while takePicture and
 * jpegCallback hand a single capture back and forth through the safeToTakePicture flag.
 */
package com.talletia.ngcc.uwc.view;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.LocationManager;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.android.player.VideoRenderer;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class CameraView implements SurfaceHolder.Callback {
	/**
	 * Target preview sizes that surfaceChanged picks for resolution codes 13, 12 and 11; they are
	 * public and not final, so other code can change them before the surface changes.
	 */
	public static int HIGHT_RESOLUTION_WIDTH = 1280;
	public static int HIGHT_RESOLUTION_HEIGHT = 720;
	public static int MIDDLE_RESOLUTION_WIDTH = 640;
	public static int MIDDLE_RESOLUTION_HEIGHT = 480;
	public static int LOW_RESOLUTION_WIDTH = 352;
	public static int LOW_RESOLUTION_HEIGHT = 288;
	
	private SurfaceHolder mSurfaceHolder = null;
	private CameraReadyCallback mCameraReadyCb = null;
	private CameraTakePictureFinishCallback mCameraTakeFinish = null;
	private Camera mCamera = null;
	/**
	 * Camera index used by Camera.open and Camera.getCameraInfo; setFrontBackCamera replaces it,
	 * and the next surfaceCreated opens the new camera.
	 */
	private int mCameraId = 1;
	private Context mContext = null;
	private SurfaceView mSurfaceView = null;
	private LocationManager mLocationManager = null;
	/**
	 * InitCamera creates both as zero-sized objects and they are later changed in place; a zero
	 * picSize tells setupCameraParameters to pick a default picture size.
	 */
	private Size procSize;
	private Size picSize;
	private List<Camera.Size> supportedSizes;
	private List<Camera.Size> supportedPicSizes;
	private List<int[]> supportedFrameRate;
	/**
	 * Display orientation in degrees from getDisplayOrientation, reused as the JPEG rotation
	 * parameter.
	 */
	private int orientation = 0;
	private ReentrantLock previewLock = new ReentrantLock();
	private RenraToApplication application;
	private int bufSize;
	/**
	 * Lets only one capture run at a time: it is false until surfaceChanged sets it, cleared by
	 * takePicture and set again by jpegCallback.
	 */
	private boolean safeToTakePicture;
	private int resolutionType;
	private UwcClient client;
	/**
	 * No camera is opened here; registering as the holder's callback makes the surface lifecycle
	 * open, configure and release it.
	 */
	public CameraView(Context context, SurfaceView view,int type) {	
		mContext = context;
		mSurfaceView = view;
		resolutionType = type;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		application = RenraToApplication.getInstance();
		client = RenraToApplication.getInstance().getClient();
	}

	private void StartPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	private void StopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * Returns 0 on success and -1 when the exact width and height are not among the preview sizes
	 * the camera supports, and in that case it leaves the parameters untouched. It needs
	 * InitCamera to have filled mCamera and the supported-size lists.
	 */
	private int setupCameraParameters(int width, int height) {
		LogClass.getLogInstance().addLog(
				"CameraView",
				String.format("holp set preview size (w,h) is (%d,%d)", width,
						height));
		int i;
		int targetIndex = -1;
		for (i = 0; i < supportedSizes.size(); i++) {
			if (width == supportedSizes.get(i).width
					&& height == supportedSizes.get(i).height) {
				targetIndex = i;
				break;
			}
		}

		if (targetIndex != -1) {
			procSize.width = supportedSizes.get(targetIndex).width;
			procSize.height = supportedSizes.get(targetIndex).height;
			LogClass.getLogInstance().addLog(
					"CameraView",
					String.format("Camera preview size (w,h) is (%d,%d)",
							procSize.width, procSize.height));

			// The last supported picture size is used only if setCameraViewPictureSize has not
			// chosen one since InitCamera last reset picSize to zero.
			if (picSize.width == 0 || picSize.height == 0) {
				int len = supportedPicSizes.size();
				if (len > 0) {
					picSize.width = supportedPicSizes.get(len - 1).width;
					picSize.height = supportedPicSizes.get(len - 1).height;
				}
			}
			LogClass.getLogInstance().addLog(
					"CameraView",
					String.format("Camera picture size (w,h) is (%d,%d)",
							picSize.width, picSize.height));

			Camera.Parameters params = mCamera.getParameters();
			params.setPreviewSize(procSize.width, procSize.height);
			params.setPictureSize(picSize.width, picSize.height);
			params.setPreviewFormat(ImageFormat.NV21);
			params.set("orientation", "portrait");
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			// A front camera gets the mirrored angle, so orientation 90 becomes 270 while 0 stays
			// 0; a back camera uses the orientation as is.
			params.set("rotation", info.facing == CameraInfo.CAMERA_FACING_FRONT
					? (360 - orientation) % 360 : orientation);

			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes.contains("auto")) {
				params.setFocusMode("auto");
			}
			// When both modes are listed, this second call wins and continuous-video replaces
			// auto.
			if (focusModes.contains("continuous-video")) {
				params.setFocusMode("continuous-video");
			}

			if (isSurpportFlashLight()) {
				params.setFlashMode("off");
			}
			mCamera.setParameters(params);

			// With setPreviewCallbackWithBuffer the camera delivers frames only while a queued
			// buffer is free, so four buffers let new frames arrive while earlier ones are being
			// encoded.
			int bufNumber = 4;
			// pick the frame rate range whose max*min product is closest to
			// the wanted rate squared (rates are in thousandths)
			double fps = 20.00;
			int rateIndex = 0;
			int targetMaxFrameRate = supportedFrameRate.get(0)[0];
			int targetMinFrameRate = supportedFrameRate.get(0)[1];
			// Example: 20 fps gives a target of 400,000,000. A range of 15000 and 30000 multiplies
			// to 450,000,000, a difference of 50,000,000, while 20000 and 20000 gives 0 and wins.
			// Ties keep the earlier entry, and the list must not be empty.
			double diff = Math.abs(targetMaxFrameRate
					* targetMinFrameRate - fps * fps * 1000 * 1000);
			for (i = 1; i < supportedFrameRate.size(); i++) {
				targetMaxFrameRate = supportedFrameRate.get(i)[0];
				targetMinFrameRate = supportedFrameRate.get(i)[1];
				double newdiff = Math.abs(targetMaxFrameRate
						* targetMinFrameRate - fps * fps * 1000 * 1000);
				if (newdiff < diff) {
					diff = newdiff;
					rateIndex = i;
				}
			}
			// set frame rate range
			targetMaxFrameRate = supportedFrameRate.get(rateIndex)[0];
			targetMinFrameRate = supportedFrameRate.get(rateIndex)[1];
			LogClass.getLogInstance().addLog(
					"CameraView",
					new StringBuilder().append("max frame rate ")
							.append(targetMaxFrameRate).append(",min frame rate ")
							.append(targetMinFrameRate).toString());
			// Fresh parameters are read so that the settings applied above stay, and the chosen
			// range's two entries go to setPreviewFpsRange in their list order.
			Camera.Parameters p = mCamera.getParameters();
			p.setPreviewFpsRange(targetMaxFrameRate, targetMinFrameRate);
			mCamera.setParameters(p);

			PixelFormat pixelFormat = new PixelFormat();
			PixelFormat.getPixelFormatInfo(mCamera.getParameters()
					.getPreviewFormat(), pixelFormat);
			// Example: NV21 uses 12 bits per pixel, so 640 by 480 gives 640*480*12/8 = 460,800
			// bytes per buffer.
			bufSize = procSize.width * procSize.height
					* pixelFormat.bitsPerPixel / 8;
			LogClass.getLogInstance().addLog("CameraView",
					"camera video buffer size " + bufSize);

			for (i = 0; i < bufNumber; i++) {
				byte[] buffer = new byte[bufSize];
				mCamera.addCallbackBuffer(buffer);
			}
			mCamera.setPreviewCallbackWithBuffer(previewCb);
		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * Nulling mCamera makes the null-checking methods return their no-camera result until the
	 * surface is created again.
	 */
	private void ReleaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Caches the supported preview sizes, picture sizes and frame rates for later selection. The
	 * preview starts with no frame callback, and frames reach the encoder only after
	 * surfaceChanged has queued buffers.
	 */
	private void InitCamera(int id) {
		mCamera = Camera.open(id);
		procSize = mCamera.new Size(0, 0);
		picSize = mCamera.new Size(0, 0);

		Camera.Parameters p = mCamera.getParameters();
		supportedFrameRate = p.getSupportedPreviewFpsRange();
		supportedSizes = p.getSupportedPreviewSizes();
		supportedPicSizes = p.getSupportedPictureSizes();

		orientation = getDisplayOrientation(id);
		mCamera.setDisplayOrientation(orientation);
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (Exception e) {
			e.printStackTrace();
			LogClass.getLogInstance().PrintExceptionStackTrace("CameraView", e);
		}
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.startPreview();
	}
	
	/**
	 * Returns the clockwise angle that makes the preview upright. Example: a back sensor at 90
	 * with display rotation 0 gives 90, and with display rotation 90 gives 0. A front sensor at
	 * 270 with rotation 0 gives (270+0)%360 = 270, then (360-270)%360 = 90. An unlisted rotation
	 * counts as 0.
	 */
	private int getDisplayOrientation(int id) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(id, info);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		int degrees = 0;
		int result;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}


		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; 
		} else { 
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public void setCameraReadyCallback(CameraReadyCallback cb) {
		mCameraReadyCb = cb;
	}
	
	 /**
	  * Saves to a generated timestamped file name with no listener.
	  */
	 public synchronized void takePicture()
	    {
	      takePicture(getFileName(),null);
	    }
	 
	/**
	 * The capture starts only when a camera is open and safeToTakePicture is true; otherwise the
	 * call does nothing. jpegCallback later reads the stored path and listener.
	 */
	public synchronized void takePicture(String pathName,CameraTakePictureFinishCallback listener)
	{
		mCameraTakeFinish = listener;
		takePictureName = pathName;
		if (mCamera != null) {
			System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&"+safeToTakePicture);
			if(safeToTakePicture)
			{
				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
				safeToTakePicture = false;
			}
	
		}
	}

	public interface CameraReadyCallback {
		public void onCameraReady();

		public void onCameraError();
	}

	public interface CameraTakePictureFinishCallback {
		public void onCameraTakePictureFinish(String imagePathfile);
	}

	public synchronized int getCameraId() {
		return this.mCameraId;
	}

	/**
	 * Returns 1 when the id is already selected and -1 after switching. Hiding and showing the
	 * view recreates the surface, so surfaceDestroyed releases the old camera and surfaceCreated
	 * opens the new id.
	 */
	public synchronized int setFrontBackCamera(int cameraid) {
		int res = -1;
		if (cameraid == mCameraId) {
			res = 1;//前后摄像头反转失败
		} else {
			mCameraId = cameraid;
			// 重建surface以打开新的摄像头
			mSurfaceView.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.VISIBLE);
		}
		return res;
	}
	
	/**
	 * Returns 0 after setting torch or off, 1 when the device reports no flash feature, and -1
	 * when no camera is open.
	 */
	public synchronized int  setFlashLight(boolean on)
	{
		int res = -1;
		if(mCamera != null)
		{
			if(isSurpportFlashLight())
			{
				Camera.Parameters params = mCamera.getParameters();
				if(on)
				{
					params.setFlashMode("torch");
				}
				else
				{
					params.setFlashMode("off");
				}
				mCamera.setParameters(params);
				res = 0;
			}
			else
			{
				res = 1;
			}
		}
		return res;
	}
	
	/**
	 * True only when the current flash mode reads torch; off, any other mode, no flash feature or
	 * no open camera give false.
	 */
	public synchronized boolean isEnableFlashLight()
	{
		boolean result = false;
		if(mCamera == null)
		{
			return false;
		}
		if (isSurpportFlashLight())
		{
			Camera.Parameters params = mCamera.getParameters();
			String res = params.getFlashMode();
			if("off".equalsIgnoreCase(res))
			{
				result = false;
			}
			else if("torch".equalsIgnoreCase(res))
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Treats value as a percentage clamped to 0..100 and scales it to maxZoom with rounding.
	 * Example: maxZoom 30 and value 33 give 9.9+0.5 = 10.4, so zoom 10. Returns 0, 1 when zoom is
	 * unsupported, or -1 when no camera is open.
	 */
	public synchronized int setZoom(int value)
	{
		int res = -1;	
		if(value<=0)
		{
			value = 0;
		}
		if(value>=100)
		{
			value =100;
		}
		if(mCamera != null)
		{	
			if(isSurpportZoom())
			{
				Camera.Parameters params = mCamera.getParameters();
				int maxZoom = params.getMaxZoom();
				int setvalue = (int) (((float)(maxZoom*value))/100.0f+0.5f);
				params.setZoom(setvalue);
				mCamera.setParameters(params);
				res = 0;
			}
			else
			{
				res = 1;//不支持缩放
			}
		}
		return res;
	}
	
	/**
	 * Checks the device-wide feature list, so the answer does not depend on which camera id is
	 * open.
	 */
	private boolean isSurpportFlashLight()
	{
		 FeatureInfo[] features = mContext.getPackageManager().getSystemAvailableFeatures(); //获取系统可用特性
		 boolean support = false;
		 for(FeatureInfo info:features)
		 { 
			 if(PackageManager.FEATURE_CAMERA_FLASH.equals(info.name))
			 {   
			 	support = true;	 	
			 	break;
			 }
		 }
		return support;
	}
	
	/**
	 * Any exception from reading the parameters, including a null mCamera, yields false.
	 */
	private boolean isSurpportZoom()
	{
		 boolean support = false;
		try
		{
			Parameters parameters = mCamera.getParameters();
			support = parameters.isZoomSupported();			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return support;
	}

	
	/**
	 * Needs an open camera; focusCallback ignores the result.
	 */
	public void AutoFocus(){
		mCamera.autoFocus(focusCallback);
	}
	
	
	private AutoFocusCallback focusCallback = new AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			}
	};
	
	private ShutterCallback shutterCallback = new ShutterCallback() {
		
		@Override
		public void onShutter() {
		}
	};
	
	private PictureCallback rawCallback = new PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {	
		}
	}; 
	private String takePictureName;
	/**
	 * The preview stops after takePicture, so it is restarted first. The JPEG is decoded,
	 * watermarked and saved, the listener gets the absolute path only when saving worked, and the
	 * flag is reset so a new capture is accepted.
	 */
	private PictureCallback jpegCallback = new PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String maxImagePathName = null;
			try {
				System.out.println("---------------"+safeToTakePicture);
				CameraView.this.StartPreview();
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				ImagesUtils imgUtils = new ImagesUtils(mContext);
				bmp = imgUtils.setupVideoWaterMarkBitmap(bmp);
				maxImagePathName = savePicture(bmp, takePictureName);
				if (mCameraTakeFinish != null && maxImagePathName != null) {
					mCameraTakeFinish.onCameraTakePictureFinish(maxImagePathName);
				}
				safeToTakePicture = true;
				System.out.println(safeToTakePicture);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		// Creates missing parent directories and writes a quality-100 JPEG. Returns the absolute
		// path, or null when the file cannot be opened. The bitmap is recycled on both paths, and
		// the catch nulls it so finally does not recycle it twice.
		private String savePicture(Bitmap bmp, String fileName) {
			File file = new File(fileName);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String path = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100 /* ignored for PNG */, fos);
				path = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bmp.recycle();
				bmp = null;
				path = null;
			} finally {
				if (bmp != null) {
					bmp.recycle();
				}
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return path;

		}
		
	};

// 预览回调，把视频帧送去编码
	private PreviewCallback previewCb = new PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			
			// The frame is encoded and its array re-queued while the lock is held. Without
			// addCallbackBuffer the four buffers run out and preview callbacks stop.
			previewLock.lock();	
			
			doVideoEncode(data);    // send frame to the encoder
		
			camera.addCallbackBuffer(data);
			previewLock.unlock();	
		}
	};

	/**
	 * The surface's own width and height are ignored: 13 maps to 1280x720, 12 to 640x480, 11 to
	 * 352x288, and any other code to 0x0. The preview restarts and photos are enabled whatever
	 * setupCameraParameters returns.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("************************************************");
		StopPreview();
		width = 0;
		height = 0;
		if (resolutionType == 13) {
			width = HIGHT_RESOLUTION_WIDTH;
			height = HIGHT_RESOLUTION_HEIGHT;
		} else if (resolutionType == 11) {
			width = LOW_RESOLUTION_WIDTH;
			height = LOW_RESOLUTION_HEIGHT;
		} else if(resolutionType == 12) {
			width = MIDDLE_RESOLUTION_WIDTH;
			height = MIDDLE_RESOLUTION_HEIGHT;
		}

		int res = setupCameraParameters(width, height);
		if (mCameraReadyCb != null) {
			if (res == 0) {
				mCameraReadyCb.onCameraReady();
			} else {
				mCameraReadyCb.onCameraError();
			}
		}
		StartPreview();
		System.out.println("safeToTakePicture----"+safeToTakePicture);
		safeToTakePicture = true;
		System.out.println("safeToTakePicture****"+safeToTakePicture);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogClass.getLogInstance().addLog("CameraView", "surfaceCreated");
		InitCamera(mCameraId);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogClass.getLogInstance().addLog("CameraView", "surfaceDestroyed");
		ReleaseCamera();
	}
	
	/**
	 * Writes raw bytes to path and returns its absolute path. It returns null for a null or empty
	 * path or on any exception.
	 */
	private String saveBitmap(byte[] bmp,String path)
	{
		String pathname = null;
		if(path == null || "".equalsIgnoreCase(path))
		{
			return pathname;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			fos.write(bmp);
			fos.close();
			pathname = file.getAbsolutePath();
			LogClass.getLogInstance().addLog("CameraView", String.format("save picture path name %s",pathname));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pathname;
	}
	
	/**
	 * Uses the app's external files directory when storage is mounted and its internal files
	 * directory otherwise. The name joins a month-to-millisecond timestamp with a random number
	 * from 0 to 998.
	 */
	private String getFileName() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment
				.getExternalStorageState())) {
			dir = mContext.getExternalFilesDir(null);
		} else {
			dir = mContext.getFilesDir();
		}

		// <dir>/snapshot月日时分秒毫秒随机数.jpg
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int iRandom = new Random().nextInt(999);
		Date t = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmssSSS",
				Locale.getDefault());
		return String.format(java.util.Locale.ENGLISH,
				"%s/snapshot%s%d.jpg", dir.getAbsolutePath(),
				formatter.format(t), iRandom);

	}

	// 需要加锁处理
	private void doVideoEncode(byte[] data) {
		// Null frames are skipped rather than sent to the encoder.
		if(data != null)
		{
			VideoRenderer.putFrameToEncoder(data);
		}
	}
	
    /**
     * Reads the preview size the camera is actually using, so an open camera is required.
     */
    public Size getResolution() {
            Camera.Parameters pars = mCamera.getParameters();
            return pars.getPreviewSize();
    }

	public  int getBufferSize() {
		return bufSize;
	}
	
	/**
	 * Chooses the supported picture size whose area is closest to the requested one. A later entry
	 * replaces index 0 only if it fits within both width and height. Example: a request for
	 * 1280x720 (921,600) against 4000x3000, 1920x1080 and 1280x720 skips 1920x1080 as too large
	 * and picks 1280x720 with difference 0. The choice is applied at once and kept in picSize, and
	 * the method returns 0.
	 */
	public int setCameraViewPictureSize(int width,int height)
	{
		if (mCamera != null) {
			int i = 0;
			int targetIndex = 0;
			
			int tmpWidth = supportedPicSizes.get(i).width;
			int tmpHeight = supportedPicSizes.get(i).height;
			double diff = Math.abs(tmpWidth*tmpHeight - width*height);
			for (i = 1; i < supportedPicSizes.size(); i++) {
				tmpWidth = supportedPicSizes.get(i).width;
				tmpHeight = supportedPicSizes.get(i).height;
				double newDiff = Math.abs(tmpWidth*tmpHeight - width*height);
				if (newDiff < diff) {
					if(supportedPicSizes.get(i).width <= width && supportedPicSizes.get(i).height <= height)
					{
						diff = newDiff;
						targetIndex = i;
					}
				}
			}
			
			picSize.width = supportedPicSizes.get(targetIndex).width;
			picSize.height = supportedPicSizes.get(targetIndex).height;
			LogClass.getLogInstance().addLog(
					"CameraView",
					String.format("Set camera picture size (w,h) is (%d,%d)",
							picSize.width, picSize.height));
			Camera.Parameters params = mCamera.getParameters();
			params.setPictureSize(picSize.width, picSize.height);
			mCamera.setParameters(params);
		}
		return 0;
	}
}
