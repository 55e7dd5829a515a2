package com.galvolin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.widget.EditText;

import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.SwitchUserEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.Handle;
import com.galvolin.stub.StandInServer;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.ServerConfig;
import com.galvolin.utils.TR;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Hosts the SDK as Android and a game would: the stand-in server on the configured ports, the lifecycle provider
 * the manifest declares, a game activity, and a main looper that runs until the background requests answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StandInServer server;
    protected Activity game;
    /** Every UserLoginEvent and SwitchUserEvent the game's handlers received, in order. */
    protected final List<Object> loginEvents = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        server = StandInServer.start(18080, 18081);
        // The lifecycle library hooks the application once per JVM; each test has a new application.
        Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        ReflectionHelpers.setField(process, "mRegistry", new LifecycleRegistry(process));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // A new process starts with the server's switches off.
        ServerConfig.setPrivacyClose(false);
        ServerConfig.setHeartbeatClose(false);
        GalvolinApplication.getDeviceOpenStatue = false;
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected void waitUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Runs the main looper for the given time. */
    protected void idle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The game's init from a plain activity; returns the status its callback received. */
    protected int initPlatform() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] status = {Integer.MIN_VALUE};
        GalvolinPlatform.init(game, code -> status[0] = code);
        waitUntil(() -> status[0] != Integer.MIN_VALUE);
        return status[0];
    }

    /** A page's image or script request, not the page itself (only isForMainFrame answers). */
    protected static WebResourceRequest subresource() {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
    }

    /** Starts the activity that was asked for last, as Android would, and checks its class. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Game handler that records the login events in loginEvents. */
    protected UserLoginHandler loginRecorder() {
        return new Recorder();
    }

    /** Opens the SDK's login screen through requestLogin. */
    protected OriginalLoginActivity openLogin() {
        GalvolinPlatform.requestLogin(game, loginRecorder());
        return startNext(OriginalLoginActivity.class);
    }

    /** Logs in with a password on the login screen and waits for the game's login event. */
    protected UserLoginEvent login(OriginalLoginActivity screen, String account, String password) {
        int before = loginEvents.size();
        ((EditText) screen.findViewById(TR.id.gg_et_username)).setText(account);
        ((EditText) screen.findViewById(TR.id.gg_et_password)).setText(password);
        screen.findViewById(TR.id.gg_btn_login).performClick();
        waitUntil(() -> loginEvents.size() > before);
        return (UserLoginEvent) loginEvents.get(before);
    }

    /** Registers an account on the server, inits the platform and logs it in through the login screen. */
    protected UserLoginEvent initAndLogin(String username, String password) {
        server.addAccount(username, "", password);
        assertEquals(GalvolinPlatform.PlatformInitCompleteCallback.SUCCESS, initPlatform());
        return login(openLogin(), username, password);
    }

    private class Recorder implements UserLoginHandler, EventHandler {
        @Override
        public void onUserLogin(UserLoginEvent event) {
            loginEvents.add(event);
        }

        @Handle(SwitchUserEvent.class)
        private void onSwitch(SwitchUserEvent event) {
            loginEvents.add(event);
        }
    }
}
