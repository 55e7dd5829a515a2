/*
 * Tests GalvolinPlatform.init as a game calls it. startInit builds a fresh activity as game, runs
 * init with a callback that writes the result code into status, and returns the AlertDialog that
 * init shows. The cases are privacy consent, no server with a retry, and an update offer that
 * starts DownloadService, whose progress dialog follows the download's figures. A last case checks
 * that an APK already downloaded is installed through FileProvider. AndroidDownloads changes how
 * ShadowDownloadManager reports new downloads and int columns.
 */
package com.galvolin.game;

import static com.galvolin.engine.GalvolinPlatform.PlatformInitCompleteCallback.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.service.DownloadService;
import com.galvolin.stub.StandInServer;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class InitTest extends SdkTestBase {

    /**
     * The server offers this URL, and the install test puts a file of the same name under
     * Download/.
     */
    private static final String APK = "http://test.galvolin.test:18080/files/game-2.0.apk";
    /**
     * MIN_VALUE means the init callback has not been called yet.
     */
    private final int[] status = {Integer.MIN_VALUE};

    /** Job 4: a first start asks for consent and agreeing gives SUCCESS; a later start gives it without asking. */
    @Test
    public void firstStartAsksConsent() {
        server.setPrivacy(true, null);
        Dialog consent = startInit();
        idle(200);
        // Still unset: init gives no result before consent.
        assertEquals(Integer.MIN_VALUE, status[0]);
        consent.findViewById(TR.id.gg_button_agree).performClick();
        assertEquals(SUCCESS, status[0]);
        assertFalse(consent.isShowing());
        // The second init returns SUCCESS and shows no new dialog, so the latest dialog is still
        // the consent dialog.
        assertEquals(SUCCESS, initPlatform());
        assertSame(consent, ShadowDialog.getLatestDialog());
        // dp2px multiplies by the display density and truncates to int. At a density of 1.5, 40 dp
        // gives 60.
        assertEquals((int) (40 * game.getResources().getDisplayMetrics().density), GalvolinController.getInstance().dp2px(40));
    }

    /** Job 4: with no server the game gets the retry / customer-service dialog; retrying once it is back succeeds. */
    @Test
    public void noServerOffersRetry() throws Exception {
        server.stop();
        AlertDialog retry = startInit();
        assertEquals(GalvolinString.update_check_title_net_error, shadowOf(retry).getTitle());
        assertEquals(game.getString(TR.string.gg_online_customer_service), retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Restarted on the same ports, so the retry reaches the same base URL.
        server = StandInServer.start(18080, 18081);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> status[0] == SUCCESS);
    }

    /** Job 5: Update starts DownloadService; its dialog follows the download's figures until it ends. */
    @Test
    @Config(shadows = AndroidDownloads.class)
    public void updateDownloads() {
        server.offerVersion(2, "2.0", APK, 2048, "New levels");
        AlertDialog offer = startInit();
        assertEquals(game.getString(TR.string.gg_check_update), shadowOf(offer).getTitle());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent start;
        // Drains started services until DownloadService's intent appears, since StatService was
        // started before it.
        do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!start.getComponent().getClassName().equals(DownloadService.class.getName())); // after StatService
        // Robolectric does not run a started service by itself, so the service is built from that
        // intent and given start id 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        TextView percent = ShadowDialog.getLatestDialog().findViewById(TR.id.gg_download_progress_text);
        // The service stores the DownloadManager id under "download_id", which is how the test
        // finds the request.
        long id = game.getSharedPreferences("download_id", 0).getLong("download_id", -1);
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(game.getSystemService(DownloadManager.class)).getRequest(id));
        assertEquals(APK, download.getUri().toString());
        download.setTotalSize(2048);
        download.setBytesSoFar(512);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        // 512 of 2048 bytes is a quarter, shown as "25%".
        waitUntil(() -> "25%".equals(percent.getText().toString()));
        download.setBytesSoFar(2048);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // On success the service stops itself, and the text then reads "100%".
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("100%", percent.getText().toString());
        service.destroy();
        // a restart without the url stops before it has a dialog, and is destroyed as Android would
        ServiceController<DownloadService> again = Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 2);
        assertTrue(shadowOf(again.get()).isStoppedBySelf());
        again.destroy();
    }

    /** Job 5: an APK already in Download/ is installed through the FileProvider. */
    @Test
    public void updateInstallsDownloadedApk() throws Exception {
        Robolectric.setupContentProvider(FileProvider.class);
        // The file has the same name as the offered URL's last segment, and an empty file is
        // enough.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/game-2.0.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        server.offerVersion(2, "2.0", APK, 2048, "");
        startInit().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // FileProvider maps the file under the external Download directory to this content URI.
        assertEquals("content://com.galvolin.fileProvider/download/game-2.0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Starts the game's init and waits for the dialog it shows. */
    private AlertDialog startInit() {
        // Each call replaces game with a new activity driven through setup().
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GalvolinPlatform.init(game, code -> status[0] = code);
        // Waits for a dialog that is both an AlertDialog and showing, since another kind of dialog
        // may be the latest one first.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** As on Android: a download just queued is pending, and its row's sizes read as int too. */
    @Implements(DownloadManager.class)
    public static class AndroidDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // Marked pending at enqueue, so the first query sees a pending download.
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            return super.enqueue(request);
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // A nonzero int is returned as is. Otherwise the column is read as a long and
                    // cast, so a size of 2048 that reads 0 as an int reads 2048.
                    return super.getInt(column) != 0 ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }
}
