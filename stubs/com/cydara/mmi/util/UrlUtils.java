/* Stand-in for the container's URL helpers. */
package com.cydara.mmi.util;

import android.webkit.MimeTypeMap;

import com.cydara.cueme.workbench.helper.IApplicationContext;
import com.cydara.mmi.log.Logger;

public class UrlUtils {

	/** True for the container's own resource URLs, which UrlAgent serves. */
	public static boolean shouldInterceptRequest(String pUrl, IApplicationContext pAppContext, Logger pLogger) {
		return pUrl != null && (pUrl.startsWith(UrlAgent.RESOURCE_URL) || pUrl.startsWith(UrlAgent.RESOURCE_FILE_URL));
	}

	/** The MIME type of the URL's extension, or null when it has none known. */
	public static String getMimeTypeByUrl(String pUrl) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(pUrl);
		return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
	}
}
