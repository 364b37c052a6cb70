package com.cydara.mmi.docmanager.ui;

import com.cydara.mmi.log.Logger;

/**
 * These are the services the document manager gives its UI. The shown UIs fetch their logger here
 * when the delegate is set. Their close button calls closeDocument, passing the UI itself.
 */
public interface IDocumentManagerUIDelegate {

    /**
     * This method is called by the UI when the user or the document raises a
     * UI Event.
     *
     * UI Events with a target and a data
     *
     * @param target
     * @param data
     */
    public void raiseUIEvent(final String target, final String data);

    /**
     * Called by the UI to close the displayed document.
     *
     * @param documentManagerUI
     */
    public void closeDocument(final IDocumentManagerUI documentManagerUI);

    /**
     * Returns the logger for the given component.
     */
    public Logger getLogger(final String componentLogger);

    /**
     * Registers the UI with the document manager.
     *
     * @param documentManagerUI
     */
    public void registerDocumentManagerUI(final IDocumentManagerUI documentManagerUI);
}
