package com.cydara.mmi.docmanager.ui;

import android.content.Context;
import android.view.View;

/**
 *
 * Interface that is implemented to provide the UI (i.e. Android Views) that will be displayed by the document manager
 *
 *
 */
public interface IDocumentManagerUI {
    /**
     * Logger component name that the shown UIs pass to the delegate's getLogger when the delegate
     * is set. All of their log output goes under this one name.
     */
    public static final String DOC_MANAGER_COMPONENT_LOGGER = "com.cydara.mmi.docmanager";
    /**
     * Set the delegate object implemented by the DocumentManager that provides services to the UI.
     *
     *
     * @param delegate
     */
    public void setDocumentManagerUIDelegate(IDocumentManagerUIDelegate delegate);

    /**
     * Set the Android View that renders the documents.  Currently the document are expected to render in a WebView
     *
     * @param documentView
     */
    public void setDocumenetManagerWebview(View documentView);


    /**
     * Starts the UI rendering and returns the view that holds the UI and the Android View that renders the document content.
     *
     * @param context
     * @return the root view of the UI
     */
    public View startRender(final Context context);

    /**
     * Processes a UI event identified by its target, with its data.
     *
     * @param target
     * @param data
     */
    public void handleUIEvent(final String target, final String data);
}
