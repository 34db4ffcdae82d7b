/*
 * Maps each name to an int, all sharing the high half 0x7f08 and differing only in the low 16
 * bits, from 0x7f080000 for ALT up to 0x7f08022b for yes_btn. Other code reads these fields by
 * name; the class has no methods and holds no mutable state. Most fields are compile-time
 * constants that javac copies into every class that reads them, while the fourteen blank finals
 * scattered through the list get their values from the static block only when the class is
 * initialized. Declaration order does not follow value order: the block starting at ALT takes the
 * lowest values, and other late fields slot in between earlier ones.
 */
package app.ui.ids;

/** View ids used by the app's layouts and widgets. */
public final class ViewIds {
   /**
    * First of 32 fields, _0 through _31, whose values run without a gap from 0x7f08000d to
    * 0x7f08002c. They follow the string order of their names, so _1 (0x7f08000e) is followed by
    * _10 (0x7f08000f) rather than by _2.
    */
   public static final int accessibility_custom_action_0 = 0x7f08000d;

   public static final int accessibility_custom_action_1 = 0x7f08000e;

   public static final int accessibility_custom_action_10 = 0x7f08000f;

   public static final int accessibility_custom_action_11 = 0x7f080010;

   public static final int accessibility_custom_action_12 = 0x7f080011;

   public static final int accessibility_custom_action_13 = 0x7f080012;

   public static final int accessibility_custom_action_14 = 0x7f080013;

   public static final int accessibility_custom_action_15 = 0x7f080014;

   public static final int accessibility_custom_action_16 = 0x7f080015;

   public static final int accessibility_custom_action_17 = 0x7f080016;

   public static final int accessibility_custom_action_18 = 0x7f080017;

   public static final int accessibility_custom_action_19 = 0x7f080018;

   /**
    * _2 gets 0x7f080019, one past _19 at 0x7f080018, because the numbering follows name order; an
    * index computed as 0x7f08000d plus the suffix would give the wrong field for every suffix
    * above 1.
    */
   public static final int accessibility_custom_action_2 = 0x7f080019;

   public static final int accessibility_custom_action_20 = 0x7f08001a;

   public static final int accessibility_custom_action_21 = 0x7f08001b;

   public static final int accessibility_custom_action_22 = 0x7f08001c;

   public static final int accessibility_custom_action_23 = 0x7f08001d;

   public static final int accessibility_custom_action_24 = 0x7f08001e;

   public static final int accessibility_custom_action_25 = 0x7f08001f;

   public static final int accessibility_custom_action_26 = 0x7f080020;

   public static final int accessibility_custom_action_27 = 0x7f080021;

   public static final int accessibility_custom_action_28 = 0x7f080022;

   public static final int accessibility_custom_action_29 = 0x7f080023;

   public static final int accessibility_custom_action_3 = 0x7f080024;

   public static final int accessibility_custom_action_30 = 0x7f080025;

   public static final int accessibility_custom_action_31 = 0x7f080026;

   public static final int accessibility_custom_action_4 = 0x7f080027;

   public static final int accessibility_custom_action_5 = 0x7f080028;

   public static final int accessibility_custom_action_6 = 0x7f080029;

   public static final int accessibility_custom_action_7 = 0x7f08002a;

   public static final int accessibility_custom_action_8 = 0x7f08002b;

   public static final int accessibility_custom_action_9 = 0x7f08002c;

   /**
    * action_bar through action_bar_title hold seven consecutive values, 0x7f08002f to 0x7f080035.
    * action0, declared far below, takes 0x7f08002e just before this run, so a field's neighbour by
    * value can sit anywhere in the class.
    */
   public static final int action_bar = 0x7f08002f;

   public static final int action_bar_activity_content = 0x7f080030;

   public static final int action_bar_container = 0x7f080031;

   public static final int action_bar_root = 0x7f080032;

   public static final int action_bar_spinner = 0x7f080033;

   public static final int action_bar_subtitle = 0x7f080034;

   public static final int action_bar_title = 0x7f080035;

   /**
    * 0x7f080036 appears nowhere in the class, so the count that ended at action_bar_title resumes
    * here at 0x7f080037; values are not dense across the whole table.
    */
   public static final int action_container = 0x7f080037;

   public static final int action_context_bar = 0x7f080038;

   public static final int action_divider = 0x7f080039;

   public static final int action_image = 0x7f08003a;

   public static final int action_menu_divider = 0x7f08003b;

   public static final int action_menu_presenter = 0x7f08003c;

   public static final int action_mode_bar = 0x7f08003d;

   public static final int action_mode_bar_stub = 0x7f08003e;

   public static final int action_mode_close_button = 0x7f08003f;

   public static final int action_text = 0x7f080044;

   public static final int actions = 0x7f080045;

   public static final int activity_chooser_view_content = 0x7f080046;

   public static final int add = 0x7f080047;

   public static final int adjust_height = 0x7f080048;

   public static final int adjust_width = 0x7f080049;

   public static final int aesthetic_ignore = 0x7f08004a;

   /**
    * This field's 0x7f08004e is followed by always at 0x7f08004f, which is declared near the end
    * of the class, and alertTitle, also declared there, takes 0x7f08004c.
    */
   public static final int alphaView = 0x7f08004e;

   public static final int ast_btn = 0x7f080053;

   public static final int async = 0x7f080054;

   public static final int auto = 0x7f080055;

   public static final int beginning = 0x7f080057;

   public static final int bg_side_down_lay = 0x7f080058;

   public static final int bg_z_lay = 0x7f080059;

   public static final int bigger_btn = 0x7f08005a;

   /**
    * Blank final with no initializer here: its value 0x7f08005d comes from the static block,
    * between bottom (0x7f08005c) and browser_actions_header_text (0x7f08005e). Code that reads it
    * forces class initialization, and it cannot be a switch case label because it is not a
    * constant expression.
    */
   public static final int bottom_txt;

   public static final int browser_actions_header_text = 0x7f08005e;

   public static final int browser_actions_menu_item_icon = 0x7f08005f;

   public static final int browser_actions_menu_item_text = 0x7f080060;

   public static final int browser_actions_menu_items = 0x7f080061;

   public static final int browser_actions_menu_view = 0x7f080062;

   public static final int btn_cancel = 0x7f080064;

   /**
    * btn_later and btn_no, both blank finals, receive 0x7f080066 and 0x7f080067 in the static
    * block, which puts them between btn_cancel at 0x7f080064 and btn_ok at 0x7f080068.
    */
   public static final int btn_later;

   public static final int btn_no;

   public static final int btn_ok = 0x7f080068;

   /**
    * Takes 0x7f080069 from the static block, one below buttonPanel at 0x7f08006a. A value chosen
    * for a new field has to be checked against these deferred assignments as well as the
    * initializers, since they are not visible next to the declarations.
    */
   public static final int btn_rate;

   /**
    * The four cancel fields declared near the end of the class take 0x7f08006b to 0x7f08006e right
    * after this one, and center follows at 0x7f080070.
    */
   public static final int buttonPanel = 0x7f08006a;

   public static final int center = 0x7f080070;

   public static final int center_vertical = 0x7f080072;

   public static final int check_img = 0x7f080076;

   /**
    * checked, declared near the end, takes 0x7f080078 between this field at 0x7f080077 and chip at
    * 0x7f080079.
    */
   public static final int checkbox = 0x7f080077;

   /**
    * chip through chip_group form a run of five values, 0x7f080079 to 0x7f08007d, and chronometer
    * continues it at 0x7f08007e.
    */
   public static final int chip = 0x7f080079;

   public static final int chip1 = 0x7f08007a;

   public static final int chip2 = 0x7f08007b;

   public static final int chip3 = 0x7f08007c;

   public static final int chip_group = 0x7f08007d;

   public static final int chronometer = 0x7f08007e;

   public static final int clear_btn = 0x7f08007f;

   public static final int clear_text = 0x7f080080;

   public static final int col_2_btn = 0x7f080083;

   public static final int col_btn = 0x7f080084;

   public static final int col_picka_cus = 0x7f080085;

   public static final int collapseActionView = 0x7f080086;

   public static final int colorPreview = 0x7f080087;

   public static final int com_btn = 0x7f080088;

   public static final int com_edi = 0x7f080089;

   public static final int com_lay = 0x7f08008a;

   public static final int confirm_button = 0x7f080090;

   public static final int container = 0x7f080093;

   public static final int content = 0x7f080095;

   public static final int contentPanel = 0x7f080096;

   public static final int coordinator = 0x7f080097;

   public static final int copy_btn = 0x7f080098;

   public static final int custom = 0x7f080099;

   public static final int customPanel = 0x7f08009a;

   public static final int cut = 0x7f08009b;

   public static final int dark = 0x7f08009c;

   public static final int date_picker_1 = 0x7f08009d;

   public static final int date_picker_actions = 0x7f08009e;

   public static final int debug_li = 0x7f08009f;

   public static final int dec_num_btn = 0x7f0800a0;

   public static final int decor_content_parent = 0x7f0800a1;

   public static final int default_activity_button = 0x7f0800a2;

   public static final int design_bottom_sheet = 0x7f0800a4;

   public static final int design_menu_item_action_area = 0x7f0800a5;

   public static final int design_menu_item_action_area_stub = 0x7f0800a6;

   public static final int design_menu_item_text = 0x7f0800a7;

   public static final int design_navigation_view = 0x7f0800a8;

   public static final int details_2_txt = 0x7f0800a9;

   public static final int details_txt = 0x7f0800aa;

   public static final int dialog_button = 0x7f0800ab;

   public static final int dir_recycl = 0x7f0800ad;

   public static final int disableHome = 0x7f0800af;

   public static final int drawa_recycl = 0x7f0800b0;

   public static final int dropdown_menu = 0x7f0800b1;

   public static final int edit_btn = 0x7f0800b3;

   public static final int edit_gen_lay = 0x7f0800b4;

   public static final int edit_query = 0x7f0800b6;

   public static final int end = 0x7f0800b7;

   public static final int end_padder = 0x7f0800b8;

   public static final int exe_btn = 0x7f0800bb;

   public static final int exit_btn = 0x7f0800bd;

   public static final int expand_activities_button = 0x7f0800be;

   public static final int expanded_menu = 0x7f0800bf;

   public static final int f1_btn = 0x7f0800c0;

   public static final int fade = 0x7f0800c2;

   public static final int fg_drawa_lay = 0x7f0800c6;

   public static final int fg_thm_lay = 0x7f0800c7;

   public static final int fill = 0x7f0800c8;

   public static final int filled = 0x7f0800cb;

   public static final int fixed = 0x7f0800cd;

   public static final int flash_btn = 0x7f0800d2;

   public static final int floating = 0x7f0800d3;

   public static final int folder_edi = 0x7f0800d4;

   public static final int follow_btn = 0x7f0800d5;

   public static final int forever = 0x7f0800d6;

   /**
    * Blank final set to 0x7f0800dd in the static block. Like the other deferred fields it is read
    * through a field access at run time rather than copied into callers, so changing its value
    * does not require recompiling the classes that read it.
    */
   public static final int gap_1;

   public static final int ghost_view = 0x7f0800df;

   public static final int ghost_view_holder = 0x7f0800e0;

   public static final int gone = 0x7f0800e1;

   public static final int group_divider = 0x7f0800e3;

   public static final int hexEdit = 0x7f0800e5;

   public static final int hint2_txt = 0x7f0800e9;

   public static final int hint_txt = 0x7f0800ea;

   public static final int home = 0x7f0800eb;

   public static final int homeAsUp = 0x7f0800ec;

   public static final int hueSatView = 0x7f0800ed;

   public static final int icon = 0x7f0800ee;

   public static final int icon_group = 0x7f0800ef;

   public static final int icon_img = 0x7f0800f0;

   public static final int icon_lay = 0x7f0800f1;

   public static final int icon_only = 0x7f0800f2;

   public static final int ifRoom = 0x7f0800f3;

   public static final int image = 0x7f0800f4;

   public static final int inc_num_btn = 0x7f0800f9;

   public static final int inf_btn = 0x7f0800fa;

   public static final int info = 0x7f0800fb;

   /**
    * Receives 0x7f0800fd in the static block, one below inner_lay at 0x7f0800fe, and input_edi two
    * lines down receives 0x7f0800ff, so the three form a run even though only inner_lay has an
    * initializer.
    */
   public static final int inner_2_lay;

   public static final int inner_lay = 0x7f0800fe;

   public static final int input_edi;

   /**
    * italic, declared near the end, takes 0x7f080101 between invisible (0x7f080100) and item_btn
    * (0x7f080102).
    */
   public static final int invisible = 0x7f080100;

   public static final int item_btn = 0x7f080102;

   public static final int item_touch_helper_previous_elevation = 0x7f080103;

   public static final int item_txt = 0x7f080104;

   public static final int keyw_txt = 0x7f080105;

   public static final int labeled = 0x7f080106;

   public static final int largeLabel = 0x7f08010c;

   public static final int later_btn = 0x7f08010d;

   public static final int lay_area_ad3 = 0x7f08010e;

   public static final int lay_bar_down = 0x7f08010f;

   public static final int lay_main = 0x7f080110;

   public static final int lay_row_text_all = 0x7f080112;

   /**
    * Gets 0x7f080115 from the static block, between left (0x7f080114) and light (0x7f080116), both
    * declared near the end; with line1 at 0x7f080117 these four are consecutive.
    */
   public static final int left_txt;

   public static final int line1 = 0x7f080117;

   public static final int line3 = 0x7f080118;

   public static final int listMode = 0x7f080119;

   public static final int list_item = 0x7f08011a;

   public static final int main_lay = 0x7f08011f;

   public static final int main_lay0 = 0x7f080120;

   public static final int main_row_lay = 0x7f080121;

   public static final int masked = 0x7f080122;

   public static final int media_actions = 0x7f080123;

   public static final int menu_img = 0x7f080125;

   public static final int message = 0x7f080126;

   public static final int middle = 0x7f08012b;

   public static final int mini = 0x7f08012c;

   /**
    * month_grid through month_title cover 0x7f08012d to 0x7f080132 without a gap, and the mtrl_
    * fields that follow continue the count.
    */
   public static final int month_grid = 0x7f08012d;

   public static final int month_navigation_bar = 0x7f08012e;

   public static final int month_navigation_fragment_toggle = 0x7f08012f;

   public static final int month_navigation_next = 0x7f080130;

   public static final int month_navigation_previous = 0x7f080131;

   public static final int month_title = 0x7f080132;

   /**
    * Twenty fields from here to mtrl_picker_title_text run from 0x7f080133 to 0x7f080146, one
    * value each; multiply then takes 0x7f080147.
    */
   public static final int mtrl_calendar_day_selector_frame = 0x7f080133;

   public static final int mtrl_calendar_days_of_week = 0x7f080134;

   public static final int mtrl_calendar_frame = 0x7f080135;

   public static final int mtrl_calendar_main_pane = 0x7f080136;

   public static final int mtrl_calendar_months = 0x7f080137;

   public static final int mtrl_calendar_selection_frame = 0x7f080138;

   public static final int mtrl_calendar_text_input_frame = 0x7f080139;

   public static final int mtrl_calendar_year_selector_frame = 0x7f08013a;

   public static final int mtrl_card_checked_layer_id = 0x7f08013b;

   public static final int mtrl_child_content_container = 0x7f08013c;

   public static final int mtrl_internal_children_alpha_tag = 0x7f08013d;

   public static final int mtrl_picker_fullscreen = 0x7f08013e;

   public static final int mtrl_picker_header = 0x7f08013f;

   public static final int mtrl_picker_header_selection_text = 0x7f080140;

   public static final int mtrl_picker_header_title_and_selection = 0x7f080141;

   public static final int mtrl_picker_header_toggle = 0x7f080142;

   public static final int mtrl_picker_text_input_date = 0x7f080143;

   public static final int mtrl_picker_text_input_range_end = 0x7f080144;

   public static final int mtrl_picker_text_input_range_start = 0x7f080145;

   public static final int mtrl_picker_title_text = 0x7f080146;

   public static final int multiply = 0x7f080147;

   /**
    * never, declared near the end, takes 0x7f080149 between this field (0x7f080148) and new_btn
    * (0x7f08014a).
    */
   public static final int navigation_header_container = 0x7f080148;

   public static final int new_btn = 0x7f08014a;

   public static final int new_edi = 0x7f08014b;

   /**
    * none and normal, declared near the end, hold 0x7f08014e and 0x7f08014f right after this
    * field's 0x7f08014d.
    */
   public static final int no_btn = 0x7f08014d;

   public static final int notification_background = 0x7f080151;

   public static final int notification_main_column = 0x7f080152;

   public static final int notification_main_column_container = 0x7f080153;

   public static final int off = 0x7f080154;

   public static final int ok_btn = 0x7f080155;

   public static final int ok_new__btn = 0x7f080156;

   /**
    * outline, declared near the end, takes 0x7f080158 between on (0x7f080157) and packed
    * (0x7f080159).
    */
   public static final int on = 0x7f080157;

   public static final int packed = 0x7f080159;

   public static final int par_1_txt = 0x7f08015a;

   public static final int parallax = 0x7f08015b;

   public static final int param_edi = 0x7f08015c;

   public static final int parent = 0x7f08015d;

   public static final int parentPanel = 0x7f08015e;

   public static final int parent_matrix = 0x7f08015f;

   public static final int password_toggle = 0x7f080160;

   public static final int paste_btn = 0x7f080161;

   public static final int path_scroll_lay = 0x7f080162;

   public static final int path_txt = 0x7f080163;

   public static final int percent = 0x7f080166;

   public static final int pin = 0x7f080167;

   public static final int popup = 0x7f08016e;

   public static final int popup_core = 0x7f08016f;

   public static final int pos_btn = 0x7f080170;

   public static final int prevw_1__img = 0x7f080171;

   public static final int prevw_1__txt = 0x7f080172;

   public static final int prevw_2__img = 0x7f080173;

   public static final int prevw_2__txt = 0x7f080174;

   public static final int progress_circular = 0x7f080175;

   public static final int progress_horizontal = 0x7f080176;

   public static final int radio = 0x7f080177;

   public static final int recent_btn = 0x7f080178;

   public static final int res_btn = 0x7f08017c;

   public static final int reset_btn = 0x7f08017d;

   public static final int right = 0x7f08017e;

   public static final int right_icon = 0x7f08017f;

   public static final int right_side = 0x7f080180;

   /**
    * Blank final assigned 0x7f080181 in the static block, right after right_side at 0x7f080180.
    */
   public static final int right_txt;

   public static final int rounded = 0x7f080183;

   public static final int row = 0x7f080184;

   public static final int row_index_key = 0x7f080185;

   public static final int row_txt = 0x7f080186;

   public static final int sample_img = 0x7f080187;

   public static final int save_as__edi = 0x7f080189;

   public static final int save_as__lay = 0x7f08018a;

   public static final int save_as_txt = 0x7f08018b;

   public static final int save_non_transition_alpha = 0x7f08018c;

   public static final int save_overlay_view = 0x7f08018d;

   public static final int scale = 0x7f08018e;

   public static final int screen = 0x7f08018f;

   public static final int scrollIndicatorDown = 0x7f080191;

   public static final int scrollIndicatorUp = 0x7f080192;

   public static final int scrollView = 0x7f080193;

   public static final int scrollView1 = 0x7f080194;

   public static final int scrollable = 0x7f080195;

   public static final int sdc_btn = 0x7f080196;

   /**
    * search_badge to search_voice_btn are ten consecutive values, 0x7f080197 to 0x7f0801a0.
    */
   public static final int search_badge = 0x7f080197;

   public static final int search_bar = 0x7f080198;

   public static final int search_button = 0x7f080199;

   public static final int search_close_btn = 0x7f08019a;

   public static final int search_edit_frame = 0x7f08019b;

   public static final int search_go_btn = 0x7f08019c;

   public static final int search_mag_icon = 0x7f08019d;

   public static final int search_plate = 0x7f08019e;

   public static final int search_src_text = 0x7f08019f;

   public static final int search_voice_btn = 0x7f0801a0;

   public static final int seek_sbar = 0x7f0801a1;

   public static final int select_dialog_listview = 0x7f0801a2;

   public static final int selected = 0x7f0801a5;

   public static final int set_btn = 0x7f0801a8;

   public static final int set_edi__btn = 0x7f0801a9;

   public static final int shortcut = 0x7f0801ab;

   public static final int showCustom = 0x7f0801ac;

   public static final int showHome = 0x7f0801ad;

   public static final int showTitle = 0x7f0801ae;

   public static final int slide = 0x7f0801b0;

   public static final int smallLabel = 0x7f0801b1;

   public static final int smaller_btn = 0x7f0801b2;

   public static final int snackbar_action = 0x7f0801b3;

   public static final int snackbar_text = 0x7f0801b4;

   public static final int spacer = 0x7f0801b7;

   public static final int split_action_bar = 0x7f0801bb;

   public static final int spread = 0x7f0801bc;

   public static final int spread_inside = 0x7f0801bd;

   public static final int src_atop = 0x7f0801be;

   public static final int src_in = 0x7f0801bf;

   public static final int src_over = 0x7f0801c0;

   public static final int standard = 0x7f0801c1;

   public static final int start = 0x7f0801c2;

   public static final int status_bar_latest_event_content = 0x7f0801c3;

   public static final int stretch = 0x7f0801c5;

   public static final int submenuarrow = 0x7f0801c6;

   public static final int submit_area = 0x7f0801c7;

   public static final int swatchView = 0x7f0801c8;

   /**
    * Blank final given 0x7f0801cb in the static block; tabMode at 0x7f0801cc follows it by value.
    */
   public static final int symb_img;

   public static final int tabMode = 0x7f0801cc;

   /**
    * Nine tag_ fields run from 0x7f0801cf to 0x7f0801d7, one apart.
    */
   public static final int tag_accessibility_actions = 0x7f0801cf;

   public static final int tag_accessibility_clickable_spans = 0x7f0801d0;

   public static final int tag_accessibility_heading = 0x7f0801d1;

   public static final int tag_accessibility_pane_title = 0x7f0801d2;

   public static final int tag_attached_disposables = 0x7f0801d3;

   public static final int tag_screen_reader_focusable = 0x7f0801d4;

   public static final int tag_transition_group = 0x7f0801d5;

   public static final int tag_unhandled_key_event_manager = 0x7f0801d6;

   public static final int tag_unhandled_key_listeners = 0x7f0801d7;

   public static final int test_checkbox_android_button_tint = 0x7f0801d8;

   public static final int test_checkbox_app_button_tint = 0x7f0801d9;

   public static final int text = 0x7f0801da;

   public static final int text2 = 0x7f0801db;

   public static final int textSpacerNoButtons = 0x7f0801dd;

   public static final int textSpacerNoTitle = 0x7f0801de;

   /**
    * text_input_end_icon, declared near the end, takes 0x7f0801e0, one below this field's
    * 0x7f0801e1 and after textSpacerNoTitle at 0x7f0801de.
    */
   public static final int text_input_start_icon = 0x7f0801e1;

   /**
    * textinput_counter through textinput_suffix_text are six consecutive values, 0x7f0801e2 to
    * 0x7f0801e7.
    */
   public static final int textinput_counter = 0x7f0801e2;

   public static final int textinput_error = 0x7f0801e3;

   public static final int textinput_helper_text = 0x7f0801e4;

   public static final int textinput_placeholder = 0x7f0801e5;

   public static final int textinput_prefix_text = 0x7f0801e6;

   public static final int textinput_suffix_text = 0x7f0801e7;

   public static final int thm2_btn = 0x7f0801ea;

   public static final int thm2_txt = 0x7f0801eb;

   public static final int thumbnail = 0x7f0801ec;

   public static final int time = 0x7f0801ed;

   public static final int time_picker_1 = 0x7f0801ee;

   public static final int time_txt = 0x7f0801ef;

   public static final int title = 0x7f0801f0;

   public static final int titleDividerNoCustom = 0x7f0801f1;

   public static final int title_btn = 0x7f0801f2;

   public static final int title_edi = 0x7f0801f3;

   public static final int title_template = 0x7f0801f5;

   /**
    * Receives 0x7f0801f6 from the static block; toolbar_lay, declared near the end, takes
    * 0x7f0801f8 just before top at 0x7f0801f9, and top_txt below receives 0x7f0801fb.
    */
   public static final int title_txt;

   public static final int top = 0x7f0801f9;

   public static final int topPanel = 0x7f0801fa;

   public static final int top_txt;

   public static final int touch_outside = 0x7f0801fc;

   /**
    * transition_current_scene through transition_transform hold five consecutive values,
    * 0x7f0801ff to 0x7f080203.
    */
   public static final int transition_current_scene = 0x7f0801ff;

   public static final int transition_layout_save = 0x7f080200;

   public static final int transition_position = 0x7f080201;

   public static final int transition_scene_layoutid_cache = 0x7f080202;

   public static final int transition_transform = 0x7f080203;

   /**
    * Blank final set to 0x7f080206 in the static block, which places it before txt_time_ago at
    * 0x7f08020b.
    */
   public static final int txt_message;

   public static final int txt_time_ago = 0x7f08020b;

   public static final int txt_time_sel = 0x7f08020c;

   public static final int txt_title = 0x7f08020d;

   public static final int txt_version = 0x7f08020e;

   public static final int type_btn = 0x7f080211;

   public static final int type_txt = 0x7f080213;

   public static final int unchecked = 0x7f080214;

   /**
    * Receives 0x7f080215 in the static block, between unchecked (0x7f080214) and uniform
    * (0x7f080216).
    */
   public static final int underline_lay;

   public static final int uniform = 0x7f080216;

   public static final int unlabeled = 0x7f080217;

   public static final int up = 0x7f080218;

   public static final int up_btn = 0x7f080219;

   public static final int useLogo = 0x7f08021a;

   public static final int valueView = 0x7f08021b;

   public static final int value_txt = 0x7f08021c;

   public static final int vars_btn = 0x7f08021d;

   public static final int vars_lay = 0x7f08021e;

   public static final int vars_txt = 0x7f08021f;

   /**
    * visible, declared near the end, takes 0x7f080221, one above this field's 0x7f080220.
    */
   public static final int view_offset_helper = 0x7f080220;

   /**
    * wide, declared near the end, takes 0x7f080226, one below this field.
    */
   public static final int withText = 0x7f080227;

   public static final int withinBounds = 0x7f080228;

   public static final int wrap = 0x7f080229;

   public static final int wrap_content = 0x7f08022a;

   /**
    * Highest value in the class. Every value here is a positive int, because the top byte 0x7f is
    * below 0x80 and so the sign bit is never set.
    */
   public static final int yes_btn = 0x7f08022b;

   /**
    * Start of a block declared after the alphabetical list whose values come first by number: ALT
    * through TOP_START take 0x7f080000 to 0x7f08000b in the order they are declared.
    */
   public static final int ALT = 0x7f080000;

   public static final int BOTTOM_END = 0x7f080001;

   public static final int BOTTOM_START = 0x7f080002;

   public static final int CTRL = 0x7f080003;

   public static final int FUNCTION = 0x7f080004;

   public static final int META = 0x7f080005;

   public static final int PLAYBACK = 0x7f080006;

   public static final int RECORDING = 0x7f080007;

   public static final int SHIFT = 0x7f080008;

   public static final int SYM = 0x7f080009;

   public static final int TOP_END = 0x7f08000a;

   public static final int TOP_START = 0x7f08000b;

   /**
    * Its value 0x7f08000c closes the space between TOP_START (0x7f08000b) and
    * accessibility_custom_action_0 (0x7f08000d), so the values from ALT through
    * accessibility_custom_action_9 form one unbroken run of 45.
    */
   public static final int accessibility_action_clickable_span = 0x7f08000c;

   /**
    * Takes 0x7f08002e; the next value, 0x7f08002f, belongs to action_bar near the top of the
    * class.
    */
   public static final int action0 = 0x7f08002e;

   public static final int alertTitle = 0x7f08004c;

   public static final int always = 0x7f08004f;

   public static final int never = 0x7f080149;

   public static final int none = 0x7f08014e;

   public static final int normal = 0x7f08014f;

   public static final int outline = 0x7f080158;

   public static final int visible = 0x7f080221;

   /**
    * blocking (0x7f08005b) and bottom (0x7f08005c) sit between bigger_btn at 0x7f08005a and the
    * static-block value of bottom_txt at 0x7f08005d.
    */
   public static final int blocking = 0x7f08005b;

   public static final int italic = 0x7f080101;

   public static final int bottom = 0x7f08005c;

   /**
    * The four cancel fields are declared in a different order from their values: this one is
    * 0x7f08006d, while cancel_action, declared after it, is 0x7f08006b.
    */
   public static final int cancel_button = 0x7f08006d;

   public static final int cancel_action = 0x7f08006b;

   public static final int cancel_btn = 0x7f08006c;

   public static final int cancel_new__btn = 0x7f08006e;

   public static final int checked = 0x7f080078;

   public static final int wide = 0x7f080226;

   public static final int left = 0x7f080114;

   public static final int light = 0x7f080116;

   public static final int text_input_end_icon = 0x7f0801e0;

   public static final int toolbar_lay = 0x7f0801f8;

   // Assigned at class initialization, so these are not compile-time constants.
   static {
      // Each of the fourteen blank finals declared above gets exactly one assignment here; Java
      // requires a blank static final to be definitely assigned once in a static initializer, so
      // dropping or repeating a line is a compile error. These lines run once, when the JVM first
      // initializes the class, for example on the first read of one of these fields; reading only
      // the constant fields does not trigger initialization, since their values are already copied
      // into the reader.
      bottom_txt = 0x7f08005d;
      btn_later = 0x7f080066;
      btn_no = 0x7f080067;
      btn_rate = 0x7f080069;
      gap_1 = 0x7f0800dd;
      inner_2_lay = 0x7f0800fd;
      input_edi = 0x7f0800ff;
      left_txt = 0x7f080115;
      right_txt = 0x7f080181;
      symb_img = 0x7f0801cb;
      title_txt = 0x7f0801f6;
      top_txt = 0x7f0801fb;
      txt_message = 0x7f080206;
      // None of the lines in this block reads another field, so their order inside the block can
      // change without affecting any value.
      underline_lay = 0x7f080215;
   }
}
