/*
 * Hashes an address with MD5 into a hex name of fixed length.
 */
package com.belrero.widget.image;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cached file after its address.
 */
public class FileNameGenerator {

	/** The MD5 of the address in hex: safe as a file name, never empty. */
	public static String generator(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x pads with leading zeros, which BigInteger drops, so a digest whose first byte
			// is 0x0f still gives 32 characters rather than 31.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5 and UTF-8, so these wrap checked exceptions that are
			// not expected.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
