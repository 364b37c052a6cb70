/*
 * Stand-in for the container: the base class of the activities that components start. The
 * params given to IApplicationContext.startActivity reach onCreate(HashMap).
 */
package com.cydara.mmi.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CuemeActivity extends Activity {

	public static final String EXTRA_PARAMS = "com.cydara.mmi.gui.params";

	private static final Map<String, HashMap<String, Object>> sPendingParams_ = new ConcurrentHashMap<String, HashMap<String, Object>>();

	private View mContainerView_ = null;

	/** Keeps pParams for the activity that an Intent carrying the returned key starts. */
	public static String handOver(HashMap<String, Object> pParams) {
		String key = UUID.randomUUID().toString();
		sPendingParams_.put(key, pParams != null ? pParams : new HashMap<String, Object>());
		return key;
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		String key = getIntent().getStringExtra(EXTRA_PARAMS);
		HashMap<String, Object> params = key != null ? sPendingParams_.remove(key) : null;
		onCreate(params != null ? params : new HashMap<String, Object>());
	}

	protected void onCreate(HashMap<String, Object> pParams) {
	}

	/** Keeps the view that the activity shows, for the container. */
	public void saveContainerView(View pView) {
		mContainerView_ = pView;
	}
}
