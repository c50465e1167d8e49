/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.game.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具：返回 32 位小写十六进制摘要
 */
public class Md5Util {

	/** 对字符串的 UTF-8 字节做 MD5 */
	public static String md5(String str) throws UnsupportedEncodingException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so this is not expected; it is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		byte[] bytes = digest.digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking avoids sign extension and %02x pads to two digits, so byte 0x0a becomes
			// "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
