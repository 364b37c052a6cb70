/* Stand-in for the container: an HTTP GET through java.net. */
package com.cydara.mmi.util;

import com.cydara.mmi.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HttpAgent implements IURLHandler {

	private final String mUrl_;
	private final boolean mFollowRedirects_;
	private final Logger mLogger_;
	private final Map<String, String> mRequestHeaders_ = new HashMap<String, String>();
	private final Map<String, String> mResponseHeaders_ = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private HttpURLConnection mConnection_ = null;
	private int mStatus_ = 0;

	/**
	 * @param pHeaders         request headers to start with, or null
	 * @param pUrl             the http or https URL
	 * @param pMethod          1 is GET, the only method asked for
	 * @param pFollowRedirects whether redirects are followed
	 */
	public HttpAgent(Map<String, String> pHeaders, String pUrl, int pMethod, boolean pFollowRedirects, Logger pLogger) {
		if (pHeaders != null) {
			mRequestHeaders_.putAll(pHeaders);
		}
		mUrl_ = pUrl;
		mFollowRedirects_ = pFollowRedirects;
		mLogger_ = pLogger;
	}

	public void addHeader(String pName, String pValue) {
		mRequestHeaders_.put(pName, pValue);
	}

	/** The body is always left to getResponseStream. */
	public void setProcessOutput(boolean pProcessOutput) {
	}

	public void execute() throws Exception {
		mConnection_ = (HttpURLConnection) new URL(mUrl_).openConnection();
		mConnection_.setInstanceFollowRedirects(mFollowRedirects_);
		for (Map.Entry<String, String> header : mRequestHeaders_.entrySet()) {
			mConnection_.setRequestProperty(header.getKey(), header.getValue());
		}
		mStatus_ = mConnection_.getResponseCode();
		for (Map.Entry<String, List<String>> header : mConnection_.getHeaderFields().entrySet()) {
			if (header.getKey() != null && !header.getValue().isEmpty()) {
				mResponseHeaders_.put(header.getKey(), header.getValue().get(0));
			}
		}
		mLogger_.debug("HttpAgent : execute() : GET %s status=%s", mUrl_, mStatus_);
	}

	public int getStatus() {
		return mStatus_;
	}

	/** The response body; for an error status, the error body, or null when there is none. */
	public InputStream getResponseStream() throws Exception {
		return mStatus_ / 100 == 2 ? mConnection_.getInputStream() : mConnection_.getErrorStream();
	}

	public int getContentLength() {
		return mConnection_.getContentLength();
	}

	public String getContentType() {
		return mConnection_.getContentType();
	}

	/** Response headers, with names matched ignoring case. */
	public Map<String, String> getResponseHeaders() {
		return mResponseHeaders_;
	}
}
