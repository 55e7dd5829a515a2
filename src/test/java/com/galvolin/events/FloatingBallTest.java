/*
 * Tests the floating badge window that appears over the game after login, and the report of game
 * role info. The helpers drive the window the way a finger would. touch sends one MotionEvent to
 * the window's root view, tap sends down, move and up, shown looks through the window manager's
 * views for a visible menu item, and menu taps the ball and clicks an item. roleInfoReported
 * checks each GameUserInfo field in the "role" event. ballMenuAndAccountSwitch covers hiding on
 * pause, the drag snap with its stored position, the 5 s collapse, opening and closing the menu,
 * the user center and switching accounts.
 */
package com.galvolin.events;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.AccountEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.manager.UserManager;
import com.galvolin.service.FloatingBadgeWindow;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.TR;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatingBallTest extends SdkTestBase {

    /**
     * Polls until the singleton is showing. Callers fetch it again after it has been hidden and
     * shown rather than keep the earlier reference.
     */
    private FloatingBadgeWindow ball() {
        waitUntil(() -> FloatingBadgeWindow.getInstance().isShowing());
        return FloatingBadgeWindow.getInstance();
    }

    private void touch(FloatingBadgeWindow ball, int action, float x, float y) {
        // Down time and event time are both the current uptime, and metaState is 0.
        long t = SystemClock.uptimeMillis();
        // Dispatched to the root view so the window's own touch handling sees it.
        ball.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps the ball, the finger moving by the given pixels before it lifts. */
    private void tap(FloatingBadgeWindow ball, int jitter) {
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 10 + jitter, 300);
        touch(ball, MotionEvent.ACTION_UP, 10 + jitter, 300);
    }

    /** The shown menu item with the given id, or null. */
    private View shown(int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // Searches from the last added window down, so an item in the topmost window is found
        // first. Items that are not shown are skipped, so a closed menu gives null.
        for (int i = views.size() - 1; i >= 0; i--) {
            View item = views.get(i).findViewById(id);
            if (item != null && item.isShown()) return item;
        }
        return null;
    }

    /** Taps the ball and clicks the menu item with the given id. */
    private void menu(int id) {
        tap(ball(), 0);
        assertNotNull("menu item not shown", shown(id));
        shown(id).performClick();
        // Lets work posted by the click run.
        idle(100);
    }

    private Map<String, String> role() {
        // Returns the first event of category "role", or null until one arrives, which lets
        // waitUntil poll it.
        return server.received("/api/pingback/event").stream()
                .filter(m -> "role".equals(m.get("event_category"))).findFirst().orElse(null);
    }

    @Test
    public void roleInfoReported() {
        UserLoginEvent login = initAndLogin("roleuser", "pw123456");
        UserManager.GameUserInfo info = new UserManager.GameUserInfo();
        info.setGameUserId("r1");
        info.setGameUserName("Hero");
        info.setGameUserLevel("7");
        info.setGameRoleCreateAt("1700000000");
        info.setGameServerId("s2");
        info.setGameServerName("North");
        // Each field is expected under its own key, for example gameServerId as "server_id" and
        // gameServerName as "server_name".
        GalvolinPlatform.updateGameUserInfo(info);
        waitUntil(() -> role() != null);
        Map<String, String> p = role();
        assertEquals("update", p.get("event_name"));
        assertEquals(login.getUser().getUserId(), p.get("user_id"));
        assertEquals("r1", p.get("game_user_id"));
        assertEquals("Hero", p.get("game_user_name"));
        assertEquals("7", p.get("game_user_level"));
        assertEquals("1700000000", p.get("game_role_create_at"));
        assertEquals("s2", p.get("server_id"));
        assertEquals("North", p.get("server_name"));
    }

    @Test
    public void ballMenuAndAccountSwitch() {
        UserLoginEvent login = initAndLogin("balluser", "pw123456");
        List<AccountEvent> account = new ArrayList<>();
        // The handler records the event and then asks for the login screen itself, as a game would
        // when the account is switched.
        GalvolinPlatform.registerAccountEvent(game, event -> {
            account.add(event);
            GalvolinPlatform.requestLogin(game, loginRecorder());
        });
        // let the login's badge answer and delayed show run first
        waitUntil(() -> !server.received("/api/usercenter/badge").isEmpty());
        idle(300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        FloatingBadgeWindow ball = ball();

        // hidden on pause, shown on resume
        GalvolinPlatform.onActivityPause();
        idle(100);
        assertFalse(FloatingBadgeWindow.getInstance().isShowing());
        GalvolinPlatform.onActivityResume();
        ball = ball();

        // drag to the right half and release: snaps to the right edge, position kept
        int width = RuntimeEnvironment.getApplication().getResources().getSystem().getDisplayMetrics().widthPixels;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        // The finger is moved to 5 px from the right edge, well into the right half of the
        // display.
        touch(ball, MotionEvent.ACTION_MOVE, width - 5, 400);
        touch(ball, MotionEvent.ACTION_UP, width - 5, 400);
        int size = ball.getWidth();
        // The stored X is the display width minus the ball's width, so the ball's right side meets
        // the edge. For a width of 480 and a ball 100 wide, that is 380. The stored Y is the
        // finger's y minus half the ball, so 400 - 50 = 350.
        assertEquals(width - size, game.getSharedPreferences("GAVEGAME_COORDONATES", 0).getInt("X_COORDONATES", -1));
        assertEquals(400 - size / 2, game.getSharedPreferences("GAVEGAME_COORDONATES", 0).getInt("Y_COORDONATES", -1));
        // untouched for 5 s: collapses to half size
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Half the width measured before the collapse.
        assertEquals(size / 2, ball.getWidth());
        // a tap whose finger wavers a little still closes the open menu
        tap(ball, 0);
        assertNotNull(shown(TR.id.gg_tx_float_user_center));
        // A 3 px movement before lifting still counts as a tap and closes the open menu.
        tap(ball, 3);
        assertNull(shown(TR.id.gg_tx_float_user_center));
        // the 5 s collapse closes an open menu, and the next tap opens it again
        tap(ball, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shown(TR.id.gg_tx_float_user_center));
        // After the collapse has closed the menu, a tap with 3 px of movement opens it again.
        tap(ball, 3);
        assertNotNull(shown(TR.id.gg_tx_float_user_center));
        // Closes the menu again, so the tap inside menu() opens it.
        tap(ball, 0);

        // menu -> user center
        menu(TR.id.gg_tx_float_user_center);
        // The user center is the next activity started by the application.
        Intent center = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OriginalUserCenterWebActivity.class.getName(), center.getComponent().getClassName());
        assertEquals(login.getUser().getUserId(), center.getStringExtra("userId"));
        // Opening the user center hides the ball.
        assertFalse(FloatingBadgeWindow.getInstance().isShowing());

        // menu -> switch account: the game's handler gets AccountEvent(2) and asks for the login screen
        GalvolinPlatform.onActivityResume();
        menu(TR.id.gg_tx_float_logout);
        assertEquals(1, account.size());
        assertEquals(2, account.get(0).getCode());
        assertFalse(FloatingBadgeWindow.getInstance().isShowing());
        // The login screen was started by the handler's requestLogin call.
        startNext(OriginalLoginActivity.class);
    }
}
