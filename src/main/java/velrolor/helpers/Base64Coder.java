package velrolor.helpers;

import android.util.Base64;

/**
 * Base64 for serialized objects sent as text.
 */
public class Base64Coder {

	public static char[] encode(byte[] data) {
		// NO_WRAP keeps the text on one line, and decode with DEFAULT still accepts it.
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
