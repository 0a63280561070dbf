/*
 * Encodes a string as UTF-8 form data twice, so a space becomes + and then %2B, and a literal %
 * ends up as %2525.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
	/**
	 * 以utf-8做两次URL编码
	 */
	public static String doubleUrlEncode(String str) throws UnsupportedEncodingException {
		String firstOut = URLEncoder.encode(str,"utf-8");
		return URLEncoder.encode(firstOut,"utf-8");
	}
}
