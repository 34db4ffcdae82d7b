/*
 * Holds a flat table of named int constants so that callers can refer to each value by field name
 * instead of repeating the number. Every value shares the high half 0x7f07, and the low halves
 * rise in declaration order from 0x0006 up to 0x00d7. Most fields are compile-time constants and
 * are inlined into any class that reads them. Three are blank finals filled in by the static
 * initializer at the end, so other classes read those from this class at run time. Being static
 * final, no field can change once class initialization has finished.
 */
package com.jaldalia.lib_lang;

/**
 * The class holds no instance state and declares no constructor, so Java supplies a public
 * no-argument one. All use goes through the static fields. Being final, the class cannot be
 * subclassed.
 */
public final class LibLangDrawables {
    /**
     * The first value ends in 0x0006. From here down to acti_sel_lang__row_ss, each field is
     * exactly one above the one before it. For example, abc_action_bar_item_background_material is
     * 0x7f070006 + 1 = 0x7f070007, and the field after it is 0x7f070008.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    public static final int abc_vector_test = 0x7f07005b;
    /**
     * These three fields take the consecutive values 0x7f07005c to 0x7f07005e at their
     * declarations. The three acti_sel_langm__row fields below have no value here and get theirs
     * from the static block.
     */
    public static final int acti_sel_lang__row_aa = 0x7f07005c;
    public static final int acti_sel_lang__row_bb = 0x7f07005d;
    public static final int acti_sel_lang__row_ss = 0x7f07005e;
    /**
     * Declared without an initializer, this field and the next two are blank finals, and Java
     * requires each to be assigned exactly once, which the static block does. Because they have no
     * constant initializer, they are not compile-time constants. Other classes read them at run
     * time, which triggers initialization of this class, and cannot use them as switch case
     * labels.
     */
    public static final int acti_sel_langm__row_aa;
    public static final int acti_sel_langm__row_bb;
    public static final int acti_sel_langm__row_ss;
    /**
     * Numbering resumes at 0x7f070062, directly after the 0x7f070061 that the static block gives
     * acti_sel_langm__row_ss. The three blank finals therefore fill the only slot between the two
     * runs, and the ascending order across the class means no two fields share a value.
     */
    public static final int avd_hide_password = 0x7f070062;
    public static final int avd_show_password = 0x7f070063;
    public static final int btn_checkbox_checked_mtrl = 0x7f070064;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070065;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070066;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070067;
    public static final int btn_radio_off_mtrl = 0x7f070068;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070069;
    public static final int btn_radio_on_mtrl = 0x7f07006a;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006b;
    public static final int btn_rate_me = 0x7f07006c;
    public static final int checker_background = 0x7f07006d;
    public static final int common_full_open_on_phone = 0x7f07006e;
    public static final int common_google_signin_btn_icon_dark = 0x7f07006f;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f070070;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f070071;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070072;
    public static final int common_google_signin_btn_icon_disabled = 0x7f070073;
    public static final int common_google_signin_btn_icon_light = 0x7f070074;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f070075;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f070076;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070077;
    public static final int common_google_signin_btn_text_dark = 0x7f070078;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f070079;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f07007a;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f07007b;
    public static final int common_google_signin_btn_text_disabled = 0x7f07007c;
    public static final int common_google_signin_btn_text_light = 0x7f07007d;
    public static final int common_google_signin_btn_text_light_focused = 0x7f07007e;
    public static final int common_google_signin_btn_text_light_normal = 0x7f07007f;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f070080;
    public static final int ddmenu__bg = 0x7f070081;
    public static final int ddmenu__div = 0x7f070082;
    public static final int design_bottom_navigation_item_background = 0x7f070083;
    public static final int design_fab_background = 0x7f070084;
    public static final int design_ic_visibility = 0x7f070085;
    public static final int design_ic_visibility_off = 0x7f070086;
    public static final int design_password_eye = 0x7f070087;
    public static final int design_snackbar_background = 0x7f070088;
    public static final int dpr__prg_drawa_bg = 0x7f070089;
    public static final int folder = 0x7f07008a;
    public static final int googleg_disabled_color_18 = 0x7f07008b;
    public static final int googleg_standard_color_18 = 0x7f07008c;
    /**
     * From here the values are no longer contiguous: 0x7f07008c is followed by 0x7f07008e, and
     * later steps skip further, such as 0x7f070092 to 0x7f070094 and 0x7f070098 to 0x7f07009d. One
     * of these values cannot be computed by adding an offset to another field; code has to name
     * the field it needs.
     */
    public static final int ic_calendar_black_24dp = 0x7f07008e;
    public static final int ic_cancel = 0x7f07008f;
    public static final int ic_check = 0x7f070090;
    public static final int ic_checked = 0x7f070091;
    public static final int ic_checked_white = 0x7f070092;
    public static final int ic_clear_black_24dp = 0x7f070094;
    public static final int ic_delete_lang = 0x7f070096;
    public static final int ic_drawer = 0x7f070097;
    public static final int ic_edit_black_24dp = 0x7f070098;
    public static final int ic_folder = 0x7f07009d;
    public static final int ic_keyboard_arrow_left_black_24dp = 0x7f07009e;
    public static final int ic_keyboard_arrow_right_black_24dp = 0x7f07009f;
    public static final int ic_language = 0x7f0700a0;
    public static final int ic_menu = 0x7f0700a2;
    public static final int ic_menu_arrow_down_black_24dp = 0x7f0700a3;
    public static final int ic_menu_arrow_up_black_24dp = 0x7f0700a4;
    public static final int ic_mic = 0x7f0700a5;
    /**
     * Another jump, from 0x7f0700a5 to 0x7f0700a9. The four fields here then run consecutively to
     * 0x7f0700ac, and the next group starts at 0x7f0700bb.
     */
    public static final int ic_mtrl_checked_circle = 0x7f0700a9;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700aa;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700ab;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700ac;
    /**
     * From 0x7f0700bb to 0x7f0700d0, every field is again one above its predecessor, so this block
     * of 0xd0 − 0xbb + 1 = 22 values is contiguous.
     */
    public static final int mtrl_dialog_background = 0x7f0700bb;
    public static final int mtrl_dropdown_arrow = 0x7f0700bc;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0700bd;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0700be;
    public static final int mtrl_ic_cancel = 0x7f0700bf;
    public static final int mtrl_ic_error = 0x7f0700c0;
    public static final int mtrl_popupmenu_background = 0x7f0700c1;
    public static final int mtrl_popupmenu_background_dark = 0x7f0700c2;
    public static final int mtrl_tabs_default_indicator = 0x7f0700c3;
    public static final int navigation_empty_icon = 0x7f0700c4;
    public static final int notification_action_background = 0x7f0700c5;
    public static final int notification_bg = 0x7f0700c6;
    public static final int notification_bg_low = 0x7f0700c7;
    public static final int notification_bg_low_normal = 0x7f0700c8;
    public static final int notification_bg_low_pressed = 0x7f0700c9;
    public static final int notification_bg_normal = 0x7f0700ca;
    public static final int notification_bg_normal_pressed = 0x7f0700cb;
    public static final int notification_icon_background = 0x7f0700cc;
    public static final int notification_template_icon_bg = 0x7f0700cd;
    public static final int notification_template_icon_low_bg = 0x7f0700ce;
    public static final int notification_tile_bg = 0x7f0700cf;
    public static final int notify_panel_notification_icon_bg = 0x7f0700d0;
    /**
     * The last four values run from 0x7f0700d4 to 0x7f0700d7, the highest in the class. A field
     * added after them needs a value above 0x7f0700d7 to keep numeric order matching declaration
     * order, as it does everywhere else in the class.
     */
    public static final int test_custom_background = 0x7f0700d4;
    public static final int thumbnail_border = 0x7f0700d5;
    public static final int tooltip_frame_dark = 0x7f0700d6;
    public static final int tooltip_frame_light = 0x7f0700d7;

    static {
        // The static initializer runs once, when the class is first initialized, and assigns the
        // three blank finals 0x7f07005f, 0x7f070060 and 0x7f070061 in the order they were
        // declared. Removing any one assignment is a compile error, because a blank static final
        // must be definitely assigned. Code that reads one of these fields while class
        // initialization is still in progress, for example through a circular static reference,
        // would see 0 instead.
        acti_sel_langm__row_aa = 0x7f07005f;
        acti_sel_langm__row_bb = 0x7f070060;
        acti_sel_langm__row_ss = 0x7f070061;
    }
}
