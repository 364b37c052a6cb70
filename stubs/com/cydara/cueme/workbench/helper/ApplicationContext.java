/* Stand-in for the container: its implementation of IApplicationContext on an Android Context. */
package com.cydara.cueme.workbench.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydara.mmi.db.Database;
import com.cydara.mmi.gui.CuemeActivity;
import com.cydara.mmi.log.Logger;
import com.cydara.mmi.util.IURLHandler;
import com.cydara.mmi.util.UrlAgent;

import java.io.InputStream;
import java.io.InvalidClassException;
import java.util.HashMap;

public class ApplicationContext implements IApplicationContext {

	private final Context mContext_;

	public ApplicationContext(Context pContext) {
		mContext_ = pContext;
	}

	public Logger getLogger(String pName) {
		return new Logger(pName);
	}

	public Database getDataBase(String pName, int pMode) throws Exception {
		return new Database(mContext_.openOrCreateDatabase(pName, pMode, null));
	}

	public InputStream readFile(String pLocation, String pBase, Logger pLogger) throws Exception {
		IURLHandler handler = UrlAgent.getUrlHandler(pLocation, this, pLogger);
		handler.execute();
		return handler.getResponseStream();
	}

	public void startActivity(String pSourceId, Class pActivityClass, Bundle pExtras, HashMap pParams) throws InvalidClassException {
		if (!CuemeActivity.class.isAssignableFrom(pActivityClass)) {
			throw new InvalidClassException(pActivityClass.getName(), "not a " + CuemeActivity.class.getName());
		}
		Intent intent = new Intent(mContext_, pActivityClass);
		if (pExtras != null) {
			intent.putExtras(pExtras);
		}
		intent.putExtra(CuemeActivity.EXTRA_PARAMS, CuemeActivity.handOver(pParams));
		mContext_.startActivity(intent);
	}
}
