/*
 * Holds server-delivered online settings in static fields. Constructing a ServerConfig from the
 * server's JSON applies them, and the static getters serve them to the rest of the SDK. The
 * instance carries no state of its own, so each construction overwrites the shared values.
 * isInitSuccess changes only through setInitSuccess, never in the constructor.
 */
package com.galvolin.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线参数管理
 *
 */
public class ServerConfig implements NotProguard {

    private static Boolean isInitSuccess = false; //是否已经初始化到服务器成功
    private static Boolean isHiddenUserNameRegister = true; //是否隐藏用户名注册
    public static Boolean privacyClose =false;
    public static boolean heartbeatClose=false;
    /**
     * Stays 0 until the server sends heartbeat_time.
     */
    public static int heartbeatTime;
    /**
     * Default used until the server sends privacy_url; a present key replaces it with whatever
     * string arrives.
     */
    public static String privacyUrl="http://static.example/static/public/html/privacy_protection.html";

    /**
     * Each key applies only when present, and flag keys only when their string value matches.
     * Absent keys keep earlier values, and a null object changes nothing. A JSONException stops
     * parsing at the failing key and keeps what was already set.
     */
    public ServerConfig(JSONObject jsonObject){
        try {
            if(jsonObject==null){
                return;
            }
            if (jsonObject.has("close_user_register") && jsonObject.getString("close_user_register").equals("1")) {
                setIsHiddenUserNameRegister(false);
            }

            if(jsonObject.has("privacy_close") && jsonObject.getString("privacy_close").equals("0")){
                setPrivacyClose(true);
            }

            if(jsonObject.has("privacy_url")){
                setPrivacyUrl(jsonObject.getString("privacy_url"));
            }

            if(jsonObject.has("close_heartbeat") && jsonObject.getString("close_heartbeat").equals("0")){
                setHeartbeatClose(true);
            }

            if(jsonObject.has("heartbeat_time")){
                // getInt also accepts a numeric string; a non-numeric value throws and ends
                // parsing here.
                setHeartbeatTime( jsonObject.getInt("heartbeat_time"));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public static boolean getHeartbeatClose() {
        return heartbeatClose;
    }

    public static int getHeartbeatTime() {
        return heartbeatTime;
    }

    public static Boolean getInitSuccess() {
        return isInitSuccess;
    }

    public static Boolean getIsHiddenUserNameRegister() {
        return isHiddenUserNameRegister;
    }

    public static boolean getPrivacyClose() {
        return privacyClose;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static void setHeartbeatClose(Boolean heartbeatClose) {
        ServerConfig.heartbeatClose = heartbeatClose;
    }

    public static void setHeartbeatTime(int heartbeatTime) {
        ServerConfig.heartbeatTime = heartbeatTime;
    }

    public static void setInitSuccess(Boolean initSuccess) {
        isInitSuccess = initSuccess;
    }

    public static void setIsHiddenUserNameRegister(Boolean aIsHiddenUserNameRegister) {
        isHiddenUserNameRegister = aIsHiddenUserNameRegister;
    }

    public static void setPrivacyClose(Boolean privacyClose) {
        ServerConfig.privacyClose = privacyClose;
    }

    public static void setPrivacyUrl(String privacyUrl) {
        ServerConfig.privacyUrl = privacyUrl;
    }
}
