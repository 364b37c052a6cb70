/* Stand-in for the container: the services that the container offers its components. */
package com.cydara.cueme.workbench.helper;

import android.os.Bundle;

import com.cydara.mmi.db.Database;
import com.cydara.mmi.log.Logger;

import java.io.InputStream;
import java.io.InvalidClassException;
import java.util.HashMap;

public interface IApplicationContext {

	public Logger getLogger(String pName);

	/** Opens (creating it if need be) the named SQLite database; pMode as Context.openOrCreateDatabase takes it. */
	public Database getDataBase(String pName, int pMode) throws Exception;

	/** Opens the file at pLocation (a path, a file:// URL or a container resource), or gives null when it is missing; pBase is not used here. */
	public InputStream readFile(String pLocation, String pBase, Logger pLogger) throws Exception;

	/** Starts pActivityClass, a CuemeActivity, which receives pParams in its onCreate(HashMap). */
	public void startActivity(String pSourceId, Class pActivityClass, Bundle pExtras, HashMap pParams) throws InvalidClassException;
}
