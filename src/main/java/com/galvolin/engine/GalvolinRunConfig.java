/*
 * Parses the asset into plain maps and lists once per initFromXML call and exposes them through
 * getters that convert text on read. Simple elements land in values, keyed by tag name. The extra,
 * permission, thirdplatform, tracker and param elements each fill their own collection. The parse
 * also writes EngineSettings.domain, a static shared with the rest of the SDK, so the last config
 * read sets it.
 */
package com.galvolin.engine;

import android.content.Context;
import android.util.Xml;

import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.engine.thirdplatform.ThirdPlatformConfig;
import com.galvolin.engine.track.TrackerConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The run config shipped with the app as the asset galvolin_config.xml: &lt;config&gt; with one
 * element per value (appId, appKey, channelId, platformId, screenOrientation, debug, checkVersion,
 * locale, hostAddress, domain), &lt;extra key value/&gt;, &lt;permission name description/&gt;,
 * and &lt;thirdplatform name&gt; / &lt;tracker name&gt; holding &lt;param key value/&gt;.
 */
public class GalvolinRunConfig {

    /**
     * Opened from the app's assets; if the file is missing, initFromXML throws.
     */
    public static final String CONFIG_FILE = "galvolin_config.xml";

    private final Context context;
    /**
     * Maps the tag name to the trimmed text of every element not handled elsewhere; when a tag
     * repeats, the last text is kept.
     */
    private final Map<String, String> values = new HashMap<String, String>();
    private final Map<String, String> extraAttributeMap = new HashMap<String, String>();
    /**
     * Linked, so getExtraPermissionList returns names in document order.
     */
    private final Map<String, String> extraPermissions = new LinkedHashMap<String, String>();
    private final List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<ThirdPlatformConfig>();
    private final List<TrackerConfig> trackerList = new ArrayList<TrackerConfig>();

    private GalvolinRunConfig(Context context) {
        this.context = context;
    }

    /**
     * Reads the config afresh for this context and sets EngineSettings.domain from it.
     */
    public static GalvolinRunConfig initFromXML(Context context) {
        GalvolinRunConfig config = new GalvolinRunConfig(context);
        // try-with-resources closes the asset stream whether parsing ends normally or throws.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // The param map of the most recently opened thirdplatform or tracker. A param that
            // comes before either has no map, and the resulting NullPointerException ends the
            // parse through the catch below.
            Map<String, String> params = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags matter; end tags and text are stepped over, so nesting depth is
                // not tracked.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // Read for every tag but used only by permission, thirdplatform and tracker.
                String name = parser.getAttributeValue(null, "name");
                if (tag.equals("extra")) {
                    config.extraAttributeMap.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                } else if (tag.equals("permission")) {
                    config.extraPermissions.put(name, parser.getAttributeValue(null, "description"));
                } else if (tag.equals("thirdplatform")) {
                    ThirdPlatformConfig tp = new ThirdPlatformConfig(name);
                    config.thirdPlatformList.add(tp);
                    params = tp.getParams();
                } else if (tag.equals("tracker")) {
                    TrackerConfig tracker = new TrackerConfig(name);
                    config.trackerList.add(tracker);
                    params = tracker.getParams();
                } else if (tag.equals("param")) {
                    params.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                } else if (!tag.equals("config")) {
                    // nextText reads the element's text and moves to its end tag, and it throws if
                    // the element holds child elements; an appId element with text " abc " stores
                    // appId=abc.
                    config.values.put(tag, parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            // Any failure, whether a missing asset, bad XML or a stray param, surfaces as this
            // single unchecked exception, with the cause kept.
            throw new IllegalStateException("Cannot read the run config " + CONFIG_FILE, e);
        }
        // Set only after a successful parse; it is null when the config has no domain element.
        EngineSettings.domain = config.values.get("domain");
        return config;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return values.get("appId");
    }

    public String getAppKey() {
        return values.get("appKey");
    }

    public String getChannelId() {
        return values.get("channelId");
    }

    public String getPlatformId() {
        return values.get("platformId");
    }

    /** 0 = landscape, 1 = portrait. */
    public int getScreenOrientation() {
        String orientation = values.get("screenOrientation");
        // A missing value means 0 (landscape); text that is not an integer throws
        // NumberFormatException.
        return orientation == null ? 0 : Integer.parseInt(orientation);
    }

    public boolean isDebug() {
        // True only for "true" in any letter case; a missing value or any other text gives false.
        return Boolean.parseBoolean(values.get("debug"));
    }

    public boolean enableCheckVersion() {
        return Boolean.parseBoolean(values.get("checkVersion"));
    }

    /** A language tag such as "zh-CN" (or "zh_CN"); null when the config has none. */
    public Locale getLocale() {
        String locale = values.get("locale");
        // An empty or missing value gives null; "zh_CN" becomes "zh-CN" and then the Chinese
        // (China) locale.
        return locale == null || locale.equals("") ? null : Locale.forLanguageTag(locale.replace('_', '-'));
    }

    public String getHostAddress() {
        return values.get("hostAddress");
    }

    public String getExtraAttribute(String key) {
        return extraAttributeMap.get(key);
    }

    public Map<String, String> getExtraAttributeMap() {
        // The live map, so the caller's changes show up in later getExtraAttribute calls.
        return extraAttributeMap;
    }

    public List<String> getExtraPermissionList() {
        // A fresh copy, so changing it leaves the config alone.
        return new ArrayList<String>(extraPermissions.keySet());
    }

    public String getExtraPermission(String name) {
        return extraPermissions.get(name);
    }

    public List<ThirdPlatformConfig> getThirdPlatformList() {
        // The live list, filled in document order.
        return thirdPlatformList;
    }

    public List<TrackerConfig> getTrackerList() {
        return trackerList;
    }
}
