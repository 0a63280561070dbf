/*
 * Builds ids from the current System.nanoTime digits followed by six random alphanumeric
 * characters, and reads an InputStream fully into a String.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public  class IdGenerator {
	
	private static String randomString(int num) {
		StringBuffer baseStr = new StringBuffer("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
		StringBuffer sb = new StringBuffer();
		Random rand = new Random();
		int range = baseStr.length();
		// Each character is drawn from 62 symbols, so six give 62^6, about 5.7e10, possible
		// suffixes.
		for (int i = 0; i < num; i++) {
            sb.append(baseStr.charAt(rand.nextInt(range)));
		}
		return sb.toString();
	}
	
	public static String generateId() {
		return timestamp() + randomString(6);
	}
	
	/**
	 * 根据输入流读出内容为字符串
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		byte[] data = out.toByteArray();
		// Bytes are decoded with the platform default charset; the stream is read to its end but
		// not closed here.
		return new String(data);
	}
	
	private static String timestamp() {
		// 纳秒级时间
		return String.valueOf(System.nanoTime());
	}
}
