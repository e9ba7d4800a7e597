package com.ralrilix.framework.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PzFile {

	/**
	 * Copies the whole input to the output, then closes both
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}
}
