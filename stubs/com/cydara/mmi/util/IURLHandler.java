/* Stand-in for the container: fetches what a URL names. */
package com.cydara.mmi.util;

import java.io.InputStream;

public interface IURLHandler {

	/** Whether execute processes the body itself; the stand-ins always leave it to getResponseStream. */
	public void setProcessOutput(boolean pProcessOutput);

	public void execute() throws Exception;

	public int getStatus();

	public InputStream getResponseStream() throws Exception;

	public int getContentLength();

	public String getContentType();
}
