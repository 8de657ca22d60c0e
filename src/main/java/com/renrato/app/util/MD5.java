/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex.
 */
package com.renrato.app.util;

import java.security.MessageDigest;

/**
 * MD5签名工具，请求报文的 sign 由它计算
 */
public class MD5 {

	/**
	 * 返回字符串UTF-8字节的MD5值，32位大写十六进制
	 */
	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte print as two digits, for example -1
				// becomes FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
