/* Stand-in for the container's JSON helpers. */
package com.cydara.mmi.util;

import com.cydara.mmi.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/** The object that pText holds, or null when it is blank or not a JSON object. */
	public static JSONObject getJsonObject(String pText, Logger pLogger) {
		if (StringUtil.isBlankOrNull(pText)) {
			return null;
		}
		try {
			return new JSONObject(pText);
		} catch (JSONException e) {
			pLogger.debug("JSONUtils : getJsonObject() : not a JSON object : %s", pText);
			return null;
		}
	}

	public static boolean isNotEmpty(JSONArray pArray) {
		return pArray != null && pArray.length() > 0;
	}
}
