// Stands in for the Umeng social SDK's image helper: an image's format from its first bytes.
package com.umeng.socialize.common;

public class a {
	/** "png", "jpg", "gif" or "bmp" by the data's signature; null when none matches. */
	public static String a(byte[] data) {
		if (starts(data, 0x89, 'P', 'N', 'G')) {
			return "png";
		} else if (starts(data, 0xFF, 0xD8, 0xFF)) {
			return "jpg";
		} else if (starts(data, 'G', 'I', 'F', '8')) {
			return "gif";
		} else if (starts(data, 'B', 'M')) {
			return "bmp";
		}
		return null;
	}

	private static boolean starts(byte[] data, int... signature) {
		if (data == null || data.length < signature.length) {
			return false;
		}
		for (int i = 0; i < signature.length; i++) {
			if ((data[i] & 0xFF) != signature[i]) {
				return false;
			}
		}
		return true;
	}
}
