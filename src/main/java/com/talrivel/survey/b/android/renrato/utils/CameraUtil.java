/*
 * Picks a photo size for camera 0 by opening it briefly to read its supported picture sizes,
 * keeping those no larger than MEASURE_WIDTH by MEASURE_HEIGHT and returning the one with the most
 * pixels. Returns null if the camera can't be read or no size fits.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraUtil {

	/** 最大宽高 */
	public static int MEASURE_WIDTH = 1280;
	public static int MEASURE_HEIGHT = 960;

	/**
	 * 获取相机拍照的大小
	 */
	public static Size getCameraPictureSize() {
		Size result = null;
		List<Size> camSupportSizeList = getCameraSupportPictureSizes(0);
		List<Size> tempWidthCamSizeList = new ArrayList<Size>();
		List<Size> tempHeightCamSizeList = new ArrayList<Size>();
		Map<Long, Size> tempCamSizeMap = new HashMap<Long, Size>();
		if (camSupportSizeList != null) {
			for (int i = 0; i < camSupportSizeList.size(); i++) {
				Size size = camSupportSizeList.get(i);
				int width = size.width;
				if (width <= MEASURE_WIDTH) {
					tempWidthCamSizeList.add(size);
				}
			}
			if (tempWidthCamSizeList != null) {
				for (int j = 0; j < tempWidthCamSizeList.size(); j++) {
					Size size = tempWidthCamSizeList.get(j);
					int height = size.height;
					if (height <= MEASURE_HEIGHT) {
						tempHeightCamSizeList.add(size);
					}
				}
			}
			if (tempHeightCamSizeList != null) {
				for (int k = 0; k < tempHeightCamSizeList.size(); k++) {
					Size size = tempHeightCamSizeList.get(k);
					// Pixel count is the map key, so two sizes with equal area collide and the
					// later one wins; 1280x960 gives 1228800.
					long total = size.width * size.height;
					tempCamSizeMap.put(total, size);
				}
			}
			if (tempCamSizeMap != null && !tempCamSizeMap.isEmpty()) {
				// 取像素总数最大的尺寸
				  Object[] key=tempCamSizeMap.keySet().toArray();
				   //排序
				   Arrays.sort(key);
				   result = tempCamSizeMap.get(key[key.length-1]);
			}

			return result;
		} else {
			return result;
		}
	}

	/**
	 * 获取支持的拍照大小
	 */
	private static List<Size> getCameraSupportPictureSizes(int cameraId) {
		List<Size> supportedSizes = null;
		Camera mCamera = null;
		try {
			// The camera is opened only to read its parameters; if opening fails, null is
			// returned.
			mCamera = Camera.open(cameraId);
			Parameters p = mCamera.getParameters();
			supportedSizes = p.getSupportedPictureSizes();
		} catch (Exception e) {
			// Nulling the reference after release stops the finally block from releasing it a
			// second time.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		} finally {
			if (mCamera != null) {
				mCamera.release();
			}
		}

		return supportedSizes;
	}

}
