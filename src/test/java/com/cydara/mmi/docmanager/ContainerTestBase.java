/*
 * Base class for tests that act as the container around DocumentManagerComponent. Before each test
 * it builds a MainActivity, sets it as Application's context, creates the IM and inits the
 * component with an ApplicationContext; after each test it unInits the component. Subclasses send
 * events with send and observe what the component raises through await, which polls the IM's
 * record while pumping the main looper. awaitStartedActivity hands back the intent of an activity
 * the component started so the test can launch it itself. find searches a view tree depth first.
 */
package com.cydara.mmi.docmanager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydara.cueme.im.IM;
import com.cydara.cueme.im.IMEvent;
import com.cydara.cueme.workbench.helper.ApplicationContext;
import com.cydara.mmi.docmanager.support.DocumentStore;
import com.cydara.mmi.gui.Application;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the container: a main activity, the IM, and the component set up as the container does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ContainerTestBase {

    /**
     * Application name given both to the IM and to newStore, so records a test stores are the ones
     * the component lists.
     */
    protected static final String APP = "testApp";

    protected Activity mainActivity;
    protected ApplicationContext appContext;
    protected IM im;
    protected DocumentManagerComponent component;

    /**
     * The container's main activity. As on a device, its files folder stays the same for the
     * whole process, which PDFJsResources counts on (Robolectric gives each test a new one).
     */
    public static class MainActivity extends Activity {
        /**
         * Resolved once when the class loads and static, so every MainActivity in the process
         * returns the same absolute folder.
         */
        private static final File FILES = new File("target/test-files").getAbsoluteFile();

        @Override
        public File getFilesDir() {
            // Called on each access, so the folder exists even when a previous run left none.
            FILES.mkdirs();
            return FILES;
        }
    }

    @Before
    public void startContainer() throws Exception {
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application.setContext(mainActivity);
        appContext = new ApplicationContext(mainActivity);
        im = new IM(APP);
        component = new DocumentManagerComponent();
        component.setIMHandler(im);
        Hashtable<String, Object> initData = new Hashtable<String, Object>();
        initData.put("appContext", appContext);
        component.init(initData);
    }

    @After
    public void stopContainer() throws Exception {
        component.unInit();
    }

    protected DocumentStore newStore() {
        // Uses the same appContext as the component, so records added through this store are seen
        // by the component's events.
        return new DocumentStore(APP, appContext, appContext.getLogger("test"));
    }

    /** Hands the component an event, as the container does. */
    protected void send(String name, String target, Object data) {
        component.handleEvent(new IMEvent(name, target, data));
    }

    /** Waits for the first event named pName raised after the first pSkip events. */
    protected IMEvent await(String pName, int pSkip) throws Exception {
        // Gives up after 10 s and throws with every event raised so far.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs main-thread work the component posted before the record is checked.
            shadowOf(Looper.getMainLooper()).idle();
            List<IMEvent> events = im.getEvents();
            // pSkip counts events of any name. With events [documentList, documentList],
            // await("documentList", 1) ignores index 0 and returns index 1.
            for (int i = pSkip; i < events.size(); i++) {
                if (events.get(i).getTypeStr().equals(pName)) {
                    return events.get(i);
                }
            }
            // Blocks up to 20 ms for an event beyond those just seen, then loops to idle the
            // looper again.
            im.waitForEvents(events.size(), 20);
        }
        throw new AssertionError("no " + pName + " event; raised: " + im.getEvents());
    }

    protected IMEvent await(String pName) throws Exception {
        return await(pName, 0);
    }

    /** Waits for the activity that the component starts. */
    protected Intent awaitStartedActivity() throws Exception {
        Intent intent = null;
        // Polls up to 500 times with 20 ms sleeps, about 10 s, idling the looper first because the
        // start may be posted to the main thread.
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(mainActivity).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("no activity started", intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View pRoot, Class<T> pType) {
        // Pre-order search: the root counts first, then each child subtree in index order. The
        // first match wins, and null comes back when nothing matches.
        if (pType.isInstance(pRoot)) {
            return (T) pRoot;
        }
        if (pRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pRoot).getChildCount(); i++) {
                T found = find(((ViewGroup) pRoot).getChildAt(i), pType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
