/*
 * Receives IM events and hands each one to a message queue, which passes them back to
 * processMessage for dispatch by event name. Each event goes to the document store, the download
 * manager or a viewer launch, and every result is raised back to the IM as an event under the
 * source id "x-docmanager". launchDocument builds the current viewer UI and web view and then
 * starts an activity, and getContentView later wires that same pair into the view it returns.
 * setIMHandler must be called before init, because init registers through the IM handler and
 * creates the queue, store and download manager that event handling uses.
 */
package com.cydara.mmi.docmanager;

import android.view.View;

import com.cydara.cueme.im.IIMComponent;
import com.cydara.cueme.im.IM;
import com.cydara.cueme.im.IMEvent;
import com.cydara.cueme.queue.MessageProcessor;
import com.cydara.cueme.queue.MessageQueue;
import com.cydara.cueme.workbench.helper.IApplicationContext;
import com.cydara.mmi.docmanager.support.DocumentManagerViewActivity;
import com.cydara.mmi.docmanager.support.DocumentStore;
import com.cydara.mmi.docmanager.support.DocumentWebView;
import com.cydara.mmi.docmanager.support.DownloadManager;
import com.cydara.mmi.docmanager.support.PDFJsResources;
import com.cydara.mmi.docmanager.ui.IDocumentManagerUI;
import com.cydara.mmi.docmanager.ui.IDocumentManagerUIDelegate;
import com.cydara.mmi.docmanager.ui.pdf.DocumentManagerPdfViewerUI;
import com.cydara.mmi.docmanager.ui.web.DocumentManagerWebViewerUI;
import com.cydara.mmi.gui.Application;
import com.cydara.mmi.gui.CuemeActivity;
import com.cydara.mmi.log.Logger;
import com.cydara.mmi.util.FileUtils;
import com.cydara.mmi.util.JSONUtils;
import com.cydara.mmi.util.StringUtil;

import java.io.InputStream;
import java.io.InvalidClassException;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentManagerComponent implements IIMComponent, MessageProcessor, IDocumentManagerUIDelegate {

	/**
	 * Returned by getSourceId, so it tags every event this component raises and is the key under
	 * which the viewer activity is started.
	 */
	public static final String ViewID = "x-docmanager";
	// message to be send as events to be processed
	public static final String S_uievent = "uievent";
	public static final String S_execute = "execute";
	public static final String S_executeResponse = "executeResponse";

	/**
	 * These alias the inbound names above, so an outgoing "execute" or "uievent" event carries the
	 * same string as the inbound one.
	 */
	public static final String S_EventUIEvent = S_uievent;
	public static final String S_EventExecute = S_execute;
	public static final String S_EventExecuteResponse = S_executeResponse;

	/**
	 * Names of events raised back to the IM; each is paired with a target (a document id or URL)
	 * and data in raiseEvent.
	 */
	public static final String S_EventContent = "content";
	public static final String S_EventSaveFail = "saveFail";
	public static final String S_EventSaveSuccess = "saveSuccess";
	public static final String S_EventDidClose = "didClose";
	public static final String S_EventDocumentList = "documentList";
	public static final String S_EventSetUserRating = "setUserRating";
	public static final String S_EventRelatedResourceClicked = "relatedResourceClicked";
	public static final String S_EventPlayText = "playText";
	public static final String S_EventReadText = "readText";
	public static final String S_EventEMail = "email";
	public static final String S_EventShowSuccess = "showSuccess";
	public static final String S_EventShowFailed = "showFailed";
	public static final String S_EventDownloadComplete = "downloadComplete";
	public static final String S_EventDownloadFailed = "downloadFailed";
	public static final String S_EventDeleteSuccess = "deleteSuccess";
	public static final String S_EventReplaceSuccess = "replaceSuccess";
	public static final String S_EventCancelSuccess = "cancelSuccess";
	public static final String S_EventDeleteFailed = "deleteFailed";
	public static final String S_EventReplaceFail = "replaceFail";
	public static final String S_EventCancelFail = "cancelFailed";
	public static final String S_EventCapturedImage = "capturedImage";
	public static final String S_EventFailedCapturedImage = "failedCaptureImage";
    public static final String S_EventAnnotatedImageData = "annotatedImageData";
    public static final String S_OpenOutsideCuemeSuccess = "openOutsideSuccess";
    public static final String S_OpenOutsideCuemeFailed = "openOutsideFailed";
    public static final String S_OpenOutsideCuemeCancelSuccess = "openOutsideCancelSuccess";
    public static final String S_OpenOutsideCuemeCancelFailed = "openOutsideCancelFailed";
	public static final String S_EventCaptureInkClicked = "captureInkClicked";
    public static final String S_EventSetAppMetaDataSuccess = "setAppMetaDataSuccess";
    public static final String S_EventSetAppMetaDataFailure = "setAppMetaDataFailure";
    public static final String S_EventIsDocumentPresentResponse = "isDocumentPresentResponse";
    public static final String S_loadHtmlSuccess ="loadHtmlSuccess";
	public static final String S_loadHtmlFailed = "loadHtmlFailed";
    public static final String S_hideFailed = "hideFailed";
    public static final String S_hideSuccess  = "hideSuccess";
    public static final String S_restoreSuccess  = "restoreSuccess";
    public static final String S_restoreFailed = "restoreFailed";

	/**
	 * Inbound event names, matched exactly and case-sensitively against the trimmed event type;
	 * NONE stands in for any name that is not listed here.
	 */
	private static enum InEventName { loadUrl, download, cancelDownload, replace, delete, show, close,getDocumentList, isDocumentPresent,getContent, setAppMetadata,save,print,email,openOutside,cancelOpenOutside,loadHtml,hide,restore,execute, NONE;
    public static InEventName get(String name) {
		        // valueOf throws for an unknown name and for null; both are caught, so an
		        // unrecognised event maps to NONE instead of escaping. NONE and the other names
		        // without a case in doProcessEvent fall through the switch and do nothing.
		        InEventName eventName = null;
		        try {
		            eventName = InEventName.valueOf(name);
		        }catch(Exception ex) {
		            ex.printStackTrace();
		            eventName = NONE;
		        }
		        return eventName;
		    }
	}

	/**
	 * Taken from the "appContext" entry of the init data; it supplies the logger, file reads and
	 * activity launching.
	 */
	private IApplicationContext mAppContext_ = null; 
	private Logger logger = null;

	/**
	 * The viewer UI currently in use; launchDocument replaces it on each launch, and
	 * registerDocumentManagerUI can replace it too.
	 */
	private IDocumentManagerUI mDocumentManagerUI_ = null;
	/**
	 * Set only when getContentView runs; the close event uses it to finish the viewer activity,
	 * and nothing happens if no view has been built yet.
	 */
	private DocumentManagerViewActivity documentManagerActivity_ = null;

    /**
     * Built by launchDocument, initialised in getContentView, targeted by execute events and
     * disposed by closeDocument().
     */
    private DocumentWebView mDocumentWebview_ = null ;
    private PDFJsResources mPdfResources_  = null;
    private DownloadManager mDownloadManager_ = null;
    private DocumentStore mDocumentStore_ = null;
	
	/**
	 * Must be set through setIMHandler before init, since init registers this component through it
	 * and every raiseEvent call goes through it.
	 */
	private IM mIMHandler_;
	
	/**
	 * Created and started in init; until then handleEvent drops incoming events.
	 */
	private MessageQueue mQueue_;

	/**
	 * Both overloads add the event under getSourceId(), so the receiver sees "x-docmanager" as its
	 * source.
	 */
	public void raiseEvent(String pEventName, String pTarget, String pData) {
		mIMHandler_.addEvent(getSourceId(), pEventName, pTarget, pData);
	}

	public void raiseEvent(String pEventName, String pTarget, Object pData) {
		mIMHandler_.addEvent(getSourceId(), pEventName, pTarget, pData);
	}

	public boolean addEventListener(String arg0, String arg1) {
		return false;
	}

	public void clearStateInfo() {

	}

	public String getBase() {
		return null;
	}

	public String getSourceId() {
		return ViewID;
	}

	/**
	 * Only enqueues the event; the real work happens later when the queue calls processMessage, so
	 * the caller does not wait for store or download work.
	 */
	public void handleEvent(IMEvent pEvent) {
		System.out.println("DocumentManagerComponent : handleEvent() : "+pEvent.getTypeStr());
		if(mQueue_!=null) {
			mQueue_.addMessageToQueue(pEvent);
		}
	}

	public void imReady() {

	}

	/**
	 * Registration happens first, and the logger is created next because every later step logs
	 * through it.
	 */
	public void init(Hashtable pAppInitData) throws Exception {
		mIMHandler_.register(this);
		mAppContext_ = (IApplicationContext) pAppInitData.get("appContext");
		// Without an "appContext" entry the logger stays null.
		this.logger = (mAppContext_!=null) ?  mAppContext_.getLogger(DocumentManagerComponent.class.getName()) : null;
		logger.error("DocumentManagerComponent : init() : Begin");
		mQueue_ = new MessageQueue(this);
		mQueue_.startRunning();

		try
		{
			logger.error("DocumentManagerComponent : init() : initializing database...");
			// The IM's application context string is passed to both the store and the download
			// manager.
			String appContext = mIMHandler_.getAppContext();
			mDocumentStore_ = new DocumentStore(appContext,mAppContext_,logger);


			mPdfResources_ = new PDFJsResources(mAppContext_,logger);

			// The download manager is handed this component as well as the store.
			mDownloadManager_ = new DownloadManager(appContext,this,mDocumentStore_,mAppContext_,logger);

			// Extraction runs on a separate thread, so init returns without waiting for it; a
			// failure is only logged and does not affect init.
			new Thread(new Runnable() {
				public void run() {
					try {
						logger.error("DocumentManagerComponent : init()#extracting pdfjs resources...");
						mPdfResources_.extract();
						logger.error("DocumentManagerComponent : init()#extracting pdfjs resources...success");
					}
					catch(Exception ex) {
						logger.error("DocumentManagerComponent : init()#extracting pdfjs resources...exception "+ex.toString());
						logger.error(ex);
					}
				}
			}).start();

			logger.error("DocumentManagerComponent : init() : initializing database...done");
		}
		catch(Exception ex) {
			logger.error("DocumentManagerComponent : init() : initializing database...exception "+ex.toString());
		}
		logger.error("DocumentManagerComponent : init() : End");
	}

	public void onApplicationBackground() throws Exception {
		logger.error("DocumentManagerComponent : onApplicationBackground() : begin");	

		logger.error("DocumentManagerComponent : onApplicationBackground() : end");
	}

	public void onApplicationForeground() throws Exception {
		logger.error("DocumentManagerComponent : onApplicationForeground() : begin");	

		logger.error("DocumentManagerComponent : onApplicationForeground() : end");
	}

	public void onApplicationPaused() throws Exception {
		logger.error("DocumentManagerComponent : onApplicationPaused() : begin");	

		logger.error("DocumentManagerComponent : onApplicationPaused() : end");
	}

	public void onApplicationResumed() throws Exception {
		logger.error("DocumentManagerComponent : onApplicationResumed() : begin");	


		logger.error("DocumentManagerComponent : onApplicationResumed() : end");
	}

	public boolean onRestoreState(Hashtable<String, Object> arg0, JSONObject arg1)
			throws Exception {
		return false;
	}

	public JSONObject onSaveState() throws Exception {
		return null;
	}

	public boolean removeEventListener(String arg0, String arg1) {
		return false;
	}

	public boolean removeEventListeners() {
		return false;
	}

	public void setBase(String arg0) {

	}

	public void setIMHandler(IM pIM) {
		mIMHandler_ = pIM;

	}

	/**
	 * Only the queue is stopped; the store, download manager and any open viewer are left as they
	 * are.
	 */
	public void unInit() throws Exception {
		 logger.debug("DocumentManagerComponent : uninit() : Begin");
		 if(mQueue_!=null) {
			 mQueue_.stopQueue();
		 }
		 logger.debug("DocumentManagerComponent : uninit() : End");
	}


	/*
	 * This method from MessageProcessor
	 * It will be called by Queue to process the single message
	 */
	public int processMessage(Object pMessageObj) {
		// Every queued message is expected to be an IMEvent; the return value is always 0 whatever
		// happens during processing.
		IMEvent event = (IMEvent)pMessageObj;
		doProcessEvent(event);
		return 0;
		
	}

	public void doProcessEvent(IMEvent event) {  
		logger.debug("DocManagerComponent :  doProcessEvent() : begin : event="+event);	

		try {
			// The type name is trimmed before lookup, so " show " resolves to show. The meaning of
			// the target depends on the event: a URL, a document id, or a script target.
			String eventName = event.getTypeStr().trim();
			String target = event.getTarget();
			logger.debug("DocManagerComponent :  doProcessEvent() : eventName=["+eventName+"]");	


			// switch on the events that were received and let the appropriate 
			// handler process it
			switch(InEventName.get(eventName)) {
			// The target is the location to open, and the optional data is a JSON string of viewer
			// settings such as enableNavigation.
			case loadUrl:
				String url = event.getTarget();
				Object config = event.getData();
				logger.debug("DocumentManagerComponent : processMessage()#loadUrl : url="+url);	

				JSONObject configObj = null;
				if(config!=null) {
					// The data is cast to String; any other type throws, and the outer catch logs
					// the exception.
					configObj = JSONUtils.getJsonObject((String) config, logger);
				}
				this.launchDocument(url,configObj);
				break;
			case execute:
				// Does nothing until a viewer has been launched; the same target string is passed
				// as both of the first two arguments.
				if(mDocumentWebview_!=null) {
					mDocumentWebview_.executeScript(target, target, event.getData());
				}
				break;
			case download:
				// The target is the download URL. For example, data
				// {"appMetadata":{"docId":"1234","forcedownload":false}} looks up record "1234".
				// If that record's originalFileLocation can be opened, downloadComplete is raised
				// at once; otherwise the download starts.
				String mediaUrl = target;
 
				JSONObject configData = JSONUtils.getJsonObject((String) event.getData(), logger);

				// If the data gives no usable JSON, an empty config is used, so both the metadata
				// defaults below apply.
				if(configData == null) {
					configData = new JSONObject();

				}
                JSONObject metaData = configData.optJSONObject("appMetadata");//{forcedownload:true,docId:1234}
                if(metaData==null) {
                    metaData = new JSONObject();
                }
                // When there is no docId, the URL itself is the key used to look up the stored
                // record.
                String documentId = mediaUrl;
                boolean forceDownload = false;
				documentId = metaData.optString("docId",documentId);
				forceDownload = metaData.optBoolean("forcedownload",forceDownload); 
				
                JSONObject document = mDocumentStore_.getDocumentDetails(documentId);
				
                boolean isDocumentExist = false;
                String documentFileLocation = null;
                if(document!=null) {
                    documentFileLocation = document.optString("originalFileLocation",null);
                    
                    if(documentFileLocation!=null) {
                        // The existence check is whether the stored file can be opened; any read
                        // exception leaves isDocumentExist false, so the file is downloaded again.
                        InputStream is = null;
                        try {
                            is = mAppContext_.readFile(documentFileLocation, null, logger);
                            
                            if(is!=null) {
    							isDocumentExist = true;
    						}
                            
                        }catch(Exception ex) {
                            logger.error("DocumentManagerComponent : processMessage()#download : failed to check saved file ="+documentFileLocation+" exception "+ex.toString());
                            logger.error(ex);
                        }
						finally
						{
							// The stream was opened only as a check, so it is closed here whether
							// the read succeeded or failed.
							FileUtils.closeQuitely(is, logger);
						}
                    }
                }
                
                logger.error("DocumentManagerComponent : processMessage()#download : downloadUrl="+mediaUrl+" forceDownload="+forceDownload+" isDocumentExist="+isDocumentExist+" savedLocation="+documentFileLocation);

                // forcedownload true always downloads, even when a readable stored copy exists.
                if(forceDownload || (!isDocumentExist) ) {
                // First let's initiate download
                mDownloadManager_.download(mediaUrl,configData);
                }
                else {
                    logger.error("DocumentManagerComponent : processMessage()#download : document already exist : file="+documentFileLocation+". raising response event. ");
                    
                    // The event target is the requested URL and its data is the stored record
                    // object, not a string.
                    this.raiseEvent(S_EventDownloadComplete, mediaUrl, document);
                }
                break;
			case delete:
			    // The target is the document id. A blank id fails without touching the store, and
			    // a store refusal raises the same failure text.
			    String documentIdToDelete = target;
			    if(StringUtil.isBlankOrNull(documentIdToDelete)) {
			        logger.error("DocumentManagerComponent : processMessage()#delete : Invalid documentId : "+documentIdToDelete);
	                this.raiseEvent(S_EventDeleteFailed, documentIdToDelete, "Invalid document id : "+documentIdToDelete);
			    }
			    else
			    {   
			        boolean isDeleted = mDocumentStore_.deleteDocument(documentIdToDelete);
			        logger.error("DocumentManagerComponent : processMessage()#delete : documentId=%s deleted=%s",documentIdToDelete,isDeleted);
			        if(isDeleted) {
	                    this.raiseEvent(S_EventDeleteSuccess, documentIdToDelete, "Success");
	                }
	                else
	                {
	                    this.raiseEvent(S_EventDeleteFailed, documentIdToDelete, "Invalid document id : "+documentIdToDelete);
	                }   
			    }
			    
			    
				break;
			case getDocumentList:
			    // Get all the documents
			    JSONArray documents = mDocumentStore_.getAllDocuments();
			    // The store may return null; that is logged as 0 documents and raised unchanged as
			    // the event data.
			    logger.debug("DocumentManagerComponent : processMessage()#getDocumentList : available documents : %s",documents!=null?documents.length():0);
			    this.raiseEvent(S_EventDocumentList, null, documents);
				break;
			case show:
			    // The config is parsed before the id is checked, so malformed data still falls
			    // back to an empty config.
			    String docIdToShow = target;
		         JSONObject configDataToShow = JSONUtils.getJsonObject((String) event.getData(), logger);
                 if(configDataToShow == null) {
                     configDataToShow = new JSONObject();
                 }
			    if(StringUtil.isBlankOrNull(docIdToShow)) {
		            logger.error("DocumentManagerComponent : processMessage()#show : Invalid document id. id="+docIdToShow);
		            this.raiseEvent(S_EventShowFailed, target, "Invalid document id :"+docIdToShow);
		            // return instead of break has the same effect here, because nothing follows
		            // the switch except the catch.
		            return;
		        }

		        // Only ids with a stored record can be shown; the record's originalFileLocation is
		        // what gets opened.
		        JSONObject docDetails = mDocumentStore_.getDocumentDetails(docIdToShow);
		        if(docDetails == null) {
		            logger.error("DocumentManagerComponent : processMessage()#show : document is not available for id="+docIdToShow);
                    this.raiseEvent(S_EventShowFailed, target, "Document not found for id="+docIdToShow);
                    return;
		            
		        }

		        // Let's launch the document
		        launchDocument(docDetails,configDataToShow);
		        break;
			case isDocumentPresent:
			    // The response data is the text "true" or "false" for the id given as the target.
			    this.raiseEvent(S_EventIsDocumentPresentResponse, target, String.valueOf(mDocumentStore_.isDocumentExist(target)));
			    break;
			case setAppMetadata:
			    // The target is the document id and the data the metadata text.
			    try {
			        // A false result from the store is reported as an invalid id, and an exception
			        // is reported with its text instead of reaching the outer catch.
			        if(mDocumentStore_.setAppMetadata(target, (String) event.getData())) {
			            this.raiseEvent(S_EventSetAppMetaDataSuccess, target, "Success");
			        }
			        else {
			            this.raiseEvent(S_EventSetAppMetaDataFailure, target, "Invalid document id : "+target);
			        }
			    }catch(Exception ex) {
			        this.raiseEvent(S_EventSetAppMetaDataFailure, target, "Failed to set app metadata : "+ex.toString());
			    }
			    break;
			case cancelDownload:
			    // The target is the url to cancel; a blank target cancels all downloads.
			    try {
			        // Success is raised as soon as the cancel call returns without throwing.
			        if(StringUtil.isBlankOrNull(target)) {
			            mDownloadManager_.cancellAll();
			        }
			        else {
			            mDownloadManager_.cancelDownload(target);
			        }
			        this.raiseEvent(S_EventCancelSuccess, target, "Success");
			    }catch(Exception ex) {
			        this.raiseEvent(S_EventCancelFail, target, "Failed to cancel download : "+ex.toString());
			    }
			    break;
			// Uses the same path as the viewer UI's close button, which finishes the activity
			// remembered by getContentView.
			case close:
			    // Closes the open viewer as the UI's close button does.
			    closeDocument(mDocumentManagerUI_);
			    break;

			}
		}
		catch(Exception ex) {
			// Any exception from a handler ends up here and is only logged, so the caller gets no
			// failure event for it.
			logger.error("DocumentManagerComponent :  processMessage()#"+event.getTypeStr()+" exception "+ex.toString());
			logger.error(ex);
		}
	}
	
	

	 /**
	  * The params map carries the logger, this component, the location and the config into the
	  * started activity.
	  */
	 private   void launchDocument(String pDocumentLocation,final JSONObject pConfig) {
		 logger.debug("DocumentManagerComponent :  launchDocument() : url="+pDocumentLocation);	
	   try {
	        if(pDocumentLocation!=null) {
	            HashMap params = new HashMap();
	            params.put("logger",logger);
	            params.put("component", this);
	            params.put("docLocation",pDocumentLocation);
	            params.put("config",pConfig);
	            
	            // Navigation stays off unless the config sets enableNavigation true.
	            boolean enableNavigation_ = false;
	            if(pConfig!=null) {
	                enableNavigation_ = pConfig.optBoolean("enableNavigation",enableNavigation_);
	                
	            }
	            
	            // The viewer is chosen by suffix, checked case-sensitively after trimming:
	            // "docs/a.pdf" gets the PDF viewer, while "docs/a.PDF" or an http page gets the
	            // web viewer.
	            boolean isPdf = pDocumentLocation.trim().endsWith(".pdf");
	            if(isPdf) {
	                mDocumentManagerUI_ = new DocumentManagerPdfViewerUI();
	                mDocumentManagerUI_.setDocumentManagerUIDelegate(this);
	               
	                 // The UI is created and given this delegate before the web view, because the
	                 // web view constructor receives that UI.
	                 mDocumentWebview_ = new DocumentWebView("Pdf",pDocumentLocation,"pdf",this,mDocumentManagerUI_,Application.getContext(),mAppContext_,logger,enableNavigation_);
	            }
	            else {
	                 mDocumentManagerUI_ = new DocumentManagerWebViewerUI();
	               mDocumentManagerUI_.setDocumentManagerUIDelegate(this);
	               mDocumentWebview_ = new DocumentWebView("Web",pDocumentLocation,"Web",this,mDocumentManagerUI_,Application.getContext(),mAppContext_,logger,enableNavigation_);

	            }
	            
	         

	            try {
                    // The activity is started under this component's source id. getContentView is
                    // the step that connects the activity to the UI and web view built above, so
                    // they must exist before the activity renders.
                    mAppContext_.startActivity(this.getSourceId(), DocumentManagerViewActivity.class, null, params);
                } catch (InvalidClassException e) {
                    e.printStackTrace();
                }	        

	          }
	          else
	          {
	            // A null location is only logged; no failure event is raised to the IM.
	            logger.error("DocumentManagerComponent :  launchDocument() : Failed to launch document, document url is null/empty. url="+pDocumentLocation);	
	          }

		 }catch (Exception e) {
			 logger.error("DocumentManagerComponent :  launchDocument() : Failed to launchDocument url="+pDocumentLocation+" exception : "+e.toString());
			 logger.error(e);
		 }
	         
	  }
    /**
     * Opens the record's originalFileLocation the way loadUrl opens a location, building its
     * viewer.
     */
    private   void launchDocument(JSONObject pDocument,final JSONObject pConfig) {
        logger.debug("DocumentManagerComponent :  launchDocument() : begin");  
        // org.json optString without a default returns "" for a missing key, so the null check in
        // the other overload does not stop it, and a record without a location opens the web
        // viewer on "".
        launchDocument(pDocument.optString("originalFileLocation"),pConfig);
      }
 

     
	/*
	 * lifecycle method onContainerBackground()
	 * 
	 * @see com.cydara.cueme.im.IIMComponent#onContainerBackground()
	 */
	public void onContainerBackground() throws Exception {
		// Lifecycle hook that only logs its begin and end; it changes no state.
		logger.error("DocumentManagerComponent : onContainerBackground() : begin");	
		
		logger.error("DocumentManagerComponent : onContainerBackground() : end");
	}

	/*
	 * lifecycle method for onContainerForeground
	 * 
	 * @see com.cydara.cueme.im.IIMComponent#onContainerForeground()
	 */
	public void onContainerForeground() throws Exception {
		// Lifecycle hook that only logs its begin and end; it changes no state.
		logger.error("DocumentManagerComponent : onContainerForeground() : begin");	

		logger.error("DocumentManagerComponent : onContainerForeground() : end");
	}

	
	

	/*
	 * 
	 *  IDocumentManagerUIDelegate : delegate methods
	 */
    @Override
    public void raiseUIEvent(String target, String data) {
        // Every UI callback is forwarded as a "uievent" event, with the UI's own target and data
        // passed through unchanged.
        this.raiseEvent(S_EventUIEvent, target, data);
        
    }

    @Override
    public Logger getLogger(String pCategoryName) {
        // The category name is ignored; every caller gets this component's single logger.
        return logger;
    }

    @Override
    public void registerDocumentManagerUI(IDocumentManagerUI pUIHandler) {
        // Replaces whatever UI launchDocument created and points it back at this component as its
        // delegate.
        logger.error("DocumentManagerComponent : registerDocumentManagerUI() : begin");  
        mDocumentManagerUI_ = pUIHandler;
        mDocumentManagerUI_.setDocumentManagerUIDelegate(this);
        logger.error("DocumentManagerComponent : registerDocumentManagerUI() : end");  
        
    }

    @Override
    public void closeDocument(IDocumentManagerUI pUIHandler) {
        // The UI argument is ignored; the activity captured in getContentView is finished. Any
        // exception is swallowed, so a failed close reports nothing.
        logger.error("DocumentManagerComponent : closeDocument()#fromUI : begin");
        try {
            final DocumentManagerViewActivity dmviewActivityReference = documentManagerActivity_;
            try {
                if(dmviewActivityReference!=null) {
                    dmviewActivityReference.finishActivity();
                }
            }catch(Exception ex){}
        }
        catch(Exception ex){
            
        }
        logger.error("DocumentManagerComponent : closeDocument()#fromUI : end");
        
    }
    /**
     * Only logs; it does not finish the activity or dispose the web view.
     */
    public void closeDocument(CuemeActivity activity) {
        logger.error("DocumentManagerComponent : closeDocument()#fromActivity : begin");
           
        logger.error("DocumentManagerComponent : closeDocument()#fromActivity : end");
        
    }

    /**
     * Disposes the current web view and raises didClose with the document's location. The
     * reference is kept, so a later execute event still reaches it.
     */
    public void closeDocument() {
        logger.debug("DocumentManagerComponent : closeDocument() : begin");
        
        if(mDocumentWebview_!=null) {
            mDocumentWebview_.dispose();
            // The URL is read after dispose, so it must still be available once dispose has run.
            this.raiseEvent(S_EventDidClose, mDocumentWebview_.getDocumentUrl(), "");
        }
        
        logger.debug("DocumentManagerComponent : closeDocument() : end");
        
    }

    /**
     * Remembers the activity so a later close can finish it. It assumes launchDocument has already
     * set both the web view and the UI.
     */
    public View getContentView(DocumentManagerViewActivity pDocmanagerViewActivity,JSONObject pConfigData) {
        logger.error("DocumentManagerComponent : getContentView() : begin");
         this.documentManagerActivity_ = pDocmanagerViewActivity;
        
        // initialize the HTML viewer
        
        logger.error("DocumentManagerComponent : getContentView() : initializing webview...");
        // The web view is initialised here, after launch, using the application context rather
        // than the activity passed in.
        mDocumentWebview_.initializeWebView(Application.getContext());
        logger.error("DocumentManagerComponent : getContentView() : initializing webview...done");
        View webviewRappedInLayout = mDocumentWebview_.getWebviewWrapperLayout();
        
        // The UI receives the wrapper layout, not the bare web view, and then renders the view
        // that the activity displays.
        mDocumentManagerUI_.setDocumenetManagerWebview(webviewRappedInLayout);
        View displayContentView = mDocumentManagerUI_.startRender(Application.getContext());
        
        logger.error("DocumentManagerComponent : getContentView() : end");
         return displayContentView;
    }

  
	
}
