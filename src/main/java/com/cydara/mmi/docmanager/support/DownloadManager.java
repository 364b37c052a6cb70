/*
 * Downloads documents one at a time from a message queue, saves each one in the app's files
 * directory, records it in the DocumentStore and reports the result as component events. download
 * adds a Download item to the queue. The MessageQueue is built with this manager as its processor
 * and passes each item to processMessage. processMessage checks the cancel state, then fetches the
 * url through HttpAgent or a UrlAgent handler, adding any custom headers, and on a 2xx status
 * hands the stream to saveDocument. cancelDownload and cancellAll set cancel state that
 * processMessage reads before each fetch. Cancellations, non-2xx statuses and exceptions all raise
 * downloadFailed with the url.
 */
package com.cydara.mmi.docmanager.support;

import com.cydara.cueme.queue.MessageProcessor;
import com.cydara.cueme.queue.MessageQueue;
import com.cydara.cueme.workbench.helper.IApplicationContext;
import com.cydara.mmi.docmanager.DocumentManagerComponent;
import com.cydara.mmi.gui.Application;
import com.cydara.mmi.log.Logger;
import com.cydara.mmi.util.FileUtils;
import com.cydara.mmi.util.HttpAgent;
import com.cydara.mmi.util.IURLHandler;
import com.cydara.mmi.util.StringUtil;
import com.cydara.mmi.util.UrlAgent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager implements MessageProcessor
{
    private DocumentManagerComponent mComponent_ = null;
    private Logger mLogger_ = null;

    private MessageQueue mQueue_;
    /**
     * Used as a set of cancelled urls, each mapped to itself, and Hashtable's methods are
     * synchronized. Only download removes an entry; processMessage leaves it in place, so the url
     * stays cancelled until it is requested again.
     */
    private Hashtable< String , String > mCanceledUrls_ = new Hashtable< String , String >();
    /**
     * Set by cancellAll and cleared by the next download call, so a single new request lets every
     * later item run.
     */
    private boolean cancelAll_ = false;
    private IApplicationContext mAppContext_ = null;
    private DocumentStore mDocumentStore_ = null;
    private String mAppName_ = null;

    /**
     * The queue starts running in the constructor, so download can be called as soon as the
     * manager exists.
     */
    public DownloadManager( String appName , DocumentManagerComponent component , DocumentStore documentStore , IApplicationContext appContext , Logger logger )
    {
        mComponent_ = component;
        mLogger_ = logger;
        mDocumentStore_ = documentStore;
        mAppName_ = appName;
        mQueue_ = new MessageQueue( this );
        mAppContext_ = appContext;
        mQueue_.startRunning();
    }

    /**
     * Requesting a url again lifts any earlier cancel of it, and this also lets a copy of the same
     * url that is still waiting in the queue go ahead.
     */
    public void download( String url , JSONObject config )
    {
        if( mCanceledUrls_.containsKey( url ) )
        {
            mCanceledUrls_.remove( url );
        }
        cancelAll_ = false;
        this.mQueue_.addMessageToQueue( new Download( url , config ) );
    }
    
    /**
     * Only marks the url. A matching item is skipped and reported when processMessage reaches it,
     * and an item whose fetch has already begun runs to the end.
     */
    public void cancelDownload( String url )
    {
        mCanceledUrls_.put( url , url );
    }
    
    public void cancellAll()
    {
        // The flag is checked in processMessage, so an item that has already left the queue is
        // still reported as cancelled. Each item still queued is reported here.
        cancelAll_ = true;
        for( Object queued : mQueue_.clearQueue() )
        {
            mComponent_.raiseEvent( "downloadFailed" , ( ( Download ) queued ).getTarget() , "All downloads were cancelled." );
        }
    }

    /**
     * Queue item that pairs the url with its config object; processMessage reads both through the
     * getters.
     */
    class Download
    {
        String url;
        JSONObject config;

        public Download( String target , JSONObject metaData )
        {
            url = target;
            config = metaData;
        }

        public String getTarget()
        {
            return url;
        }

        public void setTarget( String target )
        {
            url = target;
        }

        public JSONObject getConfig()
        {
            return config;
        }

        public void setConfig( JSONObject config )
        {
            this.config = config;
        }
    }

    /**
     * Always returns 0 whatever the outcome; callers learn results only through raised events. The
     * cancel-all flag is checked before the per-url set, so a url that is in both gets the
     * all-downloads message.
     */
    public int processMessage( Object downloadItem )
    {
        Download download = ( Download ) downloadItem;

        String downloadUrl = download.getTarget();
        JSONObject config = download.getConfig();

        if( cancelAll_ )
        {
            mLogger_.debug( "DownloadManager :  processMessage() :  all downloads were canceled : canceling downloading : " + downloadUrl );
            mComponent_.raiseEvent( "downloadFailed" , downloadUrl , "All downloads were cancelled." );
        }
        else if( mCanceledUrls_.containsKey( downloadUrl ))
        {
            mLogger_.debug( "DownloadManager :  processMessage() :  Canceling downloading : " + downloadUrl );
            mComponent_.raiseEvent( "downloadFailed" , downloadUrl , "Download was cancelled." );
        }
        else
        {
            try
            {
                // Only the fetch path trims. Cancel events use the url exactly as queued, while
                // saveDocument stores and reports the trimmed form.
                downloadUrl = downloadUrl.trim();

                IURLHandler urlHandler;
                if( downloadUrl.toUpperCase().startsWith( "HTTP" ) || downloadUrl.toUpperCase().startsWith( "HTTPS" ) )
                {
                    urlHandler = new HttpAgent( null, downloadUrl , 1, true , mLogger_ );
                }
                else
                {
                    urlHandler = UrlAgent.getUrlHandler( downloadUrl , 1 , mAppContext_ , mLogger_);
                }
                urlHandler.setProcessOutput( false );
                // A null config throws here, and the catch below turns that into a downloadFailed
                // event. This appMetadata also becomes the stored document's metadata.
                JSONObject appMetaData = config.optJSONObject( "appMetadata" );
                if(( urlHandler instanceof HttpAgent ) && ( appMetaData != null ) )
                {
                    // Each element is an object whose name/value pairs all become request headers.
                    // For example, [{"X-A":"1","X-B":"2"}] adds two headers. Elements that are not
                    // objects, or are empty, are skipped.
                    JSONArray customHttpRequestHeaders = appMetaData.optJSONArray( "httpheaders" );
                    if(( customHttpRequestHeaders != null ) && ( customHttpRequestHeaders.length() > 0 ))
                    {
                        mLogger_.debug( "DownloadManager :  processMessage() : adding custom http request headers : " + customHttpRequestHeaders.length() );
                        for( int j = 0; j < customHttpRequestHeaders.length(); j++ )
                        {
                            JSONObject header = customHttpRequestHeaders.optJSONObject( j );
                            // For an empty header object org.json returns null from names().
                            if( header != null && header.length() > 0 )
                            {
                                JSONArray keys = header.names();
                                for( int i = 0; i < keys.length(); i++ )
                                {
                                    String name = keys.optString( i );
                                    String value = header.optString( name );
                                    mLogger_.debug( "DownloadManager :  processMessage() : adding header : %s = %s" , name , value );
                                    ( ( HttpAgent ) urlHandler ).addHeader( name , value );
                                }
                            }
                        }
                    }
                }
                urlHandler.execute();

                int respCode = urlHandler.getStatus();
                mLogger_.debug( "DownloadManager :  processMessage() : http response code = %d" , respCode );    

                String fileName = null;
                // Integer division keeps only the status class: 204 gives 2 and is saved, while
                // 304 gives 3 and is reported as a failure.
                if( ( respCode / 100 ) == 2 )
                {
                    // read the response and hand it over to saveDocument
                    InputStream is = urlHandler.getResponseStream();
                    int contentLength = urlHandler.getContentLength();
                    String contentType = urlHandler.getContentType();
                    if(( urlHandler instanceof HttpAgent ) )
                    {
                        Map< String , String > responseHeaders = ( ( HttpAgent ) urlHandler ).getResponseHeaders();
                        // The header is looked up by this spelling only. If nothing is found,
                        // fileName stays null and saveDocument names the file from the url.
                        String cdHeader = responseHeaders.get( "Content-Disposition" );
                        if( StringUtil.isNotBlank( cdHeader ))
                        {
                            mLogger_.debug( "DownloadManager :  processMessage() : Reading response header 'Content-Disposition' value : %s" , cdHeader );    
                            // matches() needs the whole header to fit. Group 2 is the text after
                            // "; filename=", without surrounding quotes, up to any further
                            // parameter. For example, attachment; filename="report.pdf"; size=9
                            // gives report.pdf. A "filename*=" form does not match, because the
                            // "*" is not whitespace.
                            Pattern pattern = Pattern.compile( "(.*?); filename\\s*=\"?'?([^\";]*?)\"?'?(;.*)?" , Pattern.CASE_INSENSITIVE );
                            Matcher matcher = pattern.matcher( cdHeader );
                            if( matcher.matches() )
                            {
                                fileName = matcher.group( 2 );                    
                            }
                        }
                    } 
                    mLogger_.debug( "DownloadManager :  processMessage() : downloaded file=%s   contentType=%s  contentLength=%s" , fileName , contentType , contentLength );
                    this.saveDocument( downloadUrl , appMetaData , is , fileName , contentType , contentLength );
                }
                else
                {
                    mLogger_.error( "DownloadManager :  processMessage() : Failed to download document : %s :  http.status=%s" , downloadUrl , respCode );
                    mComponent_.raiseEvent( "downloadFailed" , downloadUrl , "Failed to download document, http response code = "+respCode );
                }
            }
            catch( Exception e )
            {
                // Any exception from the fetch, the header parsing or saveDocument ends here, so
                // the item is reported as failed and processMessage still returns normally.
                mLogger_.error( "DownloadManager :  processMessage() : Failed to download document : %s :  exception %s" , downloadUrl , e );
                mLogger_.error( e );
                mComponent_.raiseEvent( "downloadFailed" , downloadUrl , "Failed to download document, exception = " + e.getMessage() );
            }
        }
        return 0;
    }
    
    /**
     * Writes the stream to a file, adds or updates the record, and raises the download-complete
     * event with the stored details; the event is raised even when the store returns false.
     * Exceptions go up to processMessage.
     */
    private boolean saveDocument( String downloadUrl , JSONObject metaData , InputStream is , String fileName , String contentType , int contentLength ) throws Exception
    {
        mLogger_.debug( "DownloadManager :  saveDocument() : begin" );
        mLogger_.debug( "DownloadManager :  saveDocument() : downloaded file=%s   contentType=%s  contentLength=%s" , fileName , contentType , contentLength );
        if( metaData == null )
        {
            metaData = new JSONObject();
        }
        // Without a Content-Disposition name, the file is named by the url's last path segment.
        if( StringUtil.isBlankOrNull( fileName ) )
        {
            String path = downloadUrl.split( "\\?" )[0];
            fileName = path.substring( path.lastIndexOf( '/' ) + 1 );
        }
        // Downloads with the same name share one path in the files directory, so a later one
        // overwrites the earlier file.
        File file = new File( Application.getContext().getFilesDir() , fileName );
        try
        {
            Files.copy( is , file.toPath() , StandardCopyOption.REPLACE_EXISTING );
        }
        finally
        {
            // The stream is closed even when the copy fails.
            FileUtils.closeQuitely( is , mLogger_ );
        }

        // The record is keyed as the component looks it up: appMetadata.docId, else the url.
        String documentId = metaData.optString( DocumentStore.DOCUMENT_PROPERTY_ID , downloadUrl );
        JSONObject document = new JSONObject();
        document.put( DocumentStore.DOCUMENT_PROPERTY_ID , documentId );
        document.put( DocumentStore.DOCUMENT_PROPERTY_NAME , fileName );
        // The location field holds the directory; the full path goes in the original-file-location
        // field below.
        document.put( DocumentStore.DOCUMENT_PROPERTY_LOCATION , file.getParent() );
        document.put( DocumentStore.DOCUMENT_PROPERTY_SIZE , String.valueOf( file.length() ) );
        document.put( DocumentStore.DOCUMENT_APPLICATION , mAppName_ );
        // Stored as a JSON string, which is the text of an empty object when no appMetadata was
        // given.
        document.put( DocumentStore.DOCUMENT_APP_META_DATA , metaData.toString() );
        document.put( DocumentStore.DOCUMENT_MIME_TYPE , contentType );
        document.put( DocumentStore.DOCUMENT_ORG_FILE_LOCATION , file.getAbsolutePath() );
        document.put( DocumentStore.DOCUMENT_PROPERTY_TIMESTAMP , String.valueOf( System.currentTimeMillis() ) );
        // A forced download of a stored id updates its record instead of adding a second one.
        boolean saved = mDocumentStore_.isDocumentExist( documentId ) ? mDocumentStore_.updateDocument( document ) : mDocumentStore_.addDocument( document );
        mLogger_.debug( "DownloadManager :  saveDocument() : saved=%s file=%s" , saved , file.getAbsolutePath() );
        // The details are read back from the store, so the event carries the record as it was
        // stored.
        mComponent_.raiseEvent( DocumentManagerComponent.S_EventDownloadComplete , downloadUrl , mDocumentStore_.getDocumentDetails( documentId ) );
        mLogger_.debug( "DownloadManager :  saveDocument() : end" );
        return saved;
    }
}
