/*
 * Static helper for encoding strings in a charset whose name is known only at run time.
 */
package pervasive.database;

import java.nio.charset.Charset;

/**
 * Charset helpers.
 */
public final class CharsetUtils {

	private CharsetUtils() {
		
	}

	/**
	 * Gets the bytes of a string in the named charset.
	 * @param s The string
	 * @param charsetName Name of the charset
	 * @return The bytes of s in that charset
	 */
	public static byte[] getStringBytes(String s, String charsetName) {
		// An unknown or malformed charset name throws an unchecked exception, and a null string
		// throws NullPointerException. Characters the charset cannot map become its replacement
		// bytes.
		return s.getBytes(Charset.forName(charsetName));
	}
}
