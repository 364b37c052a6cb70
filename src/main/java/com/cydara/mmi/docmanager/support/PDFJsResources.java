/*
 * Unpacks the pdf.js viewer bundle, which is kept as a zip on the classpath, into the app's files
 * directory, and supplies the fixed resource url of the viewer page. extract opens the zip and
 * passes it to unzipFile. unzipFile writes each entry under the destination directory, creates
 * missing parent directories and overwrites files that already exist. An entry that fails is
 * logged and skipped, while a failure reading the archive itself is rethrown.
 */
package com.cydara.mmi.docmanager.support;

import com.cydara.cueme.workbench.helper.IApplicationContext;
import com.cydara.mmi.gui.Application;
import com.cydara.mmi.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility class to provide the pdf.js pdf viewer resources.
 */
public class PDFJsResources
{
    /**
     * Computed when the class is initialised, so Application.getContext() must already work the
     * first time this class is used.
     */
    private static final String PDFJS_RESOURCE_DIR = Application.getContext().getFilesDir() + "/openstream/resources/pdfviewer/";
    private static final String PDFJS_VIEWER_HTML = "resource://pdfviewer/viewer.html";
    private static final String PDF_JS_RESOURCES = "/pdfviewer.zip";

    private Logger mLogger_ = null;
    private IApplicationContext mAppContext_ = null;

    public PDFJsResources( IApplicationContext appContext , Logger logger )
    {
        mAppContext_ = appContext;
        mLogger_ = logger;
    }

    public String getPdfJsViewerHtml()
    {
        return PDFJS_VIEWER_HTML;
    }

    public boolean extract()
        throws Exception
    {
        mLogger_.debug( "PDFJsResources : extract() : begin" );
        // The leading slash makes the name resolve from the classpath root, not from this class's
        // package.
        InputStream src = PDFJsResources.class.getResourceAsStream( PDF_JS_RESOURCES );
        if( src == null )
        {
            throw new Exception( "Unable to find " + PDF_JS_RESOURCES + " jar resources." );
        }
        File destination = new File( PDFJS_RESOURCE_DIR );
        // unzipFile returns true whenever it returns normally, so extract reports failure only by
        // throwing.
        boolean success = unzipFile( src , destination );
        mLogger_.debug( "PDFJsResources : extract() : end : " );
        return success;
    }

    private boolean unzipFile( InputStream zipSourceStream , File destination )
        throws Exception
    {
        mLogger_.debug( "PDFJsResources : unzipFile() : begin" );
        ZipInputStream zipIs = null;
        try
        {
            zipIs = new ZipInputStream( new BufferedInputStream( zipSourceStream ) );
            ZipEntry zEntry = null;
            while(( zEntry = zipIs.getNextEntry() ) != null )
            {
                try
                {
                    boolean dirExctracted = false;
                    FileOutputStream fos = null;
                    // Entry names are resolved against the destination, so an entry named
                    // web/viewer.js is written to .../pdfviewer/web/viewer.js.
                    File file = new File( destination , zEntry.getName() );
                    if( !file.exists()) 
                    {
                        if( zEntry.isDirectory() )
                        {
                            file.mkdirs();
                            dirExctracted = true;
                            mLogger_.debug( "PDFJsResources : unzipFile() : Extracting directory : " + file.getAbsolutePath() );
                        }
                        else
                        {
                            // Parent directories are created here because a zip need not list a
                            // directory entry before the files inside it.
                            if( !file.getParentFile().exists() ) 
                            {
                                file.getParentFile().mkdirs();
                            }
                        }
                    }

                    // An existing file entry still reaches this point, and FileOutputStream
                    // truncates it, so the archive's copy replaces the file on disk.
                    if( !dirExctracted && !zEntry.isDirectory() )
                    {
                        mLogger_.debug( "PDFJsResources : unzipFile() : Extracting file to : " + file.getAbsolutePath() );
                        try
                        {
                            fos = new FileOutputStream( file );
                            byte[] tmp = new byte[4096];
                            int size = 0;
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // the whole archive, so this loop copies exactly one entry.
                            while(( size = zipIs.read( tmp ) ) != -1 )
                            {
                                fos.write( tmp , 0 , size ); 
                            }
                            fos.flush();
                        }
                        finally
                        {
                            if( fos != null )
                            {
                                try{ fos.close(); }catch( Exception e ){}
                            }
                            fos = null;
                        }
                    }
                }
                catch( Exception e )
                {
                    // The failed entry is skipped, the loop moves on to the next entry, and the
                    // method still returns true.
                    mLogger_.error( "PDFJsResources : unzipFile() : extracting file : " + zEntry.getName() + " failed, exception " + e.toString() );
                    mLogger_.error( e );
                }
            }
        }
        catch( Exception e )
        {
            // Errors reading the archive itself, such as from getNextEntry, stop the extraction
            // and are rethrown to extract's caller.
            mLogger_.error( "PDFJsResources : unzipFile() : Exception : " + e.toString() );
            throw e;
        }
        finally
        {
            if( zipIs != null )
            {
                try{ zipIs.close(); }catch( Exception e ){ }
            }

            // The caller's source stream is closed here as well, so it cannot be used after this
            // call.
            if( zipSourceStream != null )
            {
                try{ zipSourceStream.close(); }catch( Exception e ){ }
            }
        }
        mLogger_.debug( "PDFJsResources : unzipFile() : end" );
        return true;
    }
}
