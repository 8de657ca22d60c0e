/*
 * Reports two terminal identifiers: the first non-loopback IPv4 address on any network interface,
 * and the Wi-Fi MAC address from WifiManager. Failures give a fallback instead of an exception.
 * The address falls back to null, also when a SocketException is caught, and the MAC falls back to
 * an empty string.
 */
package com.talletia.ngcc.uwc.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 功能： 获取终端参数(本机IP、终端号)
 */
public class PhoneParam
{
	/**
	 * 返回第一个非回环的IPv4地址，没有时返回null
	 */
	public static String getLocalIpAddress(Context context)
	{
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements())
			{
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					// A 4-byte raw address marks IPv4, so 16-byte IPv6 addresses are skipped; the
					// first match in enumeration order wins.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 终端号：WLAN的MAC地址，取不到时返回空串
	 */
	public static String getTerminalNo(Context context)
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null)
		{
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null)
			{
				return info.getMacAddress();
			}
		}
		return "";
	}
}
