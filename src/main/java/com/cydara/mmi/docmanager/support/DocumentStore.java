/*
 * Stores document records and their annotations for one application in a database that the
 * application context opens, with SQL held as named queries loaded from a resource file. Every
 * public operation builds a JSONObject of parameters keyed by the public constants, usually adding
 * the application name, and runs one named query through the shared database handle. Read results
 * arrive as rows keyed by column position, which readDocument and readAnnotation map back to named
 * keys. Annotations live in their own table keyed by annotation id, and a document row points at
 * them through its annotation id, so saving and deleting annotations each touch both tables in a
 * fixed order. Some methods log failures and return false, null or an empty array, while others
 * log and rethrow.
 */
package com.cydara.mmi.docmanager.support;

import com.cydara.cueme.workbench.helper.IApplicationContext;
import com.cydara.mmi.db.Database;
import com.cydara.mmi.db.QueryResults;
import com.cydara.mmi.log.Logger;
import com.cydara.mmi.util.JSONUtils;
import com.cydara.mmi.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentStore{
	
	/**
	 * Keys related to document properties, used as query parameters
	 * and as keys of the document objects returned by this store
	 */
	public final static String DOCUMENT_PROPERTY_ID 			= "docId";
	public final static String DOCUMENT_PROPERTY_NAME 		= "fileName";
	public final static String DOCUMENT_PROPERTY_LOCATION = "fileLocation";
	public final static String DOCUMENT_PROPERTY_SIZE 		= "fileSize";
	public final static String DOCUMENT_APPLICATION				= "application";
	public final static String DOCUMENT_SHARE 						= "share";
	public final static String DOCUMENT_JSON_LOCATION			= "jsonLocation";
	public final static String DOCUMENT_APP_META_DATA 		= "appMetadata";
	public final static String DOCUMENT_MIME_TYPE 				= "mimeType";
	public final static String DOCUMENT_PROPERTY_TIMESTAMP= "timeOfDownload";
	public final static String DOCUMENT_ORG_FILE_LOCATION = "originalFileLocation";
	public final static String DOCUMENT_FORCE_DOWNLOAD 		= "forcedownload";
	public final static String APP_META_DATA_HTTP_HEADERS	= "httpheaders";
	/**
	 * Parameter key under which the annotation array is passed to the annotation queries as
	 * serialized JSON text.
	 */
	public final static String ANNOTATIONS	= "annotations";
	/**
	 * Serves both as a query parameter linking the two tables and as an output key of
	 * readDocument, where it holds the document's linked annotation id.
	 */
	public final static String ANNOTATION_ID	= "annotationId";
	public final static String DOCUMENT_PREFERENCES	= "preferences";
	
	
	/**
	 * Resource name resolved from the classpath root, since initialize prefixes it with a slash.
	 */
	private final String DOCUMENT_QUERY_XML = "documentQueries.xml";
	/**
	 * Shared by every query method; it stays null if opening the database fails in initialize.
	 */
	private Database    mDatabase_ = null;
	private Logger      mLogger_   = null;
	/**
	 * Added to most queries as the application filter, so one database file can hold rows for
	 * several applications.
	 */
	private String      mAppName_  = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param sAppName_   Name of the application whose documents are stored
	 * @param appContext  Application context
	 * @param log         Logger
	 */	
	public DocumentStore( String sAppName_, IApplicationContext appContext,
			Logger log ){
		
		// The name and logger must be set before initialize, which logs and whose callers filter
		// by application.
		mAppName_ = sAppName_;
		mLogger_  = log;
		initialize(appContext);
	}


	/**
	 * Opens the database, loads the named queries and creates the tables, in that order, because
	 * the create step runs queries that only exist once the XML is loaded. Any exception is logged
	 * and swallowed, so construction succeeds even when the store cannot be used; later calls then
	 * fail inside their own try blocks or throw to the caller.
	 */
	private synchronized void initialize(IApplicationContext appContext) {

		mLogger_.debug("DocumentStore : initialize() :  begin");
		// Only the constructor calls this, so the field is always null here and the else branch
		// does not run in the shown code.
		if( mDatabase_ == null )
		{
			try
			{
				// Open database
				mDatabase_ = appContext.getDataBase("documentStore.db", 0);
				// Load Resource Query
				mDatabase_.loadQueryXML( DocumentStore.class.getResourceAsStream("/" + DOCUMENT_QUERY_XML) );
				// create Document table
				createDocumentTable();
				
			}catch(Exception excep)
			{
				mLogger_.debug("DocumentStore : initialize() : exception " + excep.toString());
				mLogger_.error(excep);
			}
			
			
		}else
		{
			mLogger_.debug("DocumentStore : initialize() :store is already initialized.");
		}
		
		mLogger_.debug("DocumentStore : initialize() :  end");
	}

	/*
	 * Create table required for persisting document records 
	 */
	private void createDocumentTable() throws Exception {

		mLogger_.debug("DocumentStore : createDocumentTable() : begin");
		// create
		mDatabase_.executeQuery(null, "createTable", null, false);
		mDatabase_.executeQuery(null, "createAnnotationTable", null, false);
		mLogger_.debug("DocumentStore : createDocumentTable() : end");
	}
	
	
	
	/**
	 * Maps one result row, whose values are keyed by column position as strings, onto named
	 * document keys. The post-increment makes the first put read column "1" and the thirteenth
	 * read "13", so the order of these puts must match the column order the document queries
	 * return. A missing column becomes an empty string through optString rather than null.
	 */
	private JSONObject readDocument(JSONObject result) throws JSONException
	{
		int column = 1;
		JSONObject document = new JSONObject();

		document.put(DOCUMENT_PROPERTY_ID, result.optString(""+ column++));
		document.put(DOCUMENT_PROPERTY_NAME, result.optString(""+ column++));
		document.put(DOCUMENT_PROPERTY_LOCATION, result.optString(""+ column++));
		document.put(DOCUMENT_PROPERTY_SIZE, result.optString(""+ column++));
		document.put(DOCUMENT_APPLICATION, result.optString(""+ column++));
		document.put(DOCUMENT_SHARE, result.optString(""+ column++));
		document.put(DOCUMENT_JSON_LOCATION, result.optString(""+ column++));
		document.put(DOCUMENT_APP_META_DATA, result.optString(""+ column++));
		document.put(DOCUMENT_MIME_TYPE, result.optString(""+ column++));
		document.put(DOCUMENT_ORG_FILE_LOCATION, result.optString(""+ column++));
		document.put(DOCUMENT_PROPERTY_TIMESTAMP, result.optString(""+ column++));
		document.put(ANNOTATION_ID, result.optString(""+ column++));
		document.put(DOCUMENT_PREFERENCES, result.optString(""+ column++));

		return document;
	}
	
	/**
	 * Reads column "1" of a row as a JSON array. optString returns an empty string, not null, for
	 * a missing column, so the array constructor always runs; text that is not a JSON array makes
	 * it throw JSONException, which the calling getters catch and log.
	 */
	private JSONArray readAnnotation(JSONObject result) throws JSONException
	{
		int column = 1;
		JSONArray annotations = null;

		String sAnnotations = result.optString(""+ column++);
		if( sAnnotations != null ) {
			annotations = new JSONArray( sAnnotations );
		}
		return annotations;
	}


	/**
	 * Returns the mapped first row for this id within the current application, or null when no row
	 * matches or any exception is logged.
	 */
	public JSONObject getDocumentDetails(final String documentId) {

		mLogger_.debug("DocumentStore : getDocumentDetails() : begin : documentId=%s", documentId);
		JSONObject document = null;
		try {

			JSONObject req = new JSONObject();
			req.put(DOCUMENT_PROPERTY_ID, documentId);
			req.put(DOCUMENT_APPLICATION, mAppName_);
			QueryResults queryResult = mDatabase_.executeQuery(null, "getDocument", req, false);
			
			JSONArray dataArr = Database.getResultData(queryResult);
			// Only index 0 is read; any further matching rows are ignored.
			if (JSONUtils.isNotEmpty(dataArr)) {
				document = readDocument( dataArr.getJSONObject(0) );
			}
			mLogger_.debug("DocumentStore : getDocumentDetails() : %s",document);
		}catch(Exception e)
		{
			mLogger_.error("DocumentStore : getDocumentDetails() : exception %s ", e );
		}
		mLogger_.debug("DocumentStore : getDocumentDetails() : end");
		return document;
	}
	
	/**
	 * Always returns an array and never null: it stays empty when there are no rows or when an
	 * exception is caught partway through. In that case rows already mapped before the failure
	 * remain in it.
	 */
	public JSONArray getAllDocuments(){

		mLogger_.debug("DocumentStore : getDocumentDetails() : begin ");
		JSONArray result_ = new JSONArray();

		try{
			JSONObject req = new JSONObject();
			req.put(DOCUMENT_APPLICATION, mAppName_);
			QueryResults queryResult = mDatabase_.executeQuery(null, "getAllDocuments", req, false);

			JSONArray dataArr = Database.getResultData(queryResult);
			if (JSONUtils.isNotEmpty(dataArr)) {
				for(int index=0; index< dataArr.length(); index++)
				{
					result_.put( readDocument (dataArr.getJSONObject(index) ));
				}
			}
		}catch(Exception e)
		{
			mLogger_.error("DocumentStore : getDocumentDetails() : exception %s", e);
			mLogger_.error(e);
		}

		mLogger_.debug("DocumentStore : getDocumentDetails() : end ");
	
		return result_;
	}
	
	/**
	 * Returns true only when a row was deleted. Errors are logged and rethrown.
	 */
	public boolean deleteDocument(String documentId) throws Exception{
		
		// Unlike most methods here, failures are rethrown so the caller can tell an error from "no
		// such document", which returns false.
		boolean success = false;
		
		mLogger_.debug("DocumentStore : deleteDocument() : Begin : documentId=%s",documentId);
		
		try{
			JSONObject req = new JSONObject();
			req.put(DOCUMENT_PROPERTY_ID, documentId);
			req.put(DOCUMENT_APPLICATION, mAppName_);
			
			QueryResults queryResult = mDatabase_.executeQuery(null, "deleteDocument", req, false);
			mLogger_.debug("DocumentStore : deleteDocument() : query result count : " +  queryResult.getUpdateCount());
			success = queryResult.getUpdateCount() > 0;
			
		}catch(Exception exe)
		{
			mLogger_.error("DocumentStore : deleteDocument() : documentId=%s, exception=%s", documentId,
					exe );
			throw exe;
		}
		mLogger_.debug("DocumentStore : deleteDocument() : end : documentId=%s : success=%s", documentId,
				success );
		
		return success;
		
	}

	/**
	 * Returns false both when the application has no documents and when the query throws, since
	 * the exception is only logged.
	 */
	public boolean deleteAllDocuments() {
		
		boolean success = false;
		mLogger_.debug("DocumentStore : deleteAllDocuments() : Begin docId=" );
		
		try{
			JSONObject req = new JSONObject();
			req.put(DOCUMENT_APPLICATION, mAppName_);
			QueryResults queryResult = mDatabase_.executeQuery(null, "deleteAllDocuments", req, false);
			
			if( queryResult.getUpdateCount() > 0) {
				success = true;
			}
			
		}catch(Exception exe)
		{
			mLogger_.error("DocumentStore : deleteAllDocuments() : exception ", exe );
		}
		
		return success;
		
	}
	
	
	/**
	 * The query is expected to return a single value; only the text "1", compared
	 * case-insensitively, counts as existing. Any other value, no value, or an exception gives
	 * false.
	 */
	public boolean isDocumentExist(String docId){
		
		mLogger_.debug("DocumentStore : isDocumentExist() : Begin docId=%s", docId );
		
		boolean exist_ = false;
		
		try{
			
			JSONObject req = new JSONObject();
			req.put(DOCUMENT_PROPERTY_ID, docId);
			req.put(DOCUMENT_APPLICATION, mAppName_);
			
			QueryResults queryResult = mDatabase_.executeQuery(null, "isDocumentExist", req, false);

			if( StringUtil.equalsIgnoreCase(Database.readString(queryResult),"1") ) {
				exist_ = true;
			}
			
		}catch(Exception exe)
		{
			mLogger_.error("DocumentStore : isDocumentExist() : exception ", exe );
		}
		
		return exist_;
		
	}


	/**
	 * Passes the caller's object directly as the query parameters, so it must already carry every
	 * key the insert query binds, including the application name. It returns true whenever the
	 * query runs without throwing; a null document returns false without touching the database.
	 */
	public boolean addDocument(JSONObject document) throws Exception{

		boolean retVal = false;
		if( document != null )
		{
			mDatabase_.executeQuery(null, "insertTable", document, false);
			retVal = true;
		}
		return retVal;
	}
	
	
	/**
	 * Like addDocument, the caller's object supplies all parameters. Success is judged only by the
	 * update count; the string read from the result is used only for logging.
	 */
	public boolean updateDocument(JSONObject document) throws Exception{
		boolean retVal = false; // By Default Fail
		if( document != null )
		{
			QueryResults queryResult = mDatabase_.executeQuery(null, "updateTable", document, false);
			
			
			mLogger_.debug("updateDocument::queryResult updateCount = " + queryResult.getUpdateCount());
			String result = Database.readString(queryResult);
			
			mLogger_.debug("updateDocument::Result = " + result);
			
			if( queryResult.getUpdateCount() > 0){
				retVal = true;
			}
		}else
		{
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Replaces the application metadata column with the given string as is, without parsing it as
	 * JSON. Returns false when no row for this id and application was updated, and rethrows any
	 * error after logging it.
	 */
	public boolean setAppMetadata(String docId, String data) throws Exception{
		boolean retVal = false; // By Default Fail
		mLogger_.debug("DocumentStore : setAppMetadata() : Begin docId=%s", docId );
		try{
			
			JSONObject req = new JSONObject();
			req.put(DOCUMENT_PROPERTY_ID, docId);
			req.put(DOCUMENT_APPLICATION, mAppName_);
			req.put(DOCUMENT_APP_META_DATA, data);
			
			QueryResults queryResult = mDatabase_.executeQuery(null, "updateAppData", req, false);
			
			mLogger_.debug("queryResult updateCount = " + queryResult.getUpdateCount());
			String result = Database.readString(queryResult);
			
			mLogger_.debug("Result = " + result);
			
			if( queryResult.getUpdateCount() > 0){
				retVal = true;
			}
			
		}catch(Exception exe)
		{
			retVal = false;
			mLogger_.error("DocumentStore : setAppMetadata() : exception ", exe );
			throw exe;
		}
		
		return retVal;
	}
	

	/**
	 * Stores the preferences as serialized JSON text; getDocumentPreferences parses it back. A
	 * null preferences object makes toString throw, and that exception is logged and rethrown.
	 */
	public boolean saveDocumentPreferences(String docId, JSONObject preferences) throws Exception{
		boolean retVal = false; // By Default Fail

		mLogger_.debug("DocumentStore : saveDocumentPreferences() : Begin docId=%s", docId );
		try{
	
			JSONObject req = new JSONObject();
			req.put(DOCUMENT_PROPERTY_ID, docId);
			req.put(DOCUMENT_APPLICATION, mAppName_);
			req.put(DOCUMENT_PREFERENCES, preferences.toString());
			QueryResults queryResult = mDatabase_.executeQuery(null, "saveDocumentPreferences", req, false);
			mLogger_.debug("queryResult updateCount = " + queryResult.getUpdateCount());
			String result = Database.readString(queryResult);
			mLogger_.debug("Result = " + result);
			mLogger_.debug("DocumentStore : saveDocumentPreferences() : end");
			if( queryResult.getUpdateCount() > 0){
				retVal = true;
			}
		}catch(Exception exe)
		{
			retVal = false;
			mLogger_.error("DocumentStore : saveDocumentPreferences() : exception ", exe );
			throw exe;
		}

		return retVal;
	}
	
	
	
	/**
	 * Stores the annotations under the given annotation id and links them to the document.
	 * 
	 * @param documentId   id of the document
	 * @param annotationId id of the annotation record
	 * @param annotations  annotations to store
	 * @return true when both tables were updated
	 * @throws Exception if an argument is null or a table could not be updated
	 */
	public boolean saveAnnotations(String documentId, String annotationId, JSONArray annotations) throws Exception{

		mLogger_.debug("DocumentStore : saveAnnotations() : Begin");

		// annotationId is not checked, so a null id is passed on to the existence check and
		// queries.
		if( documentId == null || annotations == null ) {

			throw new Exception("DocumentStore : saveAnnotations() : Failed to save annotation, documentId/annotation is null documentId="+ documentId
					+" annotation="+annotations);
		}

		JSONObject req = new JSONObject();
		req.put(ANNOTATION_ID, annotationId);
		req.put(ANNOTATIONS, annotations.toString());

		QueryResults rslt = null;
		// Chooses update or insert by asking the annotation table first. For example, saving under
		// an id that already has a row updates it, while a new id inserts a row.
		if( isAnnotationExist(annotationId) ) {

			rslt = mDatabase_.executeQuery(null, "updateAnnotations", req, false);
		}else {
			rslt = mDatabase_.executeQuery(null, "insertAnnotations", req, false);
		}

		// The annotation row is written before the document row is pointed at it, so the document
		// never refers to an id that has no row; a failure after this point throws with the
		// annotation row already written.
		if( rslt == null || rslt.getUpdateCount() <= 0 ) {
			throw new Exception("DocumentStore : saveAnnotations() : Failed to update annotation table.");
		}
		mLogger_.debug("DocumentStore : saveAnnotation() : successfully updated annotation table: now updating document table.");
		req = new JSONObject();
		req.put(DOCUMENT_PROPERTY_ID, documentId);
		req.put(DOCUMENT_APPLICATION, mAppName_);
		req.put(ANNOTATION_ID, annotationId);

		QueryResults queryResult = mDatabase_.executeQuery(null, "updateDocumentAnnotation", req, false);
		if( queryResult.getUpdateCount() <= 0 ) {
			throw new Exception("DocumentStore : saveAnnotations() : Failed to update the document table.");
		}
		mLogger_.debug("DocumentStore : saveAnnotations() : successfully updated the document table.");

		mLogger_.debug("DocumentStore : saveAnnotations() : end");

		return true;
	}

	/**
	 * @param docId id of the document
	 * @return the annotations of the document, or null if none were read
	 */
	public JSONArray getDocumentAnnotations(String docId) {

		mLogger_.debug("DocumentStore : getDocumentAnnotations() : begin :  docId=%s", docId );
		JSONArray annotation = null;
		try{

			JSONObject req = new JSONObject();
			req.put(DOCUMENT_PROPERTY_ID, docId);
			req.put(DOCUMENT_APPLICATION, mAppName_);

			QueryResults rslt = mDatabase_.executeQuery(null, "getDocumentAnnotations", req, false);

			// hasResults is checked before extracting data, so queries that return no result set
			// yield null rather than an error.
			if( rslt.hasResults() ) {
				final JSONArray dataArr = Database.getResultData(rslt);

				if (JSONUtils.isNotEmpty(dataArr)) {
					annotation = readAnnotation(dataArr.getJSONObject(0));
				}
			}
		}catch(Exception e)
		{
			mLogger_.error("DocumentStore : getDocumentAnnotations() : exception ", e );
		}

		mLogger_.debug("DocumentStore : getDocumentAnnotations() : end");

		return annotation;
	}

	/**
	 * @param annotationId id of the annotation record
	 * @return the stored annotations, or null if none were read
	 */
	public JSONArray getAnnotationsById(String annotationId) {
		mLogger_.debug("DocumentStore : getAnnotationsById() : begin : annotationId=%s", annotationId );

		JSONArray annotations = null;
		try{
			JSONObject req = new JSONObject();
			req.put(ANNOTATION_ID, annotationId);

			QueryResults rslt = mDatabase_.executeQuery(null, "getAnnotationsById", req, false);

			if( rslt.hasResults() ) {
				final JSONArray dataArr = Database.getResultData(rslt);

				if (JSONUtils.isNotEmpty(dataArr)) {
					// optJSONObject returns null for a non-object row; readAnnotation then throws,
					// and the catch below turns that into a null result.
					annotations = readAnnotation(dataArr.optJSONObject(0));
				}
			}
		}catch(Exception e)
		{
			mLogger_.error("DocumentStore : getAnnotationsById : exception %s", e );
		}
		mLogger_.debug("DocumentStore : getAnnotationsById() : end");
		return annotations;
	}
	
	/**
	 * Deletes the annotation row by document id, then clears the document's link by setting the
	 * annotation id to an empty string. It returns true in both branches, including when nothing
	 * was deleted, so only a thrown exception signals failure.
	 */
	public boolean deleteDocumentAnnotation(String documentId) throws Exception{
		
		mLogger_.debug("DocumentStore : deleteDocumentAnnotation() : Begin");

		JSONObject req = new JSONObject();
		req.put(DOCUMENT_PROPERTY_ID, documentId);
		QueryResults rslt = mDatabase_.executeQuery( null, "deleteDocumentAnnotation", req, false );
		// The link is cleared only when an annotation row was actually removed; otherwise the
		// document table is left untouched.
		if( rslt.getUpdateCount() > 0) {
			
			JSONObject documentReq = new JSONObject();
			documentReq.put(DOCUMENT_PROPERTY_ID, documentId);
			documentReq.put(DOCUMENT_APPLICATION, mAppName_);
			documentReq.put(ANNOTATION_ID, "");
			
			QueryResults queryResult = mDatabase_.executeQuery(null, "updateDocumentAnnotation", documentReq, false);
			if( queryResult.getUpdateCount() <= 0 ) {
				throw new Exception( "DocumentStore : deleteDocumentAnnotation() : Failed to update the document table." );
			}
			mLogger_.debug("DocumentStore : deleteDocumentAnnotation() : successfully updated the document table.");
			
			mLogger_.debug("DocumentStore : deleteDocumentAnnotation() : end");
		}else{
			mLogger_.debug("DocumentStore : deleteDocumentAnnotation() : annotation is already deleted.");
		}
		
		return true;
	}
	/**
	 * Returns an empty object when there are no rows. A stored value that is empty or not a JSON
	 * object makes the JSONObject constructor throw, and with no catch here the exception reaches
	 * the caller.
	 */
	public JSONObject getDocumentPreferences(String documentId) throws Exception{
			
		mLogger_.debug("DocumentStore : deleteDocumentAnnotation() : Begin");
		
		JSONObject req = new JSONObject();
		// Only the document id is sent for this query; the application name is not added here.
		req.put(DOCUMENT_PROPERTY_ID, documentId);
		JSONObject preferences = new JSONObject();
			
		QueryResults rslt = mDatabase_.executeQuery( null, "getDocumentPreferences", req, false );
		if( rslt.hasResults() ) {
			final JSONArray dataArr = Database.getResultData(rslt);
			if (JSONUtils.isNotEmpty(dataArr)) {
				final JSONObject result = dataArr.optJSONObject(0);
				if (result != null) {
					preferences = new JSONObject(result.optString("1", ""));
				}
			}
		}
		
		mLogger_.debug("DocumentStore : deleteDocumentAnnotation() : end");
		
		return preferences;
	
	}
	/**
	 * Same rule as isDocumentExist: only a single "1" returned by the query counts as existing,
	 * and any exception is logged and reported as false. saveAnnotations relies on this result to
	 * choose between insert and update.
	 */
	public boolean isAnnotationExist(String annotationId){
		mLogger_.debug("DocumentStore : isAnnotationExist() : begin annotationId=%s", annotationId );
		
		boolean exist_ = false;
		
		try{
			
			JSONObject req = new JSONObject();
			req.put(ANNOTATION_ID, annotationId);
			
			QueryResults queryResult = mDatabase_.executeQuery(null, "isAnnotationExist", req, false);

			if( StringUtil.equalsIgnoreCase(Database.readString(queryResult),"1") ) {
				exist_ = true;
			}
			
		}catch(Exception exe)
		{
			mLogger_.error("DocumentStore : isAnnotationExist() : exception %s ", exe );
		}
		mLogger_.debug("DocumentStore : isAnnotationExist() : end");
		return exist_;
		
	}
}
