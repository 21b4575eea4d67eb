package com.elnerio.android.lib;

public final class R {
    /**
     * Maps drawable names to resource ids in the 0x7f02xxxx drawable range; these values must match
     * the compiled resource table.
     */
    public static final class drawable {
        /**
         * Fields are non-final so the ids can be reassigned at runtime to match the host app's
         * resources.
         */
        public static int zooz_btn_code_lock_touched = 2130837510;
        public static int zooz_indicator_code_lock_point_area_default = 2130837563;
        public static int zooz_indicator_code_lock_drag_direction_red_up = 2130837562;
        public static int zooz_indicator_code_lock_point_area_red = 2130837565;
        public static int zooz_logo_small = 2130837573;
        public static int zooz_close_btn = 2130837547;
        public static int zooz_checkmark = 2130837546;
        public static int zooz_footer_tapp = 2130837557;
        public static int zooz_logo_big = 2130837571;
        public static int zooz_operator = 2130837574;
        public static int zooz_qiwi_logo_ru = 2130837581;
        public static int zooz_graypushpin = 2130837558;
        public static int zooz_info = 2130837566;
        public static int zooz_creditcard_logo = 2130837548;
        public static int zooz_card_back = 2130837517;
        public static int zooz_cvvcards = 2130837549;
        public static int zooz_list_arrow = 2130837570;
        public static int zooz_info_pressed = 2130837567;
        public static int zooz_footer_payoneer = 2130837556;
        public static int zooz_dotted_line = 2130837551;
        public static int zooz_sandbox = 2130837585;
        public static int zooz_qiwi_logo_en = 2130837580;
        public static int zooz_cards_all = 2130837518;
        public static int zooz_sms = 2130837589;
        public static int zooz_security_button_up = 2130837588;
        public static int zooz_logo_elv = 2130837572;
        public static int zooz_delete = 2130837550;
        public static int zooz_btn_code_lock_default = 2130837509;
        public static int zooz_indicator_code_lock_point_area_green = 2130837564;
        public static int zooz_ic_input_add = 2130837559;
        public static int zooz_footer = 2130837554;
        public static int zooz_error_gray = 2130837553;
        public static int zooz_qiwi_logo_s = 2130837582;
        public static int zooz_footer_lock = 2130837555;
        public static int zooz_arrow_right = 2130837508;
        public static int zooz_indicator_code_lock_drag_direction_green_up = 2130837561;
        public static int zooz_arrow = 2130837505;
        public static int zooz_button_add_up = 2130837513;
        public static int zooz_button_more_h = 2130837515;
        public static int zooz_seal = 2130837586;
        public static int zooz_arrow_hover_right = 2130837507;
        public static int zooz_security_button_press = 2130837587;
        public static int zooz_button_add_disabled = 2130837511;
        public static int zooz_camera = 2130837516;
        public static int zooz_arrow_hover = 2130837506;
        public static int zooz_padlock_icon_small = 2130837575;
        public static int zooz_dwolla_logo = 2130837552;
        public static int zooz_paypal = 2130837577;
        public static int zooz_button_add_press = 2130837512;
        public static int zooz_button_more = 2130837514;
        public static int zooz_icon = 2130837560;
        public static int zooz_payoneer_logo = 2130837576;
        public static int zooz_qiwi_ru_l = 2130837583;
        public static int zooz_androidtapp_logo = 2130837504;
        public static int zooz_klarna_invoice = 2130837568;
        public static int zooz_qiwi_en_l = 2130837578;
        public static int zooz_qiwi_en_s = 2130837579;
        public static int zooz_qiwi_ru_s = 2130837584;
        public static int zooz_cards_americanexpress_l = 2130837519;
        public static int zooz_cards_americanexpress_s = 2130837520;
        public static int zooz_cards_carrier_billing = 2130837521;
        public static int zooz_cards_diners_l = 2130837522;
        public static int zooz_cards_diners_s = 2130837523;
        public static int zooz_cards_discover_l = 2130837524;
        public static int zooz_cards_discover_s = 2130837525;
        public static int zooz_cards_dwolla_l = 2130837526;
        public static int zooz_cards_dwolla_s = 2130837527;
        public static int zooz_cards_elv_l = 2130837528;
        public static int zooz_cards_elv_s = 2130837529;
        public static int zooz_cards_jcb_l = 2130837530;
        public static int zooz_cards_jcb_s = 2130837531;
        public static int zooz_cards_klarna_l = 2130837532;
        public static int zooz_cards_klarna_s = 2130837533;
        public static int zooz_cards_maestro_l = 2130837534;
        public static int zooz_cards_maestro_s = 2130837535;
        public static int zooz_cards_mastercard_l = 2130837536;
        public static int zooz_cards_mastercard_s = 2130837537;
        public static int zooz_cards_other_l = 2130837538;
        public static int zooz_cards_other_s = 2130837539;
        public static int zooz_cards_paypal_l = 2130837540;
        public static int zooz_cards_paypal_s = 2130837541;
        public static int zooz_cards_unionpay_l = 2130837542;
        public static int zooz_cards_unionpay_s = 2130837543;
        public static int zooz_cards_visa_l = 2130837544;
        public static int zooz_cards_visa_s = 2130837545;
        public static int zooz_klarna_logo = 2130837569;
    }

    /**
     * String ids, pinned in the host app's res/values/public.xml (resource names zooz_<name>,
     * error as zooz_error_title).
     */
    public static final class string {
        public static int next_button = 0x7f0900f0;
        public static int donate = 0x7f0900f1;
        public static int donate_with = 0x7f0900f2;
        public static int carrier_billing_pay_prefix = 0x7f0900f3;
        public static int carrier_billing_pay_suffix = 0x7f0900f4;
        public static int pay_with = 0x7f0900f5;
        public static int payment_type_added = 0x7f0900f6;
        public static int cvv = 0x7f0900f7;
        public static int pay_now = 0x7f0900f8;
        public static int authorize = 0x7f0900f9;
        public static int error = 0x7f0900fa;
        public static int cvv_help_title = 0x7f0900fb;
        public static int cvv_help = 0x7f0900fc;
        public static int cvv_wrong_prefix = 0x7f0900fd;
        public static int cvv_wrong_suffix = 0x7f0900fe;
        public static int connecting = 0x7f0900ff;
        public static int missing_permission = 0x7f090100;
        public static int missing_premission_instructions = 0x7f090101;
        public static int server_url = 0x7f090102;
        public static int card_number = 0x7f090103;
        public static int expiration_date = 0x7f090104;
        public static int card_holder_name = 0x7f090105;
        public static int invalid_card = 0x7f090106;
    }
}
