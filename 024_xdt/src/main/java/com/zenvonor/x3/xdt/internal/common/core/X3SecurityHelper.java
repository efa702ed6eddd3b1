package com.zenvonor.x3.xdt.internal.common.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and signed tokens: MD5 checksums of sources, the client id, and the tokens that
 * authorize the documentation and DBGp proxy requests.
 */
public final class X3SecurityHelper {

	private X3SecurityHelper() {
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			// MD5 and SHA-256 must be present on every Java platform, so this is not expected to
			// happen.
			throw new IllegalStateException(algorithm + " not available", e); //$NON-NLS-1$
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two lower-case digits, keeping the leading zero: 0x0A gives "0a".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * MD5 digest of a text as lower-case hex
	 * @param text text to digest
	 * @param charset name of the encoding of the text
	 * @return hex digest
	 */
	public static String getMD5Hex(String text, String charset) {
		// An unknown charset name makes Charset.forName throw.
		return toHex(digest("MD5", text.getBytes(Charset.forName(charset)))); //$NON-NLS-1$
	}

	/**
	 * MD5 digest as hex, left-padded to a width
	 * @param text text to digest
	 * @param charset name of the encoding of the text
	 * @param width minimal width of the result
	 * @param pad padding character
	 * @return padded hex digest
	 */
	public static String getMD5Hex(String text, String charset, int width, char pad) {
		String hex = getMD5Hex(text, charset);
		StringBuilder sb = new StringBuilder();
		// An MD5 hex is always 32 digits, so a width up to 32 adds nothing; width 34 with '0' adds
		// "00".
		for (int i = hex.length(); i < width; i++) {
			sb.append(pad);
		}
		return sb.append(hex).toString();
	}

	/**
	 * Name-based UUID made of the 32 hex digits of an MD5 digest
	 * @param md5Hex hex digest
	 * @return UUID text "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx"
	 */
	public static String getUuidFromMD5(String md5Hex) {
		String h = md5Hex;
		// Shorter input is left-padded with zeros to 32 digits; only the first 32 digits are used.
		while (h.length() < 32) {
			h = "0" + h; //$NON-NLS-1$
		}
		// The halves are parsed as unsigned because 16 hex digits can exceed Long.MAX_VALUE, as
		// "ffffffffffffffff" does.
		long msb = Long.parseUnsignedLong(h.substring(0, 16), 16);
		long lsb = Long.parseUnsignedLong(h.substring(16, 32), 16);
		return new UUID(msb, lsb).toString();
	}

	/**
	 * Derive the signing key of a token kind from its seed
	 * @param seed seed text
	 * @return Base64 of the SHA-256 digest of the seed
	 */
	public static String shakeHash(String seed) {
		// The key is Base64 text; getToken decodes it back to the 32 digest bytes.
		return Base64.getEncoder().encodeToString(digest("SHA-256", seed.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$
	}

	/**
	 * Build a signed token: Base64("name=value;ts=millis") "." hex(HMAC-SHA256(key, payload))
	 * @param name name of the value
	 * @param value value carried
	 * @param hash signing key from shakeHash
	 * @return token
	 */
	public static String getToken(String name, String value, String hash) {
		// The millisecond timestamp makes each call give a different token for the same name and
		// value.
		String payload = name + "=" + value + ";ts=" + System.currentTimeMillis(); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Mac mac = Mac.getInstance("HmacSHA256"); //$NON-NLS-1$
			// Invalid Base64 in the key throws IllegalArgumentException, which is caught and
			// turned into IllegalStateException.
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(hash), "HmacSHA256")); //$NON-NLS-1$
			String sign = toHex(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
			// The payload is URL-safe Base64 without padding; the signature that follows the "."
			// is hex.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + sign; //$NON-NLS-1$
		} catch (Exception e) {
			throw new IllegalStateException("Cannot sign token", e); //$NON-NLS-1$
		}
	}
}
