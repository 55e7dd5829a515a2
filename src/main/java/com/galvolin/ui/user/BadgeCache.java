/*
 * Keeps message read marks in a private SharedPreferences file, one string entry per user and
 * message. getItems rebuilds one user's marks by scanning every entry for the user's prefix.
 * remove deletes every entry whose stored expiry text matches, for all users at once.
 */
package com.galvolin.ui.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息已读缓存，重启后仍保留。键为 userId + "/" + msgId，值为过期时间（秒）。
 */
public class BadgeCache {

    private final SharedPreferences prefs;

    public BadgeCache(Context context) {
        prefs = context.getSharedPreferences("gg_badge_cache", Context.MODE_PRIVATE);
    }

    // msgId -> BadgeItem
    public Map<String, Object> getItems(String userId) {
        Map<String, Object> items = new HashMap<String, Object>();
        String prefix = userId + "/";
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                String msgId = entry.getKey().substring(prefix.length());
                // String.valueOf turns any stored value into text, so a non-string entry does not
                // fail the cast.
                items.put(msgId, new BadgeItem(msgId, String.valueOf(entry.getValue())));
            }
        }
        return items;
    }

    public void markAsRead(String userId, String msgId, String expireAt) {
        prefs.edit().putString(userId + "/" + msgId, expireAt).apply();
    }

    // 删除该时间过期的记录
    public void remove(String expireAt) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The match is exact text equality, so "90" and "090" count as different expiries.
            if (expireAt.equals(entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
