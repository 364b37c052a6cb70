/* Stand-in for the container's file helpers. */
package com.cydara.mmi.util;

import com.cydara.mmi.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	public static void closeQuitely(Closeable pStream, Logger pLogger) {
		if (pStream != null) {
			try {
				pStream.close();
			} catch (Exception e) {
				pLogger.debug("FileUtils : closeQuitely() : %s", e);
			}
		}
	}

	/** Reads the whole stream as UTF-8 text. */
	public static String readFileStringData(InputStream pStream, Logger pLogger) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = pStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
