/*
 * Checks the notice screen that platform setup opens. Each notice added to the server becomes one
 * pager page and one indicator child, showing a notice reports its id once, and the pages survive
 * re-creation of the activity. Closing a notice added with both flags false finishes the game
 * activity as well as the notice screen.
 */
package com.galvolin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvolin.SdkTestBase;
import com.galvolin.ui.NotifyActivity;
import com.galvolin.utils.TR;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotifyTest extends SdkTestBase {

    /**
     * Robolectric does not start queued activities by itself, so this builds NotifyActivity from
     * the intent that setup queued. setup() runs create, start and resume.
     */
    private ActivityController<NotifyActivity> open() {
        initPlatform();
        waitUntil(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(NotifyActivity.class, shadowOf(game.getApplication()).getNextStartedActivity()).setup();
    }

    @Test
    public void initOpensOnePagePerNoticeAndReportsOnce() {
        server.addNotice(15, 7, "Maintenance", "Tonight", true, true);
        server.addNotice(15, 8, "Event", "Weekend", false, true);
        ActivityController<NotifyActivity> controller = open();
        NotifyActivity screen = controller.get();
        ViewPager pager = screen.findViewById(TR.id.gg_vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) screen.findViewById(TR.id.gg_indicator)).getChildCount());
        // Only the first page is visible at this point, so exactly one report is expected before
        // any paging.
        waitUntil(() -> server.getReportedEvents().size() == 1);
        assertEquals("Tonight", ((TextView) screen.findViewById(TR.id.gg_tv_content)).getText().toString());
        // Showing page 1 and then returning to page 0 must leave the reports at just "7". The
        // second notice is not reported, and the first one is not reported again.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // Lets any delayed report arrive before the list is compared.
        idle(300);
        assertEquals(List.of("7"), server.getReportedEvents());
        // Android re-creates the screen (a rotation): the fragment manager rebuilds both pages
        controller.recreate();
        List<String> subjects = new ArrayList<>();
        // The fragment manager's list must hold the restored pages in page order, because the
        // assertion compares the titles in sequence.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            subjects.add(((TextView) page.getView().findViewById(TR.id.gg_tv_title)).getText().toString());
        }
        assertEquals(List.of("Maintenance", "Event"), subjects);
    }

    @Test
    public void closingNonCancelableNoticeFinishesGame() {
        server.addNotice(15, 9, "Update", "Required", false, false);
        NotifyActivity screen = open().get();
        assertFalse(game.isFinishing());
        screen.findViewById(TR.id.gg_btn_close).performClick();
        assertTrue(game.isFinishing());
        assertTrue(screen.isFinishing());
    }
}
