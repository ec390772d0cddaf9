/*
 * Hashes a password to the lowercase hex MD5 of its UTF-8 bytes, turning 16 digest bytes into 32
 * characters.
 */
package com.branovo.spark.util;

import java.security.MessageDigest;

/**
 * 接口安全工具
 */
public class ApiSecurityUtils {
	/** 用户密码加密(MD5十六进制)，空密码返回"" */
	public static String encryptUserPwd(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return "";
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))) {
				// The mask maps the signed byte into 0-255, so byte -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform must provide both MD5 and UTF-8, so this rethrow is not reached
			// on ordinary input.
			throw new IllegalStateException(e);
		}
	}
}
