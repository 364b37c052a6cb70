/* Stand-in for the container: gives components the container's main Activity. */
package com.cydara.mmi.gui;

import android.app.Activity;

public class Application {

	private static Activity sContext_ = null;

	/** Called by the container once its main Activity exists. */
	public static void setContext(Activity pContext) {
		sContext_ = pContext;
	}

	public static Activity getContext() {
		return sContext_;
	}

	public static void runOnUiThread(Runnable pAction) {
		sContext_.runOnUiThread(pAction);
	}
}
