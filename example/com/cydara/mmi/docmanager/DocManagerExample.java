/*
 * Plays the container around the document manager under Robolectric and feeds it events from a
 * text file, one event per line. run builds a main activity, an IM and the component, hands each
 * line to handleEvent, then calls settle. settle pumps the main looper and polls three things each
 * round: launchStarted, destroyFinished and the IM's event count. Activities the component starts
 * are built from their intents and kept in viewers until they finish, and are then torn down. A
 * round of settling ends after half a second with nothing new, or ten seconds after it began.
 */
package com.cydara.mmi.docmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cydara.cueme.im.IM;
import com.cydara.cueme.im.IMEvent;
import com.cydara.cueme.workbench.helper.ApplicationContext;
import com.cydara.mmi.docmanager.support.DocumentManagerViewActivity;
import com.cydara.mmi.gui.Application;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The container's part, on Robolectric: sets up the container stand-in on a main activity, loads
 * the component, hands it each event of the file named by -Devents (one a line: name, target,
 * data), launches the activities it starts, and prints every event it raises.
 *
 * mvn -q test -Dtest=DocManagerExample -Devents=example/events.txt
 */
@RunWith(RobolectricTestRunner.class)
public class DocManagerExample {

    private Activity mainActivity;
    private IM im;
    /**
     * Viewer activities built from started intents and not yet destroyed; destroyFinished removes
     * each one once it is finishing.
     */
    private final List<ActivityController<DocumentManagerViewActivity>> viewers = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // The component reaches Android through Application's static context and through the
        // appContext entry, so both point at this activity before init runs.
        mainActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Application.setContext(mainActivity);
        im = new IM("exampleApp");
        DocumentManagerComponent component = new DocumentManagerComponent();
        component.setIMHandler(im);
        Hashtable<String, Object> initData = new Hashtable<>();
        initData.put("appContext", new ApplicationContext(mainActivity));
        component.init(initData);

        // The file path comes from the events system property, falling back to example/events.txt;
        // blank lines and lines starting with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("events", "example/events.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(",", 3);
            // A missing or blank target becomes null. For "getDocumentList, ," the target is null
            // and the data is the empty string, because fields[2] exists and trims to "".
            String target = fields.length > 1 && !fields[1].isBlank() ? fields[1].trim() : null;
            String data = fields.length > 2 ? fields[2].trim() : null;
            System.out.println("> " + fields[0].trim() + " target=" + target + " data=" + data);
            component.handleEvent(new IMEvent(fields[0].trim(), target, data));
            settle();
        }
        // Runs only after every line has been handled and settled.
        component.unInit();
    }

    /** Runs the main thread, starts and ends activities as Android would, until nothing happens for a while. */
    private void settle() throws Exception {
        // quietSince resets whenever a round sees activity; end caps the whole wait at 10 s from
        // entry, even if activity never stops.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < end) {
            // The count is taken before idling, so waitForEvents below reports events raised
            // during this round, including ones from other threads within its 20 ms.
            int raised = im.getEvents().size();
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | runs all three calls each round; with || a started activity
            // would skip the finish check and the event wait.
            if (launchStarted() | destroyFinished() | im.waitForEvents(raised, 20)) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private boolean launchStarted() {
        // Robolectric records startActivity calls instead of launching them; each call here pops
        // one intent, so at most one activity is launched per round.
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        // setup takes the activity through create, start and resume, as a launch would.
        ActivityController<DocumentManagerViewActivity> viewer = Robolectric.buildActivity(DocumentManagerViewActivity.class, intent).setup();
        viewers.add(viewer);
        // Lets work posted during setup run, such as the WebView load, before the loaded URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = ContainerTestBase.find(viewer.get().getWindow().getDecorView(), WebView.class);
        System.out.println("  [container] started " + intent.getComponent().getShortClassName()
                + "; its WebView loads " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
        return true;
    }

    private boolean destroyFinished() {
        boolean destroyed = false;
        // Iterates over a copy because viewers is changed inside the loop.
        for (ActivityController<DocumentManagerViewActivity> viewer : new ArrayList<>(viewers)) {
            if (viewer.get().isFinishing()) {
                System.out.println("  [container] destroying the finished " + viewer.get().getClass().getSimpleName());
                // Finishing alone leaves the activity alive under Robolectric; this takes it
                // through the rest of its lifecycle, as Android would.
                viewer.pause().stop().destroy();
                viewers.remove(viewer);
                destroyed = true;
            }
        }
        return destroyed;
    }
}
