/*
 * Starts the server via StandInServer and then runs the app under Robolectric for about twenty
 * seconds. It launches SplashActivity through its launcher intent and keeps polling the main
 * looper. In each pass it pops and destroys finishing activities, turns every activity or service
 * intent the application recorded into a real created instance, and prints each new dialog. The
 * list `stack` is the back stack that the loop, launch and top share. The server is stopped
 * however the loop ends.
 */
package com.galvolin.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;

import com.galvolin.stub.StandInServer;
import com.galvolin.ui.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays Android for the SDK and nothing else. Robolectric has created the application; this starts the
 * stand-in server, the providers the manifest declares and ui.SplashActivity, keeps the main looper going and starts
 * each activity or service that is asked for, as Android would. Run: mvn -B -q test -Dtest=AndroidHost
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidHost {

    /**
     * Activity controllers in launch order; the last one is the top activity, and top() reads it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Service controllers by class name, so a service is created once and each later start reuses
     * it.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented before each startCommand, so the first start id passed is 1.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the service and hands over its binder
        StandInServer server = StandInServer.start(18080, 18081);
        try {
            // The lifecycle initializer provider is set up before any activity, ahead of
            // SplashActivity.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                    .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            Dialog shown = null;
            // Each pass advances the looper by 100 ms and then checks for new work, until twenty
            // seconds of wall time have passed.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives other threads, such as the server's, time to run between
                // passes.
                Thread.sleep(20);
                // Several activities can finish in one pass, so pop until the top is alive,
                // resuming the one that becomes top each time.
                while (!stack.isEmpty() && top().isFinishing()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                    if (!stack.isEmpty()) stack.get(stack.size() - 1).resume();
                }
                // Drains every recorded startActivity; launch either handles it or ignores it.
                for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) launch(intent);
                for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                    System.out.println("[android] start service " + intent.getComponent());
                    String name = intent.getComponent().getClassName();
                    if (!services.containsKey(name)) {
                        services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                    }
                    // Delivers the newest intent and a rising start id to the existing instance,
                    // as a repeated startService does.
                    services.get(name).withIntent(intent).startCommand(0, ++startId);
                }
                // Prints only when the latest dialog object changes to a non-null one, so each
                // dialog is printed once.
                if (ShadowDialog.getLatestDialog() != shown && (shown = ShadowDialog.getLatestDialog()) != null) {
                    System.out.println("[android] dialog shown: " + (shown instanceof AlertDialog
                            ? shadowOf((AlertDialog) shown).getTitle() + " / " + shadowOf((AlertDialog) shown).getMessage() : shown));
                }
            }
        } finally {
            // Runs even if launch or the loop throws.
            server.stop();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent) throws Exception {
        // A permission request is not an activity to start: it is answered at once for the current
        // top activity.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // the permission dialog, where the user allows what the activity asks for
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            System.out.println("[android] permissions granted: " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every requested permission reads as granted.
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            return;
        }
        System.out.println("[android] start activity " + intent);
        // Intents with no component, or one in another package, are printed but otherwise ignored.
        if (intent.getComponent() == null || !RuntimeEnvironment.getApplication().getPackageName().equals(intent.getComponent().getPackageName())) return;
        // A finishing top was already handled by the loop, so only a live top is paused.
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause();
        // setup creates, starts and resumes the activity, and it becomes the new top.
        stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
    }
}
