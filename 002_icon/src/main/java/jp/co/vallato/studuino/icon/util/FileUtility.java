/*
 * Collects the stream's characters in 4096-char chunks until read returns -1, and closes the
 * reader in a finally block so it is closed even when a read fails.
 */
package jp.co.vallato.studuino.icon.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtility {

	/**
	 * Reads the whole text of a resource (UTF-8) and closes the stream.
	 */
	public static String readResourceFile(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			try {
				char[] buf = new char[4096];
				int n;
				while ((n = br.read(buf)) != -1) {
					sb.append(buf, 0, n);
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			// A failure is only printed, so the caller gets whatever text was read before it, or
			// an empty string if nothing was read.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
