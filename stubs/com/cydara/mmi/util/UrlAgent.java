/*
 * Stand-in for the container: hands out a handler for what is not HTTP. File paths and file://
 * URLs are read from the file system; the container's resources, resource://X and
 * file://cueme_resources/X, from <filesDir>/openstream/resources/X.
 */
package com.cydara.mmi.util;

import com.cydara.cueme.workbench.helper.IApplicationContext;
import com.cydara.mmi.gui.Application;
import com.cydara.mmi.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class UrlAgent implements IURLHandler {

	public static final String RESOURCE_URL = "resource://";
	public static final String RESOURCE_FILE_URL = "file://cueme_resources/";

	private final File mFile_;
	private final Logger mLogger_;
	private int mStatus_ = 0;

	private UrlAgent(File pFile, Logger pLogger) {
		mFile_ = pFile;
		mLogger_ = pLogger;
	}

	public static IURLHandler getUrlHandler(String pUrl, IApplicationContext pAppContext, Logger pLogger) {
		return getUrlHandler(pUrl, 1, pAppContext, pLogger);
	}

	/** pMethod: 1 is a read, the only one asked for. */
	public static IURLHandler getUrlHandler(String pUrl, int pMethod, IApplicationContext pAppContext, Logger pLogger) {
		String url = pUrl.trim();
		File file;
		if (url.startsWith(RESOURCE_URL) || url.startsWith(RESOURCE_FILE_URL)) {
			String name = url.substring(url.startsWith(RESOURCE_URL) ? RESOURCE_URL.length() : RESOURCE_FILE_URL.length());
			file = new File(Application.getContext().getFilesDir(), "openstream/resources/" + name);
		} else {
			file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
		}
		return new UrlAgent(file, pLogger);
	}

	/** The body is always left to getResponseStream. */
	public void setProcessOutput(boolean pProcessOutput) {
	}

	public void execute() throws Exception {
		mStatus_ = mFile_.isFile() ? 200 : 404;
		mLogger_.debug("UrlAgent : execute() : %s status=%s", mFile_, mStatus_);
	}

	public int getStatus() {
		return mStatus_;
	}

	public InputStream getResponseStream() throws Exception {
		return mStatus_ == 200 ? new FileInputStream(mFile_) : null;
	}

	public int getContentLength() {
		return mStatus_ == 200 ? (int) mFile_.length() : -1;
	}

	public String getContentType() {
		return UrlUtils.getMimeTypeByUrl(mFile_.getName());
	}
}
