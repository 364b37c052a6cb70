/* Stand-in for the container: fetches what a URL names. */
package com.cydara.mmi.util;

import java.io.InputStream;

public interface IURLHandler {

	/** With false, execute leaves the response body to the caller's getResponseStream. */
	public void setProcessOutput(boolean pProcessOutput);

	public void execute() throws Exception;

	public int getStatus();

	public InputStream getResponseStream() throws Exception;

	public int getContentLength();

	public String getContentType();
}
