/*
 * Drives the real-name identity flow. GalvolinPlatform.Identity is called with a listener that
 * appends to events, the identity screen is started, and submit fills the two fields and presses
 * the submit button. The tests then check the delivered event and whether the screen finished, in
 * three cases: an accepted id, a refused id whose screen is closed by hand, and a check the server
 * has switched off.
 */
package com.galvolin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.IdentityEvent;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.utils.TR;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class IdentityTest extends SdkTestBase {

    /**
     * Holds every IdentityEvent the listener receives, in order. JUnit builds a new test instance
     * per test method, so the list starts empty in each test.
     */
    private final List<IdentityEvent> events = new ArrayList<>();

    private IdentityAuthenticationActivity submit(String id) {
        GalvolinPlatform.Identity(game, events::add);
        // The identity screen may not be queued right after the call, so the started-activity
        // queue is polled before startNext takes it.
        waitUntil(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        IdentityAuthenticationActivity screen = startNext(IdentityAuthenticationActivity.class);
        ((EditText) screen.findViewById(TR.id.gg_et_identity_authentication_username)).setText("Li Lei");
        ((EditText) screen.findViewById(TR.id.gg_et_identity_authentication_id)).setText(id);
        screen.findViewById(TR.id.gg_btn_identity_authentication).performClick();
        return screen;
    }

    @Test
    public void realNameScreenEndsWithServerAge() {
        initAndLogin("idaone", "secret1");
        IdentityAuthenticationActivity screen = submit("11010519900101002X");
        waitUntil(() -> !events.isEmpty());
        // The expected age is computed from today's date, in whole years since 1990-01-01, so the
        // assertion stays valid as the calendar moves on.
        int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        assertEquals(0, events.get(0).getCode());
        assertEquals(age, events.get(0).getValue());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverRefusalShowsMessageAndClosingReportsClosed() {
        initAndLogin("idatwo", "secret2");
        IdentityAuthenticationActivity screen = submit("110105199013010020");
        // A refusal shows up only as this toast text, and the listener gets nothing until the
        // player closes the screen.
        waitUntil(() -> "invalid id number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
        screen.findViewById(TR.id.gg_btn_identity_authentication_close).performClick();
        // Closing the screen by hand delivers code 2, the same code the switched-off check in the
        // next test delivers.
        assertEquals(2, events.get(0).getCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closedCheckAnswersWithoutScreen() {
        initAndLogin("idathree", "secret3");
        server.setIdentityClosed(true);
        GalvolinPlatform.Identity(game, events::add);
        waitUntil(() -> !events.isEmpty());
        assertEquals(2, events.get(0).getCode());
        assertEquals(-214, events.get(0).getValue());
        // getNextStartedActivity also removes the queued intent, so null here shows that the
        // switched-off check never launched a screen.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }
}
