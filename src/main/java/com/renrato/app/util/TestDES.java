/*
 * Encrypts a string with DES and returns Base64 text, throwing on any failure.
 */
package com.renrato.app.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密（CBC/PKCS5Padding，密钥与向量取密钥串UTF-8字节的前8位），密文为Base64
 */
public class TestDES {

	public static String encode(String key, String data) throws Exception {
		// DESKeySpec uses the first 8 key bytes and throws if there are fewer, so a 6-byte key
		// fails.
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec), new IvParameterSpec(spec.getKey()));
		// PKCS5 padding fills whole 8-byte blocks, so 10 bytes of data encrypt to 16.
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
