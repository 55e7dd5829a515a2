/*
 * Declares 47 int constants that name layout resources by integer id, grouped under a gg_ prefix
 * and a notification_ prefix. The class is final and has only static fields, so code reads the
 * values straight off the class and never needs an instance. Together the values fill one unbroken
 * run from 2131296256 to 2131296302 with no repeats. Within that run they rise in alphabetical
 * order of the field names, not in declaration order.
 */
package app.resources;

/**
 * The numbers must stay unique, because two fields with the same value could not be told apart by
 * any code that looks up or switches on the id.
 */
final public class LayoutIds
{
	    /**
	     * The gg_ fields hold 2131296256 through 2131296287 in name order. For example,
	     * gg_dialog_privacy_url at 2131296258 sits below gg_dialog_show_privacy_url at 2131296259
	     * even though it is declared after it.
	     */
	    public static final int gg_check_phone_number_exist = 2131296256;
	    public static final int gg_dialog = 2131296257;
	    public static final int gg_dialog_show_privacy_url = 2131296259;
	    public static final int gg_dialog_privacy_url = 2131296258;
	    public static final int gg_download_service_dialog = 2131296260;
	    public static final int gg_download_service_status_bar = 2131296261;
	    public static final int gg_float_layout_item = 2131296263;
	    public static final int gg_login_stage = 2131296267;
	    public static final int gg_permission_set = 2131296274;
	    public static final int gg_permission_header = 2131296272;
	    public static final int gg_permission_item = 2131296273;
	    public static final int gg_privacy_url = 2131296275;
	    public static final int gg_progress_dialog = 2131296276;
	    /**
	     * The notification_ fields take the next block, 2131296288 through 2131296302, so
	     * notification_action has the smallest value of this group even though it is declared
	     * further down.
	     */
	    public static final int notification_template_icon_group = 2131296297;
	    public static final int notification_media_cancel_action = 2131296291;
	    public static final int notification_template_custom_big = 2131296296;
	    public static final int notification_action_tombstone = 2131296289;
	    public static final int notification_template_part_chronometer = 2131296301;
	    public static final int notification_action = 2131296288;
	    public static final int gg_secondary_validation = 2131296280;
	    public static final int notification_template_part_time = 2131296302;
	    public static final int gg_stage_layout = 2131296281;
	    public static final int notification_template_big_media_narrow = 2131296294;
	    public static final int notification_template_big_media_narrow_custom = 2131296295;
	    public static final int notification_template_lines_media = 2131296298;
	    public static final int gg_user_center_activity = 2131296283;
	    public static final int gg_register_stage = 2131296278;
	    public static final int notification_media_action = 2131296290;
	    public static final int notification_template_big_media = 2131296292;
	    public static final int notification_template_big_media_custom = 2131296293;
	    public static final int notification_template_media = 2131296299;
	    public static final int notification_template_media_custom = 2131296300;
	    public static final int gg_restore_password = 2131296279;
	    public static final int gg_tourist_bind = 2131296282;
	    public static final int gg_notify_stage = 2131296269;
	    public static final int gg_float_layout = 2131296262;
	    public static final int gg_verification_code = 2131296287;
	    public static final int gg_usernames_history_popwindow = 2131296286;
	    public static final int gg_username_history_listview_item = 2131296285;
	    public static final int gg_user_center_online_service_activity = 2131296284;
	    public static final int gg_origin_share_view = 2131296270;
	    public static final int gg_payment_activity = 2131296271;
	    public static final int gg_h5_load_content = 2131296264;
	    public static final int gg_identity_authentication = 2131296265;
	    public static final int gg_notify_activity = 2131296268;
	    public static final int gg_login_loading = 2131296266;
	    public static final int gg_register_by_phone_number_stage = 2131296277;
}
