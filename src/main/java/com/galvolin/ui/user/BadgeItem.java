/*
 * Immutable pair of a message id and its expiry text, built by BadgeCache.getItems from one stored
 * entry.
 */
package com.galvolin.ui.user;

/**
 * 已读消息：消息 id 与过期时间（秒，文本）
 */
public class BadgeItem {

    private final String msgId;
    private final String expireAt;

    public BadgeItem(String msgId, String expireAt) {
        this.msgId = msgId;
        this.expireAt = expireAt;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getExpireAt() {
        return expireAt;
    }
}
