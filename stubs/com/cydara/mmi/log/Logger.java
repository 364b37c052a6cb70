/* Stand-in for the container's logger: writes through android.util.Log under its name. */
package com.cydara.mmi.log;

import android.util.Log;

public class Logger {

	private final String mName_;

	public Logger(String pName) {
		mName_ = pName;
	}

	public void debug(String pMessage) {
		Log.d(mName_, pMessage);
	}

	public void debug(String pFormat, Object... pArgs) {
		Log.d(mName_, String.format(pFormat, pArgs));
	}

	public void error(String pMessage) {
		Log.e(mName_, pMessage);
	}

	public void error(String pFormat, Object... pArgs) {
		Log.e(mName_, String.format(pFormat, pArgs));
	}

	public void error(Throwable pError) {
		Log.e(mName_, String.valueOf(pError), pError);
	}
}
