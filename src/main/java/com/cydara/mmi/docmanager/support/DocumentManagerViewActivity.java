package com.cydara.mmi.docmanager.support;

import android.view.View;

import com.cydara.mmi.docmanager.DocumentManagerComponent;
import com.cydara.mmi.gui.CuemeActivity;
import com.cydara.mmi.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * DocumentManagerViewActivity
 * This class is responsible for opening a activity for document manager
 */
public class DocumentManagerViewActivity
    extends CuemeActivity
{
    /**
     * Both fields stay null until onCreate runs. onDestroy and finishActivity call mLogger_
     * without a null check.
     */
    private Logger mLogger_ = null;
    private DocumentManagerComponent mComponent_ = null;

    /**
     * Sets up the activity with the document manager's content view.
     *
     * @param params
     *            holds the "logger", the "component" and the "config" used to build the content view
     */
    protected void onCreate(HashMap<String, Object> params) {
        // params must hold "logger" and "component" of these types. A missing entry fails at the
        // first use below, and a wrong type fails at the cast.
        mLogger_ = (Logger) params.get("logger");
        mComponent_ = (DocumentManagerComponent) params.get("component");

        mLogger_.debug("DocumentManagerViewActivity : onCreate() : begin");

        JSONObject config = (JSONObject) params.get("config");

        mLogger_.debug("DocumentManagerViewActivity : onCreate() : setting content view...config=" + config);

        View box = mComponent_.getContentView(this, config);
        setContentView(box);
        saveContainerView(box);

        mLogger_.debug("DocumentManagerViewActivity : onCreate() : setting content view...done");

        mLogger_.debug("DocumentManagerViewActivity : onCreate() : end");
    }

    /**
     * Perform any final cleanup actions before exiting the activity instance; closes the open document.
     */
    @Override
    protected void onDestroy() {
        mLogger_.debug("DocumentManagerViewActivity : onDestroy() : begin");

        if (mComponent_ != null) {
            // The document is closed before the base class tears down the activity.
            mComponent_.closeDocument();
        }

        super.onDestroy();

        mLogger_.debug("DocumentManagerViewActivity : onDestroy() : end");
    }

    public void finishActivity() {
        mLogger_.debug("BrowserActivity : finishActivity() : begin");
        super.finish();

        mLogger_.debug("BrowserActivity : finishActivity() : end");
    }
}
