/*
 * Stand-in for the container's database: named SQL queries, loaded from an XML file, run on
 * Android's SQLite. In a query, :name stands for the parameter of that name, always bound,
 * never pasted into the SQL.
 *
 * The XML: <queries><query name="...">SQL</query>...</queries>
 */
package com.cydara.mmi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Database {

	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");

	private final SQLiteDatabase mDatabase_;
	private final Map<String, String> mQueries_ = new HashMap<String, String>();

	public Database(SQLiteDatabase pDatabase) {
		mDatabase_ = pDatabase;
	}

	public void loadQueryXML(InputStream pStream) throws Exception {
		try {
			NodeList queries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pStream).getElementsByTagName("query");
			for (int i = 0; i < queries.getLength(); i++) {
				Element query = (Element) queries.item(i);
				mQueries_.put(query.getAttribute("name"), query.getTextContent().trim());
			}
		} finally {
			pStream.close();
		}
	}

	/**
	 * Runs the named query with each :name bound from pParams (a missing key binds null). A query
	 * that reads gives its rows; any other statement the count of rows it changed.
	 */
	public QueryResults executeQuery(Object pTransaction, String pQueryName, JSONObject pParams, boolean pKeepOpen) throws Exception {
		String sql = mQueries_.get(pQueryName);
		if (sql == null) {
			throw new Exception("Database : no query named " + pQueryName);
		}
		final List<Object> values = new ArrayList<Object>();
		Matcher matcher = PARAMETER.matcher(sql);
		while (matcher.find()) {
			values.add(pParams == null ? null : pParams.opt(matcher.group(1)));
		}
		String boundSql = matcher.replaceAll("?");
		String verb = boundSql.split("\\s+", 2)[0].toUpperCase();
		if (verb.equals("SELECT")) {
			Cursor cursor = mDatabase_.rawQueryWithFactory((db, driver, table, query) -> {
				bind(query, values);
				return new SQLiteCursor(driver, table, query);
			}, boundSql, null, null);
			try {
				return new QueryResults(readRows(cursor), -1);
			} finally {
				cursor.close();
			}
		}
		SQLiteStatement statement = mDatabase_.compileStatement(boundSql);
		try {
			bind(statement, values);
			if (verb.equals("INSERT")) {
				return new QueryResults(null, statement.executeInsert() == -1 ? 0 : 1);
			}
			if (verb.equals("UPDATE") || verb.equals("DELETE")) {
				return new QueryResults(null, statement.executeUpdateDelete());
			}
			statement.execute();
			return new QueryResults(null, 0);
		} finally {
			statement.close();
		}
	}

	private static void bind(SQLiteProgram pProgram, List<Object> pValues) {
		for (int i = 0; i < pValues.size(); i++) {
			Object value = pValues.get(i);
			if (value == null || value == JSONObject.NULL) {
				pProgram.bindNull(i + 1);
			} else if (value instanceof Integer || value instanceof Long) {
				pProgram.bindLong(i + 1, ((Number) value).longValue());
			} else if (value instanceof Number) {
				pProgram.bindDouble(i + 1, ((Number) value).doubleValue());
			} else {
				pProgram.bindString(i + 1, value.toString());
			}
		}
	}

	private static JSONArray readRows(Cursor pCursor) throws Exception {
		JSONArray rows = new JSONArray();
		while (pCursor.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int column = 0; column < pCursor.getColumnCount(); column++) {
				if (!pCursor.isNull(column)) {
					row.put(String.valueOf(column + 1), pCursor.getString(column));
				}
			}
			rows.put(row);
		}
		return rows;
	}

	/** The rows of a query that reads, each keyed by 1-based column position; empty for other statements. */
	public static JSONArray getResultData(QueryResults pResults) {
		return pResults.getRows() != null ? pResults.getRows() : new JSONArray();
	}

	/** The first column of the first row, or null. */
	public static String readString(QueryResults pResults) {
		JSONArray rows = getResultData(pResults);
		return rows.length() > 0 ? rows.optJSONObject(0).optString("1", null) : null;
	}
}
