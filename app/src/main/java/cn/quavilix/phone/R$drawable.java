/*
 * Maps each image name to an int ID that callers pass wherever a drawable ID is expected. Every
 * value has the upper half 0x7f02, and the low half rises by one per declaration from 0x0000 on
 * the first constant to 0x0077 on the last, so the 120 constants are distinct and leave no gaps.
 * The upper half differs from the one in every sibling class here, so a drawable ID never equals a
 * color, layout, string or view ID. Each field is a compile-time constant, so referencing classes
 * hold a copy of its value and must be recompiled after a change.
 */
package cn.quavilix.phone;

public final class R$drawable {
	/**
	 * The low half of any constant here equals its zero-based position, e.g. guide01 at 0x7f02001f
	 * is position 31, the 32nd entry.
	 */
	public static final int about_icon=0x7f020000;
	public static final int about_version_bg=0x7f020001;
	public static final int alertdlg_bottom_bg=0x7f020002;
	public static final int alertdlg_bottom_bg_simple=0x7f020003;
	public static final int alertdlg_content_bg=0x7f020004;
	public static final int alertdlg_content_bg_big=0x7f020005;
	public static final int alertdlg_title_bg=0x7f020006;
	public static final int andou_progressbar_bg=0x7f020007;
	/**
	 * Holds 0x0008 between andou_progressbar_bg and bg_list_item_normal, so sorting these fields
	 * by name would not keep the values in ascending order.
	 */
	public static final int quavilix=0x7f020008;
	public static final int bg_list_item_normal=0x7f020009;
	public static final int bg_list_item_pressed=0x7f02000a;
	/**
	 * The btn_ entries run from 0x000b to 0x001a; where a plain name has _nor/_normal and _pressed
	 * variants, the plain one takes the lowest value, e.g. btn_ok 0x000e, btn_ok_normal 0x000f,
	 * btn_ok_pressed 0x0010.
	 */
	public static final int btn_back_normal=0x7f02000b;
	public static final int btn_back_pressed=0x7f02000c;
	public static final int btn_help=0x7f02000d;
	public static final int btn_ok=0x7f02000e;
	public static final int btn_ok_normal=0x7f02000f;
	public static final int btn_ok_pressed=0x7f020010;
	public static final int btn_shutdown=0x7f020011;
	public static final int btn_shutdown_nor=0x7f020012;
	public static final int btn_shutdown_pressed=0x7f020013;
	public static final int btn_starup=0x7f020014;
	public static final int btn_starup_nor=0x7f020015;
	public static final int btn_starup_pressed=0x7f020016;
	public static final int btn_title_back=0x7f020017;
	public static final int btn_wifi_setting=0x7f020018;
	public static final int btn_wifi_setting_nor=0x7f020019;
	public static final int btn_wifi_setting_pressed=0x7f02001a;
	/**
	 * button_bg is 0x001b, and its disable, normal and pressed variants follow at 0x001c through
	 * 0x001e.
	 */
	public static final int button_bg=0x7f02001b;
	public static final int button_bg_disable=0x7f02001c;
	public static final int button_bg_normal=0x7f02001d;
	public static final int button_bg_pressed=0x7f02001e;
	/**
	 * The four guide images are consecutive, so guide0N is 0x7f02001e + N, e.g. guide03 is
	 * 0x7f020021.
	 */
	public static final int guide01=0x7f02001f;
	public static final int guide02=0x7f020020;
	public static final int guide03=0x7f020021;
	public static final int guide04=0x7f020022;
	public static final int guide_dian=0x7f020023;
	public static final int guide_dian_on=0x7f020024;
	public static final int help_install=0x7f020025;
	public static final int ic_help=0x7f020026;
	public static final int ic_help_pressed=0x7f020027;
	public static final int icon=0x7f020028;
	public static final int icon_notification=0x7f020029;
	public static final int line_seperator=0x7f02002a;
	public static final int menu_about_us=0x7f02002b;
	public static final int menu_connect=0x7f02002c;
	public static final int menu_help=0x7f02002d;
	public static final int messenger_btn_back_normal=0x7f02002e;
	public static final int messenger_btn_back_pressed=0x7f02002f;
	public static final int messenger_toast_bg=0x7f020030;
	public static final int messenger_xml_btn_back=0x7f020031;
	public static final int pannel=0x7f020032;
	public static final int progress_horizontal_green=0x7f020033;
	public static final int share_app=0x7f020034;
	public static final int splash_bg=0x7f020035;
	public static final int titlebar_mainbg_nor=0x7f020036;
	/**
	 * The next 22 constants, up to the line before the gridview background, fill exactly 0x0037
	 * through 0x004c.
	 */
	public static final int umeng_fb_bar_bg=0x7f020037;
	public static final int umeng_fb_blank_selector=0x7f020038;
	public static final int umeng_fb_bottom_banner=0x7f020039;
	public static final int umeng_fb_dev_bubble=0x7f02003a;
	public static final int umeng_fb_gradient_green=0x7f02003b;
	public static final int umeng_fb_gradient_orange=0x7f02003c;
	public static final int umeng_fb_gray_frame=0x7f02003d;
	public static final int umeng_fb_list_item=0x7f02003e;
	public static final int umeng_fb_list_item_pressed=0x7f02003f;
	public static final int umeng_fb_list_item_selector=0x7f020040;
	public static final int umeng_fb_point_new=0x7f020041;
	public static final int umeng_fb_point_normal=0x7f020042;
	public static final int umeng_fb_see_list_normal=0x7f020043;
	public static final int umeng_fb_see_list_pressed=0x7f020044;
	public static final int umeng_fb_see_list_selector=0x7f020045;
	public static final int umeng_fb_statusbar_icon=0x7f020046;
	public static final int umeng_fb_submit_selector=0x7f020047;
	public static final int umeng_fb_top_banner=0x7f020048;
	public static final int umeng_fb_user_bubble=0x7f020049;
	public static final int umeng_fb_write_normal=0x7f02004a;
	public static final int umeng_fb_write_pressed=0x7f02004b;
	public static final int umeng_fb_write_selector=0x7f02004c;
	/**
	 * The following 33 constants fill 0x004d through 0x006d, one per line.
	 */
	public static final int umeng_share_bg_gridview=0x7f02004d;
	public static final int umeng_share_bg_shareitem_nor=0x7f02004e;
	public static final int umeng_share_bg_shareitem_sel=0x7f02004f;
	/**
	 * The twelve numbered faces hold 0x0050 through 0x005b, so face NN has the low half 0x004f +
	 * NN, e.g. face 12 is 0x005b.
	 */
	public static final int umeng_share_face_01=0x7f020050;
	public static final int umeng_share_face_02=0x7f020051;
	public static final int umeng_share_face_03=0x7f020052;
	public static final int umeng_share_face_04=0x7f020053;
	public static final int umeng_share_face_05=0x7f020054;
	public static final int umeng_share_face_06=0x7f020055;
	public static final int umeng_share_face_07=0x7f020056;
	public static final int umeng_share_face_08=0x7f020057;
	public static final int umeng_share_face_09=0x7f020058;
	public static final int umeng_share_face_10=0x7f020059;
	public static final int umeng_share_face_11=0x7f02005a;
	public static final int umeng_share_face_12=0x7f02005b;
	public static final int umeng_share_gridview_item=0x7f02005c;
	public static final int umeng_share_gridview_item_sel=0x7f02005d;
	public static final int umeng_share_logo_doub=0x7f02005e;
	public static final int umeng_share_logo_renren=0x7f02005f;
	public static final int umeng_share_logo_sina=0x7f020060;
	public static final int umeng_share_logo_tenc=0x7f020061;
	public static final int umeng_share_send=0x7f020062;
	public static final int umeng_share_send_button_nor=0x7f020063;
	public static final int umeng_share_send_button_sel=0x7f020064;
	public static final int umeng_share_shareitem=0x7f020065;
	public static final int umeng_share_shareto=0x7f020066;
	public static final int umeng_share_shareto_stroke=0x7f020067;
	public static final int umeng_share_shareto_title=0x7f020068;
	public static final int umeng_share_update_bottom=0x7f020069;
	public static final int umeng_share_update_button=0x7f02006a;
	public static final int umeng_share_update_button_nor=0x7f02006b;
	public static final int umeng_share_update_button_sel=0x7f02006c;
	public static final int umeng_share_update_main=0x7f02006d;
	/**
	 * Each indicator base name comes before its _off and _on variants: usb at 0x006e, 0x006f and
	 * 0x0070, then the wifi trio at 0x0071 through 0x0073.
	 */
	public static final int usb_indicator=0x7f02006e;
	public static final int usb_indicator_off=0x7f02006f;
	public static final int usb_indicator_on=0x7f020070;
	public static final int wifi_indicator=0x7f020071;
	public static final int wifi_indicator_off=0x7f020072;
	public static final int wifi_indicator_on=0x7f020073;
	public static final int wifi_setting_arrow=0x7f020074;
	public static final int wifi_setting_devide=0x7f020075;
	public static final int youjiantou=0x7f020076;
	/**
	 * The range ends here at 0x0077, so 0x7f020078 is the lowest drawable value not yet taken.
	 */
	public static final int zuojiantou=0x7f020077;
}
