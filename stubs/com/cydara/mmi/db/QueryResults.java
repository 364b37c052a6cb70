/* Stand-in for the container: what Database.executeQuery gives back. */
package com.cydara.mmi.db;

import org.json.JSONArray;

public class QueryResults {

	private final JSONArray mRows_;
	private final int mUpdateCount_;

	/** pRows for a query that reads, else null and the count of rows that the statement changed. */
	QueryResults(JSONArray pRows, int pUpdateCount) {
		mRows_ = pRows;
		mUpdateCount_ = pUpdateCount;
	}

	JSONArray getRows() {
		return mRows_;
	}

	public boolean hasResults() {
		return mRows_ != null && mRows_.length() > 0;
	}

	public int getUpdateCount() {
		return mUpdateCount_;
	}
}
