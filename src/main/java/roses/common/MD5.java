package roses.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import roses.tools.Format;

/**
 * MD5 hash of a text as 32 lowercase hexadecimal digits, the same as SQL MD5().
 */
public class MD5 {

	public static String getMD5String(String text) {
		try {
			return Format.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
