/*
 * Drives the native login screens under Robolectric. Each test seeds accounts on the test server,
 * initialises the platform, requests a login and steps through OriginalLoginActivity and its
 * follow-up screens by setting fields and clicking views. Results are read from loginEvents, which
 * collects events in the order they fire, so index checks pin down that order. The floating badge
 * is checked only after idling the main looper, because it appears and hides asynchronously.
 */
package com.galvolin.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.UserSession;
import com.galvolin.event.Handle;
import com.galvolin.event.SwitchUserEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.service.FloatingBadgeWindow;
import com.galvolin.ui.origin.LoginStage;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.ui.origin.SecondaryValidationActivity;
import com.galvolin.utils.TR;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    @Test
    public void passwordLoginWithBallPlacement() {
        String id = server.addAccount("alice", "", "secret1");
        initPlatform();
        // Hiding it first keeps the later isShowing wait from passing on a ball that was already
        // up.
        FloatingBadgeWindow.getInstance().hide(); // a ball an earlier test left showing
        // false and 250 are passed with the recorder; the layout check at the end ties 250 to the
        // ball's y position.
        GalvolinPlatform.requestLogin(game, false, 250, loginRecorder());
        OriginalLoginActivity screen = startNext(OriginalLoginActivity.class);
        UserLoginEvent event = login(screen, "alice", "secret1");
        assertEquals(0, event.getCode());
        assertEquals(id, event.getUser().getUserId());
        // Index 0 holds the login result and index 1 the switch event; a first login has no
        // previous user, so getOldUser is null.
        SwitchUserEvent sw = (SwitchUserEvent) loginEvents.get(1);
        assertNull(sw.getOldUser());
        assertEquals(event.getUser(), sw.getNewUser());
        assertTrue(screen.isFinishing());
        UserSession session = GalvolinController.getInstance().getUserSession();
        assertTrue(session.getHistoryUserNames().contains("alice"));
        // Reloading from storage and comparing tokens shows that the login wrote the session's
        // cached user.
        session.loadCachedUser();
        assertEquals(event.getUser().getToken(), session.getCachedUser().getToken());
        // the second form places the ball on the right at y 250
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> FloatingBadgeWindow.getInstance().isShowing());
        assertEquals(250, ((WindowManager.LayoutParams) FloatingBadgeWindow.getInstance().getContentView()
                .getRootView().getLayoutParams()).y);
    }

    @Test
    public void wrongPasswordAndBackKey() {
        server.addAccount("bob", "", "secret1");
        initPlatform();
        OriginalLoginActivity screen = openLogin();
        ((EditText) screen.findViewById(TR.id.gg_et_username)).setText("bob");
        ((EditText) screen.findViewById(TR.id.gg_et_password)).setText("nope");
        screen.findViewById(TR.id.gg_btn_login).performClick();
        // A wrong password only raises a toast: no event reaches the game, and the screen stays
        // open.
        waitUntil(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        idle(200);
        assertTrue(loginEvents.isEmpty());
        assertFalse(screen.isFinishing());
        // back goes one stage back; from the first stage it closes, and the game hears a failed login
        screen.findViewById(TR.id.gg_title_verify_login).performClick();
        idle(50);
        screen.onBackPressed();
        idle(50);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(TR.id.gg_stage_container) instanceof LoginStage);
        assertTrue(loginEvents.isEmpty());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNotEquals(0, ((UserLoginEvent) loginEvents.get(0)).getCode());
    }

    @Test
    public void captchaKeepsUserSessionOrder() {
        String first = server.addAccount("carol", "", "pw1");
        String second = server.addAccount("dave", "", "pw2");
        server.requireCaptcha(first, true);
        server.requireCaptcha(second, true);
        initPlatform();
        // Logout events go into the same list, so their position among the login and switch events
        // can be checked.
        GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(UserLogoutEvent.class)
            private void out(UserLogoutEvent e) {
                loginEvents.add(e);
            }
        });
        UserLoginHandler recorder = loginRecorder();
        // The captcha is keyed by the device udid, so the udid is read once and used for both
        // accounts.
        String udid = GalvolinController.getInstance().getSystemInfo().udid;
        for (String[] account : new String[][] {{"carol", "pw1"}, {"dave", "pw2"}}) {
            GalvolinPlatform.requestLogin(game, recorder);
            OriginalLoginActivity screen = startNext(OriginalLoginActivity.class);
            ((EditText) screen.findViewById(TR.id.gg_et_username)).setText(account[0]);
            ((EditText) screen.findViewById(TR.id.gg_et_password)).setText(account[1]);
            screen.findViewById(TR.id.gg_btn_login).performClick();
            // With a captcha required, the login screen finishes and SecondaryValidationActivity
            // is the next activity started.
            waitUntil(screen::isFinishing);
            SecondaryValidationActivity check = startNext(SecondaryValidationActivity.class);
            // a failed image leaves the captcha page up
            WebView page = check.findViewById(TR.id.gg_wb_secondary_validation);
            shadowOf(page).getWebViewClient().onReceivedError(page, subresource(), null);
            assertNull(shadowOf(page).getLastLoadedUrl());
            int before = loginEvents.size();
            // Picks a captcha that is sure to differ from the real one: 0000, or 1111 when 0000 is
            // the answer.
            check.captcha("0000".equals(server.captchaFor(udid)) ? "1111" : "0000");
            waitUntil(() -> "wrong captcha".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(before, loginEvents.size());
            check.captcha(server.captchaFor(udid));
            waitUntil(check::isFinishing);
        }
        // Five events are expected: carol's login, the switch from nobody, carol's logout, dave's
        // login, and the switch from carol to dave.
        assertEquals(5, loginEvents.size());
        UserLoginEvent a = (UserLoginEvent) loginEvents.get(0);
        assertEquals(first, a.getUser().getUserId());
        assertNull(((SwitchUserEvent) loginEvents.get(1)).getOldUser());
        assertEquals(first, ((UserLogoutEvent) loginEvents.get(2)).getUser().getUserId());
        UserLoginEvent b = (UserLoginEvent) loginEvents.get(3);
        assertEquals(second, b.getUser().getUserId());
        SwitchUserEvent sw = (SwitchUserEvent) loginEvents.get(4);
        assertEquals(first, sw.getOldUser().getUserId());
        assertEquals(second, sw.getNewUser().getUserId());
        // the next login screen offers both user names in its account field
        ListAdapter names = ((AutoCompleteTextView) openLogin().findViewById(TR.id.gg_et_username)).getAdapter();
        assertEquals(2, names.getCount());
        assertEquals(Set.of("carol", "dave"), Set.of(names.getItem(0), names.getItem(1)));
    }

    @Test
    public void logout() {
        UserLoginEvent login = initAndLogin("erin", "pw");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> FloatingBadgeWindow.getInstance().isShowing());
        // the login's badge answer is handled before the user leaves
        waitUntil(() -> !server.received("/api/usercenter/badge").isEmpty());
        idle(300);
        UserLogoutEvent[] out = {null};
        GalvolinPlatform.requestLogout(e -> out[0] = e);
        waitUntil(() -> out[0] != null);
        assertEquals(0, out[0].getCode());
        assertEquals(login.getUser(), out[0].getUser());
        // The logout request carries the token that the login issued.
        assertEquals(login.getUser().getToken(), server.lastParams("/api/usercenter/logout").get("login_token"));
        idle(100);
        assertFalse(FloatingBadgeWindow.getInstance().isShowing());
        // the game's pause and resume keep it hidden for nobody; the next login shows it again
        GalvolinPlatform.onActivityPause();
        GalvolinPlatform.onActivityResume();
        idle(100);
        assertFalse(FloatingBadgeWindow.getInstance().isShowing());
        login(openLogin(), "erin", "pw");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> FloatingBadgeWindow.getInstance().isShowing());
        // a logout before the login's badge answer arrives
        int asked = server.received("/api/usercenter/badge").size();
        login(openLogin(), "erin", "pw");
        GalvolinPlatform.requestLogout(e -> {});
        waitUntil(() -> server.received("/api/usercenter/badge").size() > asked);
        idle(300);
    }
}
