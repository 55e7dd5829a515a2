/*
 * Checks the SDK's start-up state and the helpers that depend on it: ids, strings and settings
 * filled at application start; the permission screen and its switched-off case; the platform
 * getters and device id; run-config parsing; and input validation. Two tests swap the run config
 * by giving OtherConfig an AssetManager, built by configWith, over a temporary archive holding an
 * edited copy of the shipped config. OtherConfig.assets is static, so each test that uses it
 * assigns it before building the activity.
 */
package com.galvolin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.LayoutIds;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.ui.PermissionSetActivity;
import com.galvolin.utils.DeviceIdentity;
import com.galvolin.utils.DigestUtil;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.galvolin.engine.track.TrackerConfig;
import com.galvolin.utils.VerifyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends SdkTestBase {

    /** Job 1: the application's start fills TR, GalvolinString, PackConfig and the settings. */
    @Test
    public void appStartFillsIdsStringsAndSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class the manifest declares, so this shows the
        // manifest names GalvolinApplication, whose start the rest of this test relies on.
        assertTrue(app instanceof GalvolinApplication);
        Resources res = app.getResources();
        // The value must equal the build's generated layout id exactly, not merely be non-zero.
        assertEquals(LayoutIds.gg_permission_set, TR.layout.gg_permission_set);
        assertEquals("gg_list_permission", res.getResourceEntryName(TR.id.gg_list_permission));
        assertEquals(app.getString(TR.string.tivic_hide_permissions), GalvolinString.hide_permissions);
        // getFields returns public fields and f.get(null) reads static ones, so a null fails with
        // the name of the string that was not loaded.
        for (Field f : GalvolinString.class.getFields()) {
            assertNotNull(f.getName(), f.get(null));
        }
        // every filled field names a resource of its nested class's type
        for (Class<?> type : TR.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                // Fields still at 0 are skipped. Any other value must resolve to a resource with
                // the field's own name and with the type named by its nested class, so a field
                // inside a nested class named layout must point at a layout resource.
                if (id != 0) {
                    assertEquals(f.getName(), res.getResourceEntryName(id));
                    assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                }
            }
        }
        // These values come from the packaged configuration read at start. The host address
        // carries port 18081 while the domain carries 18080.
        assertEquals("example_tdid", PackConfig.TD_TDID);
        assertEquals("0", PackConfig.TD_CHANNEL);
        assertEquals("test.galvolin.test:18081", EngineSettings.hostAddress);
        assertEquals("galvolin.test:18080", EngineSettings.domain);
    }

    /** Job 19: permissionSet lists the config's extra permissions; each row opens its settings page. */
    @Test
    public void permissionSetListsConfigPermissions() {
        initPlatform();
        GalvolinPlatform.permissionSet(game);
        PermissionSetActivity screen = startNext(PermissionSetActivity.class);
        ListView list = screen.findViewById(TR.id.gg_list_permission);
        Adapter rows = list.getAdapter();
        assertEquals(3, rows.getCount()); // header, PUSH, STORAGE
        // The config is parsed again here only to get the expected labels in the list's order.
        GalvolinRunConfig config = GalvolinRunConfig.initFromXML(screen);
        String[] actions = {Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
        for (int i = 0; i < 2; i++) {
            // Position i + 1 skips the header row. The first extra permission's button must launch
            // the notification-settings action and the second the app-details action, matching
            // PUSH and then STORAGE.
            View row = rows.getView(i + 1, null, list);
            assertEquals(config.getExtraPermission(config.getExtraPermissionList().get(i)),
                    ((TextView) row.findViewById(TR.id.gg_permission_name)).getText().toString());
            row.findViewById(TR.id.gg_permission_setting).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the launch from its own click.
            assertEquals(actions[i], shadowOf(screen).getNextStartedActivity().getAction());
        }
        screen.findViewById(TR.id.gg_permission_return).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Job 19, closed: with openPermission not "true" the game gets a toast instead of the screen. */
    @Test
    public void permissionSetToastsWhenClosed() throws Exception {
        initPlatform();
        // The replacement matches the attribute text exactly, so the shipped config has to contain
        // it verbatim for the switch-off to take effect.
        OtherConfig.assets = configWith("key=\"openPermission\" value=\"true\"", "key=\"openPermission\" value=\"no\"");
        Activity other = Robolectric.buildActivity(OtherConfig.class).setup().get();
        GalvolinPlatform.permissionSet(other);
        // Lets posted work run before the test checks that nothing started and reads the latest
        // toast.
        idle(100);
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals(GalvolinString.hide_permissions, ShadowToast.getTextOfLatestToast());
    }

    /** Job 27: the game's getters after init. */
    @Test
    public void gettersAfterInit() {
        Application app = RuntimeEnvironment.getApplication();
        // The first call for the application answers true and a second call answers false, so
        // these two lines must stay in this order and come before anything else that calls
        // isFirstStart.
        assertTrue(GalvolinPlatform.isFirstStart(app));
        assertFalse(GalvolinPlatform.isFirstStart(app));
        initPlatform();
        assertEquals("1001", GalvolinPlatform.getAppID());
        assertEquals("1", GalvolinPlatform.getChannel());
        assertEquals("1", GalvolinPlatform.getChannelID());
        assertEquals("1.0", GalvolinController.getInstance().getSystemInfo().app_version);
        GalvolinPlatform platform = GalvolinPlatform.getInstance();
        for (Object manager : Arrays.asList(platform.getUserManager(), platform.getPaymentManager(),
                platform.getToolbarManager(), platform.getTrackManager(), platform.getShareManager(),
                platform.getExceptionManager())) {
            assertNotNull(manager);
        }
        // the device id digests the serial number, from the first computation on
        DeviceIdentity.udid = "default";
        // udid is reset and serialNumber cleared so that initDeviceIds has to compute both again.
        // Granting READ_PHONE_STATE gives it access to the serial number.
        DeviceIdentity.serialNumber = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceIdentity.initDeviceIds(app);
        assertNotNull(DeviceIdentity.serialNumber);
        // The expected id is the digest of imei, androidId and serialNumber joined in that order,
        // so a change of order or a missing part makes this fail.
        assertEquals(DigestUtil.digest(DeviceIdentity.imei + DeviceIdentity.androidId + DeviceIdentity.serialNumber),
                DeviceIdentity.udid);
    }

    /** Run config parsing: values, extras, permissions in file order, trackers with params, locale tags. */
    @Test
    public void runConfigParsing() throws Exception {
        // Reads the shipped config through the application's own assets.
        GalvolinRunConfig config = GalvolinRunConfig.initFromXML(RuntimeEnvironment.getApplication());
        assertEquals("galvolinkey", config.getAppKey());
        assertEquals("1", config.getPlatformId());
        assertEquals(0, config.getScreenOrientation());
        assertTrue(config.isDebug());
        assertTrue(config.enableCheckVersion());
        assertNull(config.getLocale());
        assertEquals("1", config.getExtraAttribute("uc_server_id"));
        // extraSDK is present with an empty value, which differs from a missing key, where get
        // would return null.
        assertEquals("", config.getExtraAttributeMap().get("extraSDK"));
        // Permissions come back in the order they appear in the file.
        assertEquals(Arrays.asList("PUSH", "STORAGE"), config.getExtraPermissionList());
        TrackerConfig tracker = config.getTrackerList().get(0);
        assertEquals("Log", tracker.getName());
        assertEquals("GalvolinTrack", tracker.getParams().get("tag"));
        assertTrue(config.getThirdPlatformList().isEmpty());
        // One replacement both removes the debug element, which then reads as false, and adds a
        // locale element. zh_CN parses to Locale.SIMPLIFIED_CHINESE, which is language zh with
        // country CN.
        OtherConfig.assets = configWith("<debug>true</debug>", "<locale>zh_CN</locale>");
        config = GalvolinRunConfig.initFromXML(Robolectric.buildActivity(OtherConfig.class).setup().get());
        assertEquals(Locale.SIMPLIFIED_CHINESE, config.getLocale());
        assertFalse(config.isDebug());
    }

    /** Input rules: a user name of 4-20 word characters, an 11-digit mobile starting with 1; blanks told apart. */
    @Test
    public void verifyRules() {
        // A name with an underscore passes and "ab!" is rejected on format. A whitespace-only name
        // is reported as blank rather than as a format error.
        assertNull(VerifyUtil.checkAccount("player_01"));
        assertEquals(GalvolinString.username_format_incorrect, VerifyUtil.checkAccount("ab!"));
        assertEquals(GalvolinString.username_blank, VerifyUtil.checkAccount(" "));
        // A ten-digit number starting with 2 fails on format. Null is reported as blank instead of
        // throwing.
        assertNull(VerifyUtil.checkCode("13800138000"));
        assertEquals(GalvolinString.mobile_format_incorrect, VerifyUtil.checkCode("2380013800"));
        assertEquals(GalvolinString.mobile_blank, VerifyUtil.checkCode(null));
    }

    /** The shipped run config with one piece replaced, as the only asset of a second asset path. */
    private static AssetManager configWith(String from, String to) throws Exception {
        String xml;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(GalvolinRunConfig.CONFIG_FILE)) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(from, to);
        }
        // The archive holds one zip entry under assets/, the layout that addAssetPath reads assets
        // from.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + GalvolinRunConfig.CONFIG_FILE));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        // addAssetPath returns 0 when the path cannot be added, so the test stops here instead of
        // handing back a manager with no config.
        assertNotEquals(0, assets.addAssetPath(apk.getPath()));
        return assets;
    }

    /** A game activity whose app ships a different run config. */
    public static class OtherConfig extends Activity {
        /**
         * Static because Robolectric creates the activity itself, so the manager cannot be passed
         * in. Tests set it before building OtherConfig, and it keeps its last value across tests.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Every asset lookup through this activity, the run config included, goes to the
            // swapped manager instead of the application's.
            return assets;
        }
    }
}
