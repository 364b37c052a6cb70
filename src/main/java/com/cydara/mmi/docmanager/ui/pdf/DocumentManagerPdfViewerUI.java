/*
 * Builds the screen for a displayed document: a gray toolbar with a centered title and a red X
 * close button sits above a frame where the document view lies under a centered spinner. The
 * delegate must be set first, because it supplies the logger that every other method uses and it
 * receives the close request. The document view must be set before startRender or it is not
 * embedded. handleUIEvent changes only the title and spinner that startRender created, and posts
 * each change to the UI thread.
 */
package com.cydara.mmi.docmanager.ui.pdf;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydara.mmi.docmanager.ui.IDocumentManagerUI;
import com.cydara.mmi.docmanager.ui.IDocumentManagerUIDelegate;
import com.cydara.mmi.gui.Application;
import com.cydara.mmi.log.Logger;

public class DocumentManagerPdfViewerUI implements IDocumentManagerUI{

    /**
     * Reference to the DocumentManager delegate
     */
    private IDocumentManagerUIDelegate mDocumentManagerDelegate_ = null;

    /**
     * Reference to the Document Webview
     */
    private View mDocumentWebview_ = null;


    /**
     * Reference to the Logger
     */
    private Logger mLogger_ = null;

    private RelativeLayout mLayout_ = null;

    /**
     * TextView for page title, gets updated each time a setTitle event is received
     */
    private TextView mPageTitle_ = null;

    /**
     * ProgressBar, hidden when an onPageFinished event is received
     */
    private ProgressBar mProgressBar_ = null;

    /**
     * Context object
     */
    private Context mContext_;

    @Override
    public void setDocumentManagerUIDelegate(final IDocumentManagerUIDelegate delegate) {
        // The logger is fetched here, and startRender and handleUIEvent both use it without a
        // check, so this must run before either of them; a null delegate throws on the next line.
        mDocumentManagerDelegate_ = delegate;
        mLogger_ = delegate.getLogger(IDocumentManagerUI.DOC_MANAGER_COMPONENT_LOGGER);
        mLogger_.debug("DocumentManagerGenericViewerUI : setDocumentManagerUIDelegate() : setting delegate done");

    }

    @Override
    public View startRender(final Context context) {
        mLogger_.debug("DocumentManagerGenericViewerUI : startRender() : begin");
        // Stays null only if the LinearLayout constructor throws; a later failure in the block
        // leaves a partly built layout, which is still returned.
        LinearLayout mainLayout = null;
        mContext_ = context;
        try {
            mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Create toolbar
            RelativeLayout toolBar = createToolbar(context);
            mainLayout.addView(toolBar);

            // A FrameLayout stacks its children in the order they are added, so the progress bar
            // added below is drawn over the centre of the document view.
            FrameLayout layoutWebView = new FrameLayout(context);
            layoutWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With no view set beforehand the frame holds only the spinner; a view set after this
            // call is never added to this layout.
            if (mDocumentWebview_ != null) {
                layoutWebView.addView(mDocumentWebview_);
            }

            // Wrap-content size with centre gravity keeps the spinner at its natural size in the
            // middle of the frame.
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parms.gravity = Gravity.CENTER;
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            // Kept so that a later onPageFinished event can hide it.
            mProgressBar_ = progressBar;
            layoutWebView.addView(mProgressBar_, parms);
            mainLayout.addView(layoutWebView);
        }
        catch (Exception e) {
            mLogger_.error("DocumentManagerGenericViewerUI : startRender() : exception " + e.toString());
            mLogger_.error(e);
        }
        mLogger_.debug("DocumentManagerGenericViewerUI : startRender() : end");

        return mainLayout;
    }

    @Override
    public void setDocumenetManagerWebview(final View documentWebview) {
        mDocumentWebview_ = documentWebview;
    }
    /**
     * Creates Toolbar for top of page
     *
     */
    private RelativeLayout createToolbar(final Context context) {
        RelativeLayout layoutTopBar = null;
        layoutTopBar = new RelativeLayout(context);
        layoutTopBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutTopBar.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));

        //Page title
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
        // The title fills the bar's width at a fixed height of 70 pixels, and each setTitle event
        // replaces its text.
        mPageTitle_ = new TextView(context);
        mPageTitle_.setText("Loading...");
        mPageTitle_.setTextColor(Color.parseColor("#000000"));
        mPageTitle_.setLayoutParams(lp);
        mPageTitle_.setGravity(Gravity.CENTER);

        final RelativeLayout.LayoutParams buttonAlign = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right alignment pins the button to the bar's right edge over the end of the full-width
        // title, since RelativeLayout draws later children on top of earlier ones.
        buttonAlign.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //Close button
        final Button closeButton = new Button(context);
        closeButton.setText("X");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        closeButton.setTextColor(Color.parseColor("red"));
        closeButton.setLayoutParams(buttonAlign);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Passes this instance so the delegate knows which UI to close.
                mDocumentManagerDelegate_.closeDocument(DocumentManagerPdfViewerUI.this);
            }
        });
        closeButton.setGravity(Gravity.RIGHT);

        layoutTopBar.addView(mPageTitle_);
        layoutTopBar.addView(closeButton);


        return layoutTopBar;
    }

    @Override
    public void handleUIEvent(final String target, final String data) {
        mLogger_.debug("DocumentManagerGenericViewerUI : handleUIEvent() : begin :  target=" + target + " data=" + data);
        /*
         * setTitle: updates the toolbar title
         */
        if ("setTitle".equals(target)) {
            // Android views may only be changed on the UI thread, so the new text is posted there;
            // mPageTitle_ exists only after startRender has run.
            Application.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPageTitle_.setText(data);
                }
            });
        }
        /*
         * onPageFinished: hides the progress bar
         */
        else if ("onPageFinished".equals(target)) {
            Application.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // GONE also frees the spinner's space in the frame; repeating the event
                    // changes nothing further.
                    mProgressBar_.setVisibility(View.GONE);
                }
            });
        }
        // Targets other than setTitle and onPageFinished, including null, leave the UI unchanged
        // and are only logged.
        mLogger_.debug("DocumentManagerGenericViewerUI : handleUIEvent() : end");
    }
}
