/*
 * Tests GalvolinPlatform.CheckUserType after a login. A guest account is sent to
 * TouristsBindActivity to bind a mobile with an SMS code, while a non-guest, or a server that
 * needs no bind, gets a CheckUserTypeEvent without any screen. The results collect in events in
 * arrival order.
 */
package com.galvolin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.CheckUserTypeEvent;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.utils.TR;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckUserTypeTest extends SdkTestBase {

    private final List<CheckUserTypeEvent> events = new ArrayList<>();

    /** Logs in and waits for the login's own user-type check, so later checks are the game's. */
    private String loginAndSettle(String name) {
        String userId = initAndLogin(name, "secret9").getUser().getUserId();
        waitUntil(() -> server.received("/api/usercenter/user_type").size() == 1);
        return userId;
    }

    @Test
    public void guestBindsMobileOnBindScreen() {
        server.markGuest(loginAndSettle("guestone"), true);
        GalvolinPlatform.CheckUserType(game, events::add);
        waitUntil(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        TouristsBindActivity screen = startNext(TouristsBindActivity.class);
        ((EditText) screen.findViewById(TR.id.gg_et_phone_number)).setText("13800138000");
        screen.findViewById(TR.id.gg_tv_get_validate_code).performClick();
        waitUntil(() -> server.getCode("13800138000") != null);
        EditText code = screen.findViewById(TR.id.gg_et_bind_verify_code);
        // Prefixing x makes a code that is sure to be wrong; the screen stays open, and then the
        // real code binds the mobile and finishes it.
        code.setText("x" + server.getCode("13800138000"));
        screen.findViewById(TR.id.gg_bt_tourist_bind).performClick();
        waitUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        code.setText(server.getCode("13800138000"));
        screen.findViewById(TR.id.gg_bt_tourist_bind).performClick();
        waitUntil(() -> !events.isEmpty());
        assertEquals(0, events.get(0).getCode());
        // A guest who has bound a mobile gets code 0 and value 1.
        assertEquals(1, events.get(0).getValue());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nonGuestOrNoBindNeededGetsEventWithoutScreen() {
        loginAndSettle("userone");
        GalvolinPlatform.CheckUserType(game, events::add);
        waitUntil(() -> !events.isEmpty());
        assertEquals(0, events.get(0).getCode());
        // With no bind needed, the event code is 2; this second call passes a null handler, yet
        // its result still arrives in events.
        server.setNeedsGuestBind(false);
        GalvolinPlatform.CheckUserType(game, null);
        waitUntil(() -> events.size() == 2);
        assertEquals(2, events.get(1).getCode());
        // No activity was started in either case.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }
}
