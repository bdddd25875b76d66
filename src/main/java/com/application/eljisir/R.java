package com.application.eljisir;

public final class R {

    public static final class array {
        public static final int destinationIDS = 2130968577;
        public static final int destinationNames = 2130968576;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int bahrain_off = 2130837504;
        public static final int bahrain_on = 2130837505;
        public static final int car = 2130837506;
        public static final int car_old = 2130837507;
        public static final int car_selected1 = 2130837508;
        public static final int car_selected2 = 2130837509;
        public static final int car_selected21 = 2130837510;
        public static final int car_selected210 = 2130837511;
        public static final int car_selected22 = 2130837512;
        public static final int car_selected23 = 2130837513;
        public static final int car_selected24 = 2130837514;
        public static final int car_selected25 = 2130837515;
        public static final int car_selected26 = 2130837516;
        public static final int car_selected27 = 2130837517;
        public static final int car_selected28 = 2130837518;
        public static final int car_selected29 = 2130837519;
        public static final int car_selected3 = 2130837520;
        public static final int car_selected31 = 2130837521;
        public static final int car_selected310 = 2130837522;
        public static final int car_selected32 = 2130837523;
        public static final int car_selected33 = 2130837524;
        public static final int car_selected34 = 2130837525;
        public static final int car_selected35 = 2130837526;
        public static final int car_selected36 = 2130837527;
        public static final int car_selected37 = 2130837528;
        public static final int car_selected38 = 2130837529;
        public static final int car_selected39 = 2130837530;
        public static final int car_selected4 = 2130837531;
        public static final int car_selected41 = 2130837532;
        public static final int car_selected410 = 2130837533;
        public static final int car_selected42 = 2130837534;
        public static final int car_selected43 = 2130837535;
        public static final int car_selected44 = 2130837536;
        public static final int car_selected45 = 2130837537;
        public static final int car_selected46 = 2130837538;
        public static final int car_selected47 = 2130837539;
        public static final int car_selected48 = 2130837540;
        public static final int car_selected49 = 2130837541;
        public static final int car_selected5 = 2130837542;
        public static final int car_selected51 = 2130837543;
        public static final int car_selected510 = 2130837544;
        public static final int car_selected52 = 2130837545;
        public static final int car_selected53 = 2130837546;
        public static final int car_selected54 = 2130837547;
        public static final int car_selected55 = 2130837548;
        public static final int car_selected56 = 2130837549;
        public static final int car_selected57 = 2130837550;
        public static final int car_selected58 = 2130837551;
        public static final int car_selected59 = 2130837552;
        public static final int enter_rating = 2130837553;
        public static final int enter_rating_off = 2130837554;
        public static final int facebook = 2130837555;
        public static final int facebook_off = 2130837556;
        public static final int ic_launcher = 2130837557;
        public static final int ic_tab_add_rate_selected = 2130837558;
        public static final int ic_tab_add_rate_unselected = 2130837559;
        public static final int ic_tab_chat = 2130837560;
        public static final int ic_tab_chat_selected = 2130837561;
        public static final int ic_tab_chat_unselected = 2130837562;
        public static final int ic_tab_home = 2130837563;
        public static final int ic_tab_home_selected = 2130837564;
        public static final int ic_tab_home_unselected = 2130837565;
        public static final int ic_tab_input = 2130837566;
        public static final int ic_tab_input_selected = 2130837567;
        public static final int ic_tab_input_unselected = 2130837568;
        public static final int ic_tab_list_rates = 2130837569;
        public static final int ic_tab_list_rates_selected = 2130837570;
        public static final int ic_tab_list_rates_unselected = 2130837571;
        public static final int ic_tab_trends = 2130837572;
        public static final int ic_tab_trends_selected = 2130837573;
        public static final int ic_tab_trends_unselected = 2130837574;
        public static final int main_bg = 2130837575;
        public static final int main_bg_only = 2130837576;
        public static final int saudi_off = 2130837577;
        public static final int saudi_on = 2130837578;
        public static final int splash = 2130837579;
        public static final int splash2 = 2130837580;
        public static final int twitter = 2130837581;
        public static final int twitter_off = 2130837582;
    }

    public static final class id {
        public static final int bottom_layout = 2131165221;
        public static final int browser = 2131165194;
        public static final int changeUsername = 2131165187;
        public static final int chat_list = 2131165188;
        public static final int city1_car1 = 2131165205;
        public static final int city1_car2 = 2131165203;
        public static final int city1_car3 = 2131165201;
        public static final int city1_car4 = 2131165199;
        public static final int city1_car5 = 2131165197;
        public static final int city1_layout = 2131165195;
        public static final int city1_nr_ratings = 2131165222;
        public static final int city1_text1 = 2131165204;
        public static final int city1_text2 = 2131165202;
        public static final int city1_text3 = 2131165200;
        public static final int city1_text4 = 2131165198;
        public static final int city1_text5 = 2131165196;
        public static final int city2_car1 = 2131165215;
        public static final int city2_car2 = 2131165213;
        public static final int city2_car3 = 2131165211;
        public static final int city2_car4 = 2131165209;
        public static final int city2_car5 = 2131165207;
        public static final int city2_layout = 2131165206;
        public static final int city2_nr_ratings = 2131165223;
        public static final int city2_text1 = 2131165216;
        public static final int city2_text2 = 2131165214;
        public static final int city2_text3 = 2131165212;
        public static final int city2_text4 = 2131165210;
        public static final int city2_text5 = 2131165208;
        public static final int currentMessage = 2131165189;
        public static final int currentUsername = 2131165186;
        public static final int datetime = 2131165193;
        public static final int enter_rating = 2131165217;
        public static final int imgday1 = 2131165235;
        public static final int imgday2 = 2131165238;
        public static final int imgday3 = 2131165241;
        public static final int imgday4 = 2131165244;
        public static final int imgday5 = 2131165247;
        public static final int imgday6 = 2131165229;
        public static final int imgday7 = 2131165232;
        public static final int message = 2131165192;
        public static final int nr_views = 2131165224;
        public static final int sendMessage = 2131165190;
        public static final int share_facebook = 2131165220;
        public static final int share_on_text = 2131165218;
        public static final int share_twitter = 2131165219;
        public static final int sw = 2131165227;
        public static final int title_img = 2131165184;
        public static final int toBahrain = 2131165225;
        public static final int toSaudi = 2131165226;
        public static final int txtday1 = 2131165234;
        public static final int txtday11 = 2131165236;
        public static final int txtday2 = 2131165237;
        public static final int txtday22 = 2131165239;
        public static final int txtday3 = 2131165240;
        public static final int txtday33 = 2131165242;
        public static final int txtday4 = 2131165243;
        public static final int txtday44 = 2131165245;
        public static final int txtday5 = 2131165246;
        public static final int txtday55 = 2131165248;
        public static final int txtday6 = 2131165228;
        public static final int txtday66 = 2131165230;
        public static final int txtday7 = 2131165231;
        public static final int txtday77 = 2131165233;
        public static final int username = 2131165191;
        public static final int username_field = 2131165185;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int add_username = 2130903041;
        public static final int chat = 2130903042;
        public static final int chat_row = 2130903043;
        public static final int home = 2130903044;
        public static final int input = 2130903045;
        public static final int list_rates = 2130903046;
        public static final int splash = 2130903047;
        public static final int trends = 2130903048;
    }

    public static final class string {
        public static final int add_rate_click_text = 2131034117;
        public static final int add_rate_text = 2131034116;
        public static final int add_username_text = 2131034145;
        public static final int already_vote = 2131034124;
        public static final int app_name = 2131034112;
        public static final int chat_message_error = 2131034130;
        public static final int chat_message_sent = 2131034129;
        public static final int city1_text1 = 2131034137;
        public static final int city1_text2 = 2131034136;
        public static final int city1_text3 = 2131034135;
        public static final int city1_text4 = 2131034134;
        public static final int city1_text5 = 2131034133;
        public static final int city2_text1 = 2131034142;
        public static final int city2_text2 = 2131034141;
        public static final int city2_text3 = 2131034140;
        public static final int city2_text4 = 2131034139;
        public static final int city2_text5 = 2131034138;
        public static final int error_connection = 2131034131;
        public static final int exit = 2131034121;
        public static final int hello_world = 2131034113;
        public static final int install_facebook = 2131034144;
        public static final int install_twitter = 2131034143;
        public static final int loading_data = 2131034123;
        public static final int menu_settings = 2131034114;
        public static final int no_internet_connection = 2131034119;
        public static final int no_internet_connection_text = 2131034120;
        public static final int no_username_yet = 2131034146;
        public static final int rating_text = 2131034115;
        public static final int retry = 2131034122;
        public static final int sending_message = 2131034128;
        public static final int sending_vote = 2131034125;
        public static final int share_text = 2131034132;
        public static final int to_city_text = 2131034118;
        public static final int vote_error = 2131034127;
        public static final int vote_registered = 2131034126;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
    }
}
