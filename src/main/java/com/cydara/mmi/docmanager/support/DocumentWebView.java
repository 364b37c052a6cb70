package com.cydara.mmi.docmanager.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cydara.cueme.workbench.helper.IApplicationContext;
import com.cydara.mmi.docmanager.DocumentManagerComponent;
import com.cydara.mmi.docmanager.ui.IDocumentManagerUI;
import com.cydara.mmi.gui.Application;
import com.cydara.mmi.log.Logger;
import com.cydara.mmi.util.FileUtils;
import com.cydara.mmi.util.IURLHandler;
import com.cydara.mmi.util.StringUtil;
import com.cydara.mmi.util.UrlAgent;
import com.cydara.mmi.util.UrlUtils;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentWebView {
	
	public static final String DOCUMENT_WEBVIEW_GENERAL = "document";
	public static final String DOCUMENT_WEBVIEW_WEB = "document_web";
	/**
	 * URL the WebView reported in the last onPageFinished; it becomes the target of the
	 * showSuccess event raised from scriptLoadComplete.
	 */
	private String mCurrentUrl_ = "";
	
	private DocumentManagerComponent mComponent_ = null;
	private IDocumentManagerUI mComponentUI_ = null;
	private Logger mLogger_ = null;
	private IApplicationContext mAppContext_ = null;
	/**
	 * Created in initializeWebView and bound to the calling thread's Looper, so initializeWebView
	 * must run on the UI thread and must precede setUrl, which posts every load to this handler.
	 */
	private Handler uiHandler = null;

	private String mWebviewName_ = null;
	private WebView mWebView_ = null;

	/**
	 * Set by the first touch-down after a page has loaded and never cleared here; once set, with
	 * page navigation disabled, shouldOverrideUrlLoading swallows every navigation that is not a
	 * cuemedocmanager command.
	 */
	private boolean urlChanged = false;
    /**
     * False from the moment a load is posted until onPageFinished; while false, touches are
     * consumed and executeScript refuses to run.
     */
    private boolean mPageLoaded_ = false;
	private boolean mPageNavigationEnabled_ = false;
	private boolean mPageLoadingComplete_ = false;
	private MMIJavaScriptInterface mMMIJavaScriptInterface_ = new MMIJavaScriptInterface();
	private String mCuemeJsFile_ = null;
	private String mDocumentUrl_ = null;
	private String mDocumentType = null;
	/**
	 * Cleared in onPageStarted and set by scriptLoadComplete, so onPageFinished injects
	 * androidmmi.js only when the page has not already reported the script as loaded.
	 */
	private boolean mThinclientJsIntected_ = false;
    private boolean mDocumentViewerInitialized_ = false;
	
	/**
	 * The context argument is not stored, and name, document URL and type stay null, so
	 * initializeWebView loads nothing and a later setUrl call has to supply the page.
	 */
	public DocumentWebView(DocumentManagerComponent component, IDocumentManagerUI componentUIHandler, Context context, IApplicationContext appContext, Logger logger, boolean enablePageNavigation) {
		mComponent_ = component;
		mAppContext_ = appContext;
		mLogger_ = logger;
		mPageNavigationEnabled_ = enablePageNavigation;
		mComponentUI_ = componentUIHandler;
	}
	
	/**
	 * The document URL and type recorded here decide in initializeWebView whether the PDF viewer
	 * page or the URL itself is loaded first.
	 */
	public DocumentWebView(String name, String documentUrl,String docType, DocumentManagerComponent component, IDocumentManagerUI componentUIHandler, Context context, IApplicationContext appContext, Logger logger, boolean enablePageNavigation) {
		this(component,componentUIHandler,context,appContext,logger,enablePageNavigation);
		mWebviewName_ = name;
		mDocumentUrl_ = documentUrl;
		mDocumentType = docType;
	}
	
	public String getName() {
		return mWebviewName_;
	}

	public View getWebView() {
		mLogger_.debug("DocumentWebView[%s] : getWebView() : returning webview.", getName());
		return mWebView_;
	}

	public String getDocumentUrl() {
		return mDocumentUrl_;
	}

	/**
	 * Each call creates a new layout around the same web view; a View can have only one parent, so
	 * the view must not already sit in another layout.
	 */
	public View getWebviewWrapperLayout() {
		LinearLayout webviewLayout = new LinearLayout(Application.getContext());
		webviewLayout.addView(getWebView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return webviewLayout;
	}

	public void initializeWebView(Context context) {
	
		mLogger_.debug("DocumentWebView[%s] : initializeWebView() : begin", getName());
		
		// Only the first call builds and configures the view; later calls just log, until dispose
		// clears mWebView_.
		if (mWebView_ == null) {
			uiHandler = new Handler();
			mWebView_ = new WebView(context);
			mWebView_.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			mMMIJavaScriptInterface_ = new MMIJavaScriptInterface();
			// Exposes the interface to page JavaScript as the global 'mmi'; androidmmi.js and the
			// viewer page report back through it.
			mWebView_.addJavascriptInterface(mMMIJavaScriptInterface_,"mmi");		
			mWebView_.setWebViewClient(new DocumentWebviewClient());
			mWebView_.setWebChromeClient(new MMIWebChromeClient());
			
            WebSettings webSettings = mWebView_.getSettings();
            webSettings.setSavePassword(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true); 
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(true);
            
            mWebView_.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView_.setScrollbarFadingEnabled(true);
            
            //Only the pdf viewer, whose own page reads the document through pdf.js, passes CORS requests through
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            	webSettings.setAllowUniversalAccessFromFileURLs("pdf".equalsIgnoreCase(mDocumentType)); 
            }
			
            mWebView_.setOnTouchListener(new View.OnTouchListener() {
                // Touches are consumed until the page has loaded; a touch-down afterwards marks a user navigation
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPageLoaded_) {
                    	if (v.getId() == mWebView_.getId()) {
                    		if(event.getAction() == MotionEvent.ACTION_DOWN){
                                urlChanged = true;
                                System.out.println("Url has changed : : : ");
                            }
	                    }
	                    return false;
                    } else {
                    	return true;
                    }
                }
       		});
            
			mThinclientJsIntected_ = false;
			// A type of "pdf", in any case and with surrounding blanks, loads the bundled viewer
			// page instead of the document; the document is requested later, once the viewer
			// reports documentViewerInitialized.
			if (mDocumentType != null && mDocumentType.trim().toLowerCase().equals("pdf")) {
				try {
					mLogger_.debug("DocumentWebView[%s] : initializeWebView() : setting resource://pdfviewer/viewer.html...", getName());
					setUrl("resource://pdfviewer/viewer.html");
					mLogger_.debug("DocumentWebView[%s] : initializeWebView() : setting resource://pdfviewer/viewer.html...done", getName());
				} catch (Exception e) {
					mLogger_.error("DocumentWebView[%s] : initializeWebView() : setting resource://pdfviewer/viewer.html...exception %s", getName(), e);
				}
			} else if (mDocumentUrl_ != null) {
				try {
					mLogger_.debug("DocumentWebView[%s] : initializeWebView() : setting url %s", getName(), mDocumentUrl_);
					setUrl(mDocumentUrl_);
					mLogger_.debug("DocumentWebView[%s] : initializeWebView() : setting url %s...", getName(), mDocumentUrl_);
				} catch (Exception e) {
					mLogger_.error("DocumentWebView[%s] : initializeWebView() : setting url %s...exception %s", getName(), mDocumentUrl_,e);
				}
				
			}
		}
		mLogger_.debug("DocumentWebView[%s] : initializeWebView() : end", getName());
	}

	public void setUrl(String url) throws Exception {
		mLogger_.debug(	"DocumentWebView[%s] : setUrl() : begin  url=%s", getName(), url);

		String loadUrl = url;
		if (url.startsWith("resource://")) {
			loadUrl = url.replace("resource://", "file://cueme_resources/");
			mLogger_.debug("BrowserViewComponent : url sarts with resource,hence changing to file : %s",loadUrl);
		}
		
		try {
			final String urlToLoad = loadUrl;
			// The load runs on the handler's thread after this method returns, so the catch below
			// sees only failures of posting, never of loading.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (urlToLoad.startsWith("file:") || urlToLoad.startsWith("http")) {
						mWebView_.loadUrl(urlToLoad);
					} else {
						mWebView_.loadUrl("file://" + urlToLoad);
					}
					// Cleared after loadUrl on the same thread, so scripts stay blocked until
					// onPageFinished for the new page sets the flag again.
					mPageLoaded_ = false;
				}
			});

		} catch (Exception e) {
			mLogger_.error("DocumentWebView : setUrl() : exception " + e.toString());
			mLogger_.error(e);
			throw e;
		}
		mLogger_.debug("DocumentWebView[%s] : setUrl() : end ", getName());
	}

	/**
	 * Sends a call into the page: derivedTarget names the page function, data is its argument and
	 * eventTarget a label passed along, all wrapped in cueme_executeScript. The checks run in
	 * order view, target, readiness, and each failure is thrown to the caller.
	 */
	public synchronized void executeScript(String eventTarget, String derivedTarget, Object data) throws Exception {
		mLogger_.debug("DocumentWebView[%s] : executeScript() : begin ", getName());
		
		System.out.println("DocumentWebView : executeScript() : target=" + eventTarget);
		System.out.println("DocumentWebView : executeScript() : data="+ data);
		
		if (mWebView_ == null) {
			mLogger_.error("DocumentWebView : executeScript() : Failed to execute script: WebView is null.");
			throw new Exception("Webview is null");
		}
		
		if (derivedTarget == null) {
			mLogger_.error("DocumentWebView : executeScript() : Failed to execute script: target is null.");
			throw new Exception("Failed to execute script: target is null.");
		}
		String functionName = derivedTarget.trim();
		// A trailing "()" is cut, e.g. target "btn", derivedTarget "showPage()" and data {"a":1}
		// give javascript:cueme_executeScript("showPage",{"a":1},"btn");__cueme_dummy(<current
		// millis>);
		String finalScript = createScript("cueme_executeScript", (functionName.endsWith("()") ? functionName.substring(0, functionName.length() - 2) : functionName), data, eventTarget);
		
		System.out.println("DocumentWebView : executeScript() : finalScript : "+ finalScript);
		
		// Nothing is queued for later: a call made while a page is loading fails and has to be
		// repeated by the caller.
		if (!isReadyForScriptExecution()) {
			mLogger_.error("DocumentWebView : executeScript() : Failed to execute script: Webview is not ready for script execution, page is being loaded.");
			throw new Exception("Webview is not ready for script execution, page is being loaded.");
		}
		internal_executeScript_async(finalScript);
		mLogger_.debug("DocumentWebView[%s] : executeScript() : end ", getName());
	}
	
	public void dispose() {
		mLogger_.debug("CuemeWebView[%s] : dispose() : begin", getName());
		try {
			if (mWebView_ != null) {
				mPageLoadingComplete_ = false;
				mLogger_.debug("DocumentWebView[%s] : dispose() : disposing webview...", getName());
				mWebView_.removeJavascriptInterface("mmi");
				mWebView_.stopLoading();
				mWebView_.destroy();
				mLogger_.debug("DocumentWebView[%s] : dispose() : disposing webview...done", getName());
			} else {
				mLogger_.debug("DocumentWebView[%s] : dispose() : Webview is already disposed.", getName());
			}
		} catch (Exception e) {
			mLogger_.error("DocumentWebView[%s] : dispose() : exception %s", getName(), e);
		} finally {
			// Both references are nulled even when teardown throws, so a later initializeWebView
			// builds a fresh view and executeScript fails with "Webview is null".
			mMMIJavaScriptInterface_ = null;
			mWebView_ = null;
		}
		mLogger_.debug("DocumentWebView[%s] : dispose() : end", getName());
	}
	
    /**
     * Routes resource requests to the app's own URL handlers, turns cuemedocmanager navigations
     * into component events, and finishes each page load by reporting it and injecting the
     * thin-client script.
     */
    final class DocumentWebviewClient extends WebViewClient
    {
    	@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			
    		mLogger_.debug("DocumentWebView :  shouldInterceptRequest() : url : %s", url);
			String resUrl = url.trim();
			int paramIdx = resUrl.indexOf('?');
			if (paramIdx != -1) {
				resUrl = resUrl.substring(0, paramIdx);
				mLogger_.debug("DocumentWebView :  shouldInterceptRequest() : Stripped query params : url : %s", resUrl);
			}
			try {
				// Only URLs that UrlUtils accepts are served by a UrlAgent handler; a null stream
				// or any exception falls through to the WebView's own loading.
				if (UrlUtils.shouldInterceptRequest(resUrl, mAppContext_, mLogger_)) {
					mLogger_.debug("DocumentWebView :  shouldInterceptRequest() : Intercepting resource request : url : %s", resUrl);
					IURLHandler resHandler = UrlAgent.getUrlHandler(resUrl, mAppContext_, mLogger_);
					resHandler.setProcessOutput(false);
					resHandler.execute();
					InputStream is = resHandler.getResponseStream();
					if (is != null) {
						String mimeType = UrlUtils.getMimeTypeByUrl(resUrl);
						// The MIME type is derived from the stripped URL by UrlUtils, while the
						// charset is always reported as utf-8.
						return new WebResourceResponse(mimeType, "utf-8", is);
					}
				}
			} catch (Exception e) {
				mLogger_.error("DocumentWebView :  shouldInterceptRequest() : Warning :: Requested cueme resource not found :: %s", e,resUrl);
			}
			return super.shouldInterceptRequest(view, url);
		}

    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mLogger_.debug("DocumentWebView :  shouldOverrideUrlLoading() : url : %s", url);

				if (url.trim().startsWith("https://cuemedocmanager/")) {
					String trimmedUrl = url.trim();
					String command = trimmedUrl.substring("https://cuemedocmanager/".length(),trimmedUrl.indexOf(";"));
					if (command.endsWith("/"))
						command = command.substring(0, command.length() - 1);
					System.out.println("DocumentWebView :  shouldOverrideUrlLoading() : intercepting 'cuemedocmanager' msgs : command="+ command);
					if ("close".equals(command)) {
						mComponent_.closeDocument(mComponentUI_);
					} else {
						try {
							// Data is everything after the first ';', URL-decoded, so %20 in the
							// link reaches the component as a space.
							String data = URLDecoder.decode(trimmedUrl.substring((trimmedUrl.indexOf(";") + 1)),"UTF-8");
							if ("setuserrating".equals(command)) {
								mComponent_.raiseEvent(DocumentManagerComponent.S_EventSetUserRating, mDocumentUrl_, data);
							} else if ("relatedresourceclicked".equals(command)) {
								mComponent_.raiseEvent(DocumentManagerComponent.S_EventRelatedResourceClicked, mDocumentUrl_, data);
							} else {
								System.out.println("DocumentWebView :  shouldOverrideUrlLoading() : raising UIEvent : target="+ command + " data=" + data);
								// Any other command name is raised as a UI event of that name with
								// the decoded data.
								mComponent_.raiseUIEvent(command, data);
							}
						} catch (Exception e) {
							System.out.println("DocumentWebView :  shouldOverrideUrlLoading() : raising UIEvent : target="+ command + " reading data exception " + e.toString());
						}
					}
				} else if (urlChanged && !mPageNavigationEnabled_) {
					System.out.println(url);
				} else {
					// Returning false lets the WebView load the URL itself.
					return false;
				}
			return true;
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		// Each new page starts without the thin-client script, so onPageFinished will inject
    		// it again.
    		mThinclientJsIntected_ = false;
    	}
    	
        @Override
        public void onPageFinished(WebView view, String url)
        {
			mLogger_.error("DocumentWebview : onPageFinished() :  begin : url="+ url);
			
			mCurrentUrl_ = mWebView_.getUrl();
			String pageTitle  =  view.getTitle();
				
			// A page without a title falls back to its URL for the title shown by the UI.
			if (pageTitle==null) {
				pageTitle = mCurrentUrl_;
			} 
			// Titles over 15 characters are cut, e.g. "Quarterly Report Summary" becomes
			// "Quarterly Repor...".
			if (pageTitle!=null && pageTitle.length() > 15) {
				pageTitle = pageTitle.substring(0,15) + "...";
			}
			
			if (!mPageNavigationEnabled_) {
				// Disable all links in the page
				mWebView_.loadUrl("javascript:(function() {var a = document.links;for(var i=0;i<a.length;i++){a[i].href = '" + "http://" +"';}})();");
			}
			mComponentUI_.handleUIEvent("setTitle", pageTitle);
			mComponentUI_.handleUIEvent("onPageFinished", mCurrentUrl_);
			// Set before the thin-client script is injected, so executeScript calls are accepted
			// from this point on.
			mPageLoaded_ = true;
			mLogger_.error("DocumentWebView : onPageFinished()#Webview :  loading url complete : " + mCurrentUrl_);
			if (!mThinclientJsIntected_) {
				try {
					// The script text is read from the classpath once and then cached by
					// getCuemeJs.
					String thinClientJs = getCuemeJs();
					mLogger_.error("DocumentWebView : onPageFinished()#Webview :  injecting thinclient js...");
					injectScript(thinClientJs);
					mLogger_.error("DocumentWebView : onPageFinished()#Webview :  injecting thinclient js...done");
				} catch (Exception e) {
					mLogger_.error("DocumentWebView : onPageFinished()#Webview :  injecting thinclient js...exception : " + e.toString());
				}
			}
			mLogger_.error("DocumentWebview : onPageFinished() :  end : url="+ url);
        }
    }
    
    final class MMIJavaScriptInterface {
    	
    	private MMIJavaScriptInterface() {
    	}
    	
    	@android.webkit.JavascriptInterface
    	public void onExecuteScriptResponse(String target, String data) {
    		mLogger_.debug("DocumentWebView :  onExecuteResponse(): begin :  target=" + target+" result=" + data);
			// The page's reply to a cueme_executeScript call is forwarded to the component as an
			// executeResponse event keyed by the target the page returns.
			mComponent_.raiseEvent("executeResponse", target,data);
    	}

    	@android.webkit.JavascriptInterface
    	public void onConsoleLog(final String msg) {
    		mLogger_.debug("DocumentWebView : onConsoleLog() : [CONSOLE LOG] : " + msg);
    	}
    	
    	@android.webkit.JavascriptInterface
    	public void scriptLoadComplete() { 
    		mLogger_.debug("DocumentWebView : scriptLoadComplete() : begin :  thinclient js injected successfully");
    	    // Marking the script as injected stops onPageFinished from injecting it again;
    	    // call_cueme_ready is then queued and showSuccess raised with the current URL.
    	    mThinclientJsIntected_ = true;
    	    cuemeReady();
    	    mComponent_.raiseEvent("showSuccess", mCurrentUrl_,null);
			mLogger_.debug("DocumentWebView : scriptLoadComplete() : end");
    	}
    	
    	@android.webkit.JavascriptInterface
    	public void eventOccured(String eventName, String target, String data, String eventsrc) {
			mLogger_.error("DocumentWebView : eventOccured() : begin  :  eventName=%s target=%s  data=%s ",eventName,target,data);
			// A null event name is ignored; "documentViewer" events drive PDF loading and "log"
			// events are written to the debug log.
			if (eventName == null)
				return;
			else if (eventName != null && eventName.trim().equalsIgnoreCase("documentViewer")) {
				String cmd = target;
				if (cmd == null)
					cmd = "";
				// The viewer page signals it is ready, and only then is the PDF requested, e.g.
				// javascript:loadCuemeDocument("u","u","u","pdf","pdf") with u the document URL
				// inserted as given.
				if ("documentViewerInitialized".equalsIgnoreCase(cmd.trim())) {
					try {
						mLogger_.error("DocumentWebView : eventOccured()#documentViewer :  documentViewerInitialized : loading pdf document now..");
						StringBuffer script = new StringBuffer();
						script.append("javascript:loadCuemeDocument(");
						script.append("\"").append(mDocumentUrl_).append("\",");
						script.append("\"").append(mDocumentUrl_).append("\",");
						script.append("\"").append(mDocumentUrl_).append("\",");
						script.append("\"").append("pdf").append("\",");
						script.append("\"").append("pdf").append("\"");
						script.append(")");
						mLogger_.error("DocumentWebView : eventOccured()#documentViewer :  documentViewerInitialized : loading pdf document now : finalScript : " + script.toString());
						internal_executeScript_async(script.toString());
						mDocumentViewerInitialized_ = true;
					} catch (Exception e) {
						mLogger_.error("DocumentWebView : eventOccured()#documentViewer :  documentViewerInitialized : loading pdf document now : exception : " + e.toString());
					}
				}
			} else if (eventName.equalsIgnoreCase("log")) {
				mLogger_.debug("CONSOLE LOG : " + target);
			} 
    	}
    }
    
	final class MMIWebChromeClient extends WebChromeClient  {

	    @Override
	    public void onExceededDatabaseQuota(
	    String pUrl, 
	    String pDatabaseIdentifier, 
	    long pCurrentQuota, 
	    long pEstimatedSize,
	    long pTotalUsedQuota,
	    WebStorage.QuotaUpdater pQuotaUpdater){
	        // Grants twice the size the page estimated, e.g. an estimate of 5 MB is answered with
	        // a 10 MB quota.
	        pQuotaUpdater.updateQuota(2 * pEstimatedSize);
	    }
	    
	    @Override
	    public void onGeolocationPermissionsHidePrompt() {
	        super.onGeolocationPermissionsHidePrompt();
	    }
	    
	    @Override
	    public void onGeolocationPermissionsShowPrompt(String pOrigin, GeolocationPermissions.Callback pCallback) {
	        // Every origin is granted geolocation without a prompt; the false third argument means
	        // the grant is not retained.
	        pCallback.invoke(pOrigin, true, false);
	    } 
	}
    
    //////////////////////////////////////////////////////////////////// HELPER METHODS FOR SCRIPT EXECUTION///////////////////////////////////////////////
    
    private String createScript(String cuemeJsMethodName, Object param01,Object param02,String eventTarget) {
    	
    	// createScript returns a javascript: URL calling the named function with up to three
    	// positional arguments; a blank name yields a bare "javascript:" that calls nothing.
    	if (StringUtil.isBlankOrNull(cuemeJsMethodName)) {
    		return "javascript:";
    	}
    	
    	// Any argument list in the name is dropped, e.g. "cueme_executeScript()" becomes
    	// "cueme_executeScript".
    	int idx = cuemeJsMethodName.indexOf('(');
		if (idx != -1) {
			cuemeJsMethodName = cuemeJsMethodName.substring(0,idx);
		}

    	StringBuffer script = new StringBuffer();
    	
		try {
			script.append("javascript:").append(cuemeJsMethodName).append("(");

			if (param01 != null) {
				
				// Byte arrays arrive here as Base64 text, so they never look like JSON and are
				// always quoted.
				String sData = getStringData(param01);
				
				//Need to send only JSON data without quotes, String data should be sent with quotes
				if (isJson(sData)) {
					script.append(sData);
				} else {
					script.append("\"").append(encodeUrl(sData)).append("\"");
				}
				
			} else if (param02 != null || eventTarget!=null) {
				// A null first argument is written as the literal null when a later argument
				// follows, keeping positions, e.g. (null, "x", no target) gives f(null,"x").
				script.append(param01);
			}

			if (param02 != null) {
				
				String sData = getStringData(param02);
				
				//Need to send only JSON data without quotes, String data should be sent with quotes
				if (isJson(sData)) {
					script.append(",").append(sData);
				} else {
					script.append(",").append("\"").append(encodeUrl(sData)).append("\"");
				}

				
			} else if (eventTarget!=null) {
				// Same rule for the second argument: with an event target present, a null data
				// value becomes the literal null.
				script.append(",").append(param02);
			}
			
			if (eventTarget!=null) {
				// The event target is always a quoted, URL-encoded string.
				script.append(",").append("\"").append(encodeUrl(eventTarget)).append("\"");
			}
			
			script.append(")").append(";");
			
			// The trailing __cueme_dummy call carries the current time in milliseconds, so two
			// identical calls still produce different URLs.
			script.append("__cueme_dummy(").append(new Date().getTime()).append(");");
			
		} catch (Exception e) {
			mLogger_.error("DocumentWebView : createScript() : method=%s, param01=%s, param02=%s, exception %s",cuemeJsMethodName,param01,param02,e.toString());
			mLogger_.error(e);
		}
		
    	return script.toString();
    }
    
    /**
     * Form encoding with spaces fixed afterwards, e.g. "a b&c" becomes "a%20b%26c"; a null stays
     * null and an encoder failure returns the input unchanged.
     */
    private String encodeUrl(String data) {
    	if (data !=null) {
    		try {
    			data = URLEncoder.encode(data, "UTF-8");
    			data = data.replace("+","%20");
    		} catch (Exception e) {
    			mLogger_.error("DocumentWebView : encodeUrl(): URLEncoder exception : %s",e.toString());
    			mLogger_.error(e);
    		}
    	}
    	return data;
    }
    
	/**
	 * Both a live view and a finished page load are required; dispose and setUrl each make this
	 * false.
	 */
	private boolean isReadyForScriptExecution() {
		return (mWebView_ != null && mPageLoaded_);
	}
	    
	/**
	 * A null result, from a missing or unreadable resource, is not cached, so the next call tries
	 * to read the file again.
	 */
	private synchronized String getCuemeJs() {
		if (mCuemeJsFile_ == null) {
			mCuemeJsFile_ = getFileData("androidmmi.js");
		}
		return mCuemeJsFile_;
	}
	
	private String getFileData(String fileName) {
		String data = null;
		InputStream is = null;
		
		try {
			is = getClass().getResourceAsStream("/" + fileName);
			data = FileUtils.readFileStringData(is,mLogger_);
		} catch (Exception e) {
			mLogger_.error("DocumentWebView : getFileData() : failed to read file=" + fileName	+ ". exception " + e.toString());
			mLogger_.error(e);
		} finally {
			FileUtils.closeQuitely(is, mLogger_);
		}
		
		return data;
	}
	
	/**
	 * Calls loadUrl on the current thread, so it is only used from onPageFinished, which already
	 * runs on the UI thread.
	 */
	private void injectScript(String script) {
        mLogger_.debug("DocumentWebView : injectScript() : injecting thinclient script...");
        String finalScript = "javascript:" + script;
        internal_executeScript_sync(finalScript);
        mLogger_.debug("DocumentWebView : injectScript() : injecting thinclient script...done");
    }
		
	private void internal_executeScript_sync(String script) {
		try {
			mWebView_.loadUrl(script);
		} catch (Exception e) {
			mLogger_.error("DocumentWebView : internal_executeScript_sync() : executing script failed : exception : %s ", e);
			mLogger_.error(e);
		}
	}
	
	/**
	 * Posts the load to the UI thread of the application's activity, so it can be called from the
	 * JavaScript interface thread; the script runs later, after this returns.
	 */
	private void internal_executeScript_async(final String script) {
		Application.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mWebView_.loadUrl(script);
				} catch (Exception e) {
					mLogger_.error("DocumentWebView : internal_executeScript() : executing script failed : exception : " + e.toString());
					mLogger_.error(e);
				}
			}
		});
	}
	
	/**
	 * Queues call_cueme_ready in the page once the thin-client script has reported itself loaded.
	 */
	private void cuemeReady() {
		mLogger_.debug("DocumentWebView : cuemeReady() : begin");
		try {
			String script = "javascript:call_cueme_ready()";
			mLogger_.debug("DocumentWebView : cuemeReady() : script : %s",script);
			internal_executeScript_async(script);
		} catch (Throwable e) {
			mLogger_.error("DocumentWebView : cuemeReady() : exception calling cuemeReady() : %s", new Exception(e));
		}
		mLogger_.debug("DocumentWebView : documentReady() : end");
	}
	
	/**
	 * A shape check, not a parse: JSONObject and JSONArray always pass, and other values pass when
	 * their text is wrapped in matching braces or brackets.
	 */
	private static boolean isJson(Object data) {
		
		boolean result = false;
		
		if (data!=null) {
			if (data instanceof JSONObject || data instanceof JSONArray) {
				result = true;
			} else {
				String sData;
				if (data instanceof String) {
					sData =  (String)data;
				} else {
					sData = data.toString();
				}
				// E.g. "[1,2]" and "{x}" pass, while "abc" and "{1,2]" fail and get quoted by
				// createScript.
				if ((sData.startsWith("{") && sData.endsWith("}")) || (sData.startsWith("[") && sData.endsWith("]"))) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Turns any argument into the text placed in a script: strings as is, byte arrays as Base64,
	 * other objects through toString.
	 */
	private static String getStringData(Object data) {
	
		String result = null;
		
		if (data == null) {
			result = null;
		} else if (data instanceof byte[]) {
			byte[] bytes = (byte[]) data;
            // NO_WRAP keeps the text on one line, e.g. the bytes 1, 2, 3 become "AQID".
            result = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} else if (data instanceof String) {
			result = (String)data;
		} else {
			result = data.toString();
		}
		
		return result;
	}
}
