/*
 * Holds UI and configuration texts as public static fields so code without a Context can read
 * them. ContextInitializer fills them through getFields and Field.set, so each field must stay
 * public, static and non-final. Each field's name must match the suffix of its resource name;
 * renaming a field cuts it off from its resource. Every field is a String because each one is
 * filled by getString, even numeric ones like splash_duration.
 */
package com.galvolin.utils;

/**
 * Texts read without a Context. ContextInitializer fills each field from the string resource
 * "tivic_" + field name; a field without such a resource stays null.
 */
public class GalvolinString {
    public static String main_activity;
    public static String network_loading_loading;
    public static String network_timed_out;
    public static String network_error_handling;
    public static String network_not_available;
    public static String network_unknown_error;
    public static String update_check_title_net_error;
    public static String update_check_content_net_error;
    public static String update_check_title_failed;
    public static String update_check_content_failed;
    public static String hide_permissions;
    public static String hide_privacy;
    public static String splash_duration;
    public static String splash_path_1;
    public static String splash_path_2;
    public static String splash_path_3;
    public static String splash_path_4;
    public static String splash_path_5;
    public static String usercenter_web_url_string;
    public static String usercenter_web_url_string_debug;
    /**
     * These four are the messages VerifyUtil returns for blank or malformed user names and mobile
     * numbers.
     */
    public static String username_blank;
    public static String username_format_incorrect;
    public static String mobile_blank;
    public static String mobile_format_incorrect;
}
