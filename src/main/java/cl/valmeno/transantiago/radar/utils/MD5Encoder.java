/*
 * Hashes text to a hex MD5 string. Both checked exceptions become unchecked, since every Java
 * platform must support MD5 and UTF-8.
 */
package cl.valmeno.transantiago.radar.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encoder {

	/**
	 * The MD5 of the UTF-8 bytes of texto, as 32 lower-case hex digits.
	 */
	public static String md5(String texto) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(texto.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte such as -1 into 255, printed ff, so each byte
				// gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
