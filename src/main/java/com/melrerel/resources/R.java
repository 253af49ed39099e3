package com.melrerel.resources;

public final class R {
    public static final class color {
        public static final int melrerel_default_inbox_message_content_pressed_color = 2131099661;
        public static final int melrerel_default_inbox_message_content_read_color = 2131099655;
        public static final int melrerel_default_inbox_message_content_unread_color = 2131099658;
        public static final int melrerel_default_inbox_message_pressed_backgound_color = 2131099659;
        public static final int melrerel_default_inbox_message_pressed_color = 2131099660;
        public static final int melrerel_default_inbox_message_read_backgound_color = 2131099653;
        public static final int melrerel_default_inbox_message_read_color = 2131099654;
        public static final int melrerel_default_inbox_message_unread_backgound_color = 2131099656;
        public static final int melrerel_default_inbox_message_unread_color = 2131099657;
        public static final int black = 2131099652;
        public static final int buttons_background = 2131099663;
        public static final int date_color = 2131099664;
        public static final int delete_button_color = 2131099665;
        public static final int footer_background_color = 2131099650;
        public static final int grey05 = 2131099668;
        public static final int header_background_color = 2131099649;
        public static final int inbox_background_color = 2131099648;
        public static final int no_messages_yet = 2131099662;
        public static final int oops_message_color = 2131099674;
        public static final int orange4 = 2131099670;
        public static final int orange5 = 2131099669;
        public static final int pressed = 2131099673;
        public static final int red1 = 2131099671;
        public static final int red2 = 2131099672;
        public static final int white = 2131099651;
        public static final int yellow1 = 2131099666;
        public static final int yellow2 = 2131099667;
    }
    public static final class drawable {
        public static final int melrerel_default_icon = 2130837505;
        public static final int btn_bottom_center = 2130837527;
        public static final int btn_bottom_left = 2130837528;
        public static final int btn_bottom_right = 2130837529;
        public static final int btn_mid_center = 2130837542;
        public static final int btn_mid_left = 2130837543;
        public static final int btn_mid_right = 2130837544;
        public static final int btn_upper_center = 2130837556;
        public static final int btn_upper_left = 2130837557;
        public static final int btn_upper_right = 2130837558;
        public static final int buttons_seperator_down = 2130837559;
        public static final int buttons_seperator_middle = 2130837560;
        public static final int buttons_seperator_up = 2130837561;
        public static final int footer = 2130837573;
        public static final int header = 2130837576;
        public static final int header_close_seprator_down = 2130837577;
        public static final int header_close_seprator_middle = 2130837578;
        public static final int header_close_seprator_up = 2130837579;
        public static final int ic_pulltorefresh_arrow = 2130837602;
        public static final int icn_close = 2130837603;
        public static final int icn_feedback = 2130837604;
        public static final int icn_inbox = 2130837605;
        public static final int icn_moreapps = 2130837606;
        public static final int inbox_icon = 2130837607;
        public static final int more_apps = 2130837616;
        public static final int no_connection = 2130837621;
        public static final int oops = 2130837622;
        public static final int thank_you = 2130837698;
    }
    public static final class id {
        public static final int api = 2131362184;
        public static final int melrerel_default_delete_button = 2131361900;
        public static final int melrerel_default_empty_inbox = 2131361889;
        public static final int melrerel_default_feedback_error_message = 2131361878;
        public static final int melrerel_default_feedback_progress_bar = 2131361877;
        public static final int melrerel_default_feedback_title = 2131361873;
        public static final int melrerel_default_feedback_webview = 2131361875;
        public static final int melrerel_default_inbox_list = 2131361888;
        public static final int melrerel_default_inbox_list_frame = 2131361886;
        public static final int melrerel_default_inbox_message_date = 2131361898;
        public static final int melrerel_default_inbox_message_description = 2131361899;
        public static final int melrerel_default_inbox_message_error_message = 2131361904;
        public static final int melrerel_default_inbox_message_layout = 2131361896;
        public static final int melrerel_default_inbox_message_progress_bar = 2131361903;
        public static final int melrerel_default_inbox_message_title = 2131361897;
        public static final int melrerel_default_inbox_message_webview = 2131361901;
        public static final int melrerel_default_inbox_title = 2131361885;
        public static final int melrerel_default_moreapps_error_message = 2131361911;
        public static final int melrerel_default_moreapps_progress_bar = 2131361910;
        public static final int melrerel_default_moreapps_title = 2131361907;
        public static final int melrerel_default_moreapps_webview = 2131361908;
        public static final int melrerel_default_pull_to_refresh_header = 2131361912;
        public static final int melrerel_default_pull_to_refresh_image = 2131361914;
        public static final int melrerel_default_pull_to_refresh_progress = 2131361913;
        public static final int melrerel_default_pull_to_refresh_text = 2131361915;
        public static final int melrerel_default_pull_to_refresh_updated_at = 2131361916;
        public static final int melrerel_logo = 2131361881;
        public static final int close_icon = 2131361874;
        public static final int empty_inbox_image = 2131361891;
        public static final int feedback_button = 2131361892;
        public static final int feedback_footer = 2131361876;
        public static final int feedback_header = 2131361871;
        public static final int feedback_icon = 2131361872;
        public static final int inbox_buttons = 2131361890;
        public static final int inbox_footer = 2131361895;
        public static final int inbox_footer_wrapper = 2131361887;
        public static final int inbox_header = 2131361883;
        public static final int inbox_icon = 2131361884;
        public static final int inbox_message_footer = 2131361902;
        public static final int more_apps_icon = 2131361906;
        public static final int moreapps_button = 2131361894;
        public static final int moreapps_footer = 2131361909;
        public static final int moreapps_header = 2131361905;
        public static final int oops_icon = 2131361880;
        public static final int oops_logo = 2131361879;
        public static final int powered_by = 2131361882;
        public static final int separator = 2131361893;
        public static final int textView1 = 2131361830;
    }
    public static final class layout {
        public static final int melrerel_default_feedback_layout = 2130903049;
        public static final int melrerel_default_inbox_layout = 2130903050;
        public static final int melrerel_default_inbox_list_item_view = 2130903051;
        public static final int melrerel_default_inbox_message = 2130903052;
        public static final int melrerel_default_moreapps_layout = 2130903053;
        public static final int melrerel_default_pull_to_refresh_header = 2130903054;
        public static final int delete_button = 2130903068;
    }
    public static final class menu {
        public static final int debug = 2131623936;
    }
    public static final class raw {
        public static final int alpha = 2131034112;
        public static final int appoxeesound = 2131034113;
    }
    public static final class string {
        public static final int melrerel_logo = 2131165198;
        public static final int close_icon = 2131165195;
        public static final int date = 2131165187;
        public static final int delete = 2131165192;
        public static final int feedback_icon = 2131165194;
        public static final int feedback_title = 2131165202;
        public static final int hello = 2131165184;
        public static final int inbox_icon = 2131165197;
        public static final int inbox_title = 2131165190;
        public static final int mark_as_read = 2131165191;
        public static final int message_content = 2131165186;
        public static final int message_title = 2131165185;
        public static final int more_apps_icon = 2131165193;
        public static final int more_apps_title = 2131165196;
        public static final int no_messages_yet = 2131165201;
        public static final int oops_icon = 2131165204;
        public static final int oops_logo = 2131165203;
        public static final int oops_message = 2131165205;
        public static final int open_feedback = 2131165188;
        public static final int open_more_apps = 2131165189;
        public static final int powered_by = 2131165199;
        public static final int pull_to_refresh_pull_label = 2131165207;
        public static final int pull_to_refresh_refreshing_label = 2131165209;
        public static final int pull_to_refresh_release_label = 2131165208;
        public static final int pull_to_refresh_tap_label = 2131165206;
        public static final int separator = 2131165200;
    }
}
