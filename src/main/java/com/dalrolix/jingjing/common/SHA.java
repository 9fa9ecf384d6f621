/*
 * Hashes the UTF-8 bytes of the text with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * digits.
 */
package com.dalrolix.jingjing.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 hex digest of a password.
 */
public class SHA {
	private static SHA instance;

	public static synchronized SHA getInstance() {
		if (instance == null) {
			instance = new SHA();
		}
		return instance;
	}

	public String getString(String plain) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x prints each byte as two digits, so a byte 0x0a gives 0a, not a.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
