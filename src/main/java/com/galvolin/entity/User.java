/*
 * Accessors for a user's id, token, display name, and third-platform name and user ids.
 */
package com.galvolin.entity;

public interface User {

    String getUserId();

    String getToken();

    String getDisplayName();

    String getThirdPlatfromUserId();

    String getThirdPlatformName();

    String getThirdPlatformUserId();
}
