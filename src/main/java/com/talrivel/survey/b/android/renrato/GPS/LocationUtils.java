/*
 * Looks up the newest fix the device already holds, first from the GPS provider and then from the
 * network provider, without requesting a new one. The fix is formatted as longitude,latitude.
 */
package com.talrivel.survey.b.android.renrato.GPS;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取手机最近一次定位的经纬度，用于照片的拍摄地点和水印。
 */
public class LocationUtils {

	private Context context;

	public LocationUtils(Context context) {
		this.context = context;
	}

	/**
	 * 先取GPS、再取网络定位的最近位置，返回“经度,纬度”；没有位置或没有定位权限时返回空串。
	 */
	public String getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// 设备没有该定位方式
			e.printStackTrace();
		}
		if (location == null) {
			return "";
		}
		// Default double formatting gives, for example, "10.5,-3.25". Longitude comes first here,
		// the reverse of ImageUtil.getPictureGPS.
		return location.getLongitude() + "," + location.getLatitude();
	}
}
