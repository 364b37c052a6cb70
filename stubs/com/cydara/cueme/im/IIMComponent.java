/* Stand-in for the container: the interface that the container's IM components implement. */
package com.cydara.cueme.im;

import java.util.Hashtable;

import org.json.JSONObject;

public interface IIMComponent {

	public void setIMHandler(IM pIM);

	public void init(Hashtable pAppInitData) throws Exception;

	public void handleEvent(IMEvent pEvent);

	public String getSourceId();

	public void unInit() throws Exception;

	public void imReady();

	public void onApplicationBackground() throws Exception;

	public void onApplicationForeground() throws Exception;

	public void onApplicationPaused() throws Exception;

	public void onApplicationResumed() throws Exception;

	public void onContainerBackground() throws Exception;

	public void onContainerForeground() throws Exception;

	public JSONObject onSaveState() throws Exception;

	public boolean onRestoreState(Hashtable<String, Object> pState, JSONObject pSavedState) throws Exception;

	public boolean addEventListener(String pEventName, String pTarget);

	public boolean removeEventListener(String pEventName, String pTarget);

	public boolean removeEventListeners();

	public void clearStateInfo();

	public String getBase();

	public void setBase(String pBase);
}
