package com.belsaro.android.lib;

public final class R {
    public static final class attr {
        public static int shelfBackground = 0x7f010000;
        public static int name = 0x7f010001;
        public static int label = 0x7f010002;
        public static int storeClass = 0x7f010003;
        public static int collapsible = 0x7f010004;
        public static int src_expanded = 0x7f010005;
        public static int src_collapsed = 0x7f010006;
        public static int indent_width = 0x7f010007;
        public static int handle_trackball_press = 0x7f010008;
        public static int indicator_gravity = 0x7f010009;
        public static int indicator_background = 0x7f01000a;
        public static int row_background = 0x7f01000b;
        public static int numberPickerStyle = 0x7f01000c;
        public static int numberPickerUpButtonStyle = 0x7f01000d;
        public static int numberPickerDownButtonStyle = 0x7f01000e;
        public static int numberPickerInputTextStyle = 0x7f01000f;
        public static int solidColor = 0x7f010010;
        public static int flingable = 0x7f010011;
        public static int selectionDivider = 0x7f010012;
        public static int selectionDividerHeight = 0x7f010013;
    }
    public static final class drawable {
        public static int balloon_disclosure=0x7f020097;
        public static int balloon_overlay_bg_selector=0x7f020098;
        public static int balloon_overlay_close=0x7f020099;
        public static int balloon_overlay_focused=0x7f02009a;
        public static int balloon_overlay_unfocused=0x7f02009b;
        public static int ic_media_fullscreen_shrink=0x7f0200a8;
        public static int ic_media_fullscreen_stretch=0x7f0200a9;
        public static int ic_media_pause=0x7f0200aa;
        public static int ic_media_play=0x7f0200ab;
        public static int np_numberpicker_down_btn_holo_dark=0x7f0200bb;
        public static int np_numberpicker_down_btn_holo_light=0x7f0200bc;
        public static int np_numberpicker_down_disabled_focused_holo_dark=0x7f0200bd;
        public static int np_numberpicker_down_disabled_focused_holo_light=0x7f0200be;
        public static int np_numberpicker_down_disabled_holo_dark=0x7f0200bf;
        public static int np_numberpicker_down_disabled_holo_light=0x7f0200c0;
        public static int np_numberpicker_down_focused_holo_dark=0x7f0200c1;
        public static int np_numberpicker_down_focused_holo_light=0x7f0200c2;
        public static int np_numberpicker_down_longpressed_holo_dark=0x7f0200c3;
        public static int np_numberpicker_down_longpressed_holo_light=0x7f0200c4;
        public static int np_numberpicker_down_normal_holo_dark=0x7f0200c5;
        public static int np_numberpicker_down_normal_holo_light=0x7f0200c6;
        public static int np_numberpicker_down_pressed_holo_dark=0x7f0200c7;
        public static int np_numberpicker_down_pressed_holo_light=0x7f0200c8;
        public static int np_numberpicker_selection_divider=0x7f0200c9;
        public static int np_numberpicker_up_btn_holo_dark=0x7f0200ca;
        public static int np_numberpicker_up_btn_holo_light=0x7f0200cb;
        public static int np_numberpicker_up_disabled_focused_holo_dark=0x7f0200cc;
        public static int np_numberpicker_up_disabled_focused_holo_light=0x7f0200cd;
        public static int np_numberpicker_up_disabled_holo_dark=0x7f0200ce;
        public static int np_numberpicker_up_disabled_holo_light=0x7f0200cf;
        public static int np_numberpicker_up_focused_holo_dark=0x7f0200d0;
        public static int np_numberpicker_up_focused_holo_light=0x7f0200d1;
        public static int np_numberpicker_up_longpressed_holo_dark=0x7f0200d2;
        public static int np_numberpicker_up_longpressed_holo_light=0x7f0200d3;
        public static int np_numberpicker_up_normal_holo_dark=0x7f0200d4;
        public static int np_numberpicker_up_normal_holo_light=0x7f0200d5;
        public static int np_numberpicker_up_pressed_holo_dark=0x7f0200d6;
        public static int np_numberpicker_up_pressed_holo_light=0x7f0200d7;
        public static int quickaction_arrow_down=0x7f0200d9;
        public static int quickaction_arrow_down_debug=0x7f0200da;
        public static int quickaction_arrow_up=0x7f0200db;
        public static int quickaction_arrow_up_debug=0x7f0200dc;
        public static int quickaction_bottom_frame=0x7f0200dd;
        public static int quickaction_slider_background=0x7f0200de;
        public static int quickaction_slider_btn=0x7f0200df;
        public static int quickaction_slider_btn_normal=0x7f0200e0;
        public static int quickaction_slider_btn_on=0x7f0200e1;
        public static int quickaction_slider_btn_pressed=0x7f0200e2;
        public static int quickaction_slider_btn_selected=0x7f0200e3;
        public static int quickaction_slider_grip_left=0x7f0200e4;
        public static int quickaction_slider_grip_right=0x7f0200e5;
        public static int quickaction_top_frame=0x7f0200e6;
        public static int quickcontact_drop_shadow=0x7f0200e7;
        public static int shelves_spotlight=0x7f0200ea;
        public static int shelves_spotlight_blue=0x7f0200eb;
        public static int tree_collapsed=0x7f020105;
        public static int tree_divider=0x7f020106;
        public static int tree_expanded=0x7f020107;
        public static int tree_list_selector_background=0x7f020108;
        public static int tree_list_selector_background_disabled=0x7f020109;
        public static int tree_list_selector_background_focus=0x7f02010a;
        public static int tree_list_selector_background_longpress=0x7f02010b;
        public static int tree_list_selector_background_pressed=0x7f02010c;
        public static int tree_list_selector_background_transition=0x7f02010d;
    }
    public static final class id {
        public static int bottom=0x7f070001;
        public static int center=0x7f070008;
        public static int center_horizontal=0x7f070006;
        public static int center_vertical=0x7f070004;
        public static int clip_horizontal=0x7f07000b;
        public static int clip_vertical=0x7f07000a;
        public static int balloon_inner_layout=0x7f07000c;
        public static int balloon_close=0x7f07000d;
        public static int fill=0x7f070009;
        public static int fill_horizontal=0x7f070007;
        public static int fill_vertical=0x7f070005;
        public static int left=0x7f070002;
        public static int right=0x7f070003;
        public static int top=0x7f070000;
        public static int iv_icon=0x7f070041;
        public static int tv_title=0x7f070042;
        public static int balloon_main_layout=0x7f070043;
        public static int balloon_item_title=0x7f070044;
        public static int balloon_item_snippet=0x7f070045;
        public static int balloon_disclosure=0x7f070046;
        public static int pause=0x7f07009e;
        public static int ffwd=0x7f07009f;
        public static int prev=0x7f07009c;
        public static int rew=0x7f07009d;
        public static int next=0x7f0700a0;
        public static int time_current=0x7f0700a1;
        public static int mediacontroller_progress=0x7f0700a2;
        public static int time=0x7f0700a3;
        public static int fullscreen=0x7f0700a4;
        public static int np_increment=0x7f0700a5;
        public static int np_numberpicker_input=0x7f0700a6;
        public static int np_decrement=0x7f0700a7;
        public static int arrow_up=0x7f0700be;
        public static int mainContainer=0x7f0700bf;
        public static int tracks=0x7f0700c0;
        public static int arrow_down=0x7f0700c1;
        public static int treeview_list_item_image_layout=0x7f0700ca;
        public static int treeview_list_item_image=0x7f0700cb;
        public static int treeview_list_item_frame=0x7f0700cc;
    }
    public static final class integer {
        public static int np_config_longAnimTime=0x7f080000;
    }
    public static final class layout {
        public static int action_item=0x7f030017;
        public static int balloon_overlay=0x7f030018;
        public static int media_controller=0x7f030032;
        public static int number_picker=0x7f030033;
        public static int quickaction=0x7f03003e;
        public static int tree_list_item_wrapper=0x7f030043;
    }
    public static final class string {
        public static int description=0x7f090004;
        public static int np_number_picker_decrement_button=0x7f090003;
        public static int np_number_picker_increment_button=0x7f090002;
        public static int np_number_picker_increment_scroll_action=0x7f090001;
        public static int np_number_picker_increment_scroll_mode=0x7f090000;
    }
    public static final class style {
        public static int Animations=0x7f0a0011;
        public static int Animations_PopDownMenu=0x7f0a0012;
        public static int Animations_PopDownMenu_Center=0x7f0a0015;
        public static int Animations_PopDownMenu_Left=0x7f0a0013;
        public static int Animations_PopDownMenu_Right=0x7f0a0014;
        public static int Animations_PopUpMenu=0x7f0a0016;
        public static int Animations_PopUpMenu_Center=0x7f0a0019;
        public static int Animations_PopUpMenu_Left=0x7f0a0017;
        public static int Animations_PopUpMenu_Right=0x7f0a0018;
        public static int NPSampleTheme=0x7f0a0000;
        public static int NPSampleTheme_Light=0x7f0a0001;
        public static int NPWidget=0x7f0a0002;
        public static int NPWidget_EditText=0x7f0a000b;
        public static int NPWidget_Holo_EditText=0x7f0a000a;
        public static int NPWidget_Holo_EditText_NumberPickerInputText=0x7f0a0009;
        public static int NPWidget_Holo_ImageButton=0x7f0a000e;
        public static int NPWidget_Holo_ImageButton_NumberPickerDownButton=0x7f0a000d;
        public static int NPWidget_Holo_ImageButton_NumberPickerUpButton=0x7f0a000c;
        public static int NPWidget_Holo_Light_EditText_NumberPickerInputText=0x7f0a0006;
        public static int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton=0x7f0a0008;
        public static int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton=0x7f0a0007;
        public static int NPWidget_Holo_Light_NumberPicker=0x7f0a0005;
        public static int NPWidget_Holo_NumberPicker=0x7f0a0004;
        public static int NPWidget_ImageButton=0x7f0a000f;
        public static int NPWidget_NumberPicker=0x7f0a0003;
        public static int treeViewListStyle=0x7f0a0010;
    }
    public static final class styleable {
        public static final int[] BookStore = {
            0x7f010001, 0x7f010002, 0x7f010003
        };
        public static int BookStore_name = 0;
        public static int BookStore_label = 1;
        public static int BookStore_storeClass = 2;
        public static final int[] NumberPicker = {
            0x010100c4, 0x010100e0, 0x0101011f, 0x01010120,
            0x0101013f, 0x01010140, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013
        };
        public static int NumberPicker_android_orientation = 0;
        public static int NumberPicker_android_fadingEdgeLength = 1;
        public static int NumberPicker_android_maxWidth = 2;
        public static int NumberPicker_android_maxHeight = 3;
        public static int NumberPicker_android_minWidth = 4;
        public static int NumberPicker_android_minHeight = 5;
        public static int NumberPicker_solidColor = 6;
        public static int NumberPicker_flingable = 7;
        public static int NumberPicker_selectionDivider = 8;
        public static int NumberPicker_selectionDividerHeight = 9;
        public static final int[] ShelvesView = {
            0x7f010000
        };
        public static int ShelvesView_shelfBackground = 0;
        public static final int[] TreeViewList = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static int TreeViewList_collapsible = 0;
        public static int TreeViewList_src_expanded = 1;
        public static int TreeViewList_src_collapsed = 2;
        public static int TreeViewList_indent_width = 3;
        public static int TreeViewList_handle_trackball_press = 4;
        public static int TreeViewList_indicator_gravity = 5;
        public static int TreeViewList_indicator_background = 6;
        public static int TreeViewList_row_background = 7;
    }
    public static final class anim {
        public static int grow_from_bottom=0x7f040002;
        public static int grow_from_bottomleft_to_topright=0x7f040003;
        public static int grow_from_bottomright_to_topleft=0x7f040004;
        public static int grow_from_top=0x7f040005;
        public static int grow_from_topleft_to_bottomright=0x7f040006;
        public static int grow_from_topright_to_bottomleft=0x7f040007;
        public static int rail=0x7f040008;
        public static int shrink_from_bottom=0x7f040009;
        public static int shrink_from_bottomleft_to_topright=0x7f04000a;
        public static int shrink_from_bottomright_to_topleft=0x7f04000b;
        public static int shrink_from_top=0x7f04000c;
        public static int shrink_from_topleft_to_bottomright=0x7f04000d;
        public static int shrink_from_topright_to_bottomleft=0x7f04000e;
    }
}
