/*
 * Gives each view an int ID that callers pass wherever a view ID is expected. All 105 constants
 * share the upper half 0x7f0a, and their low halves cover 0x0000 through 0x0068 exactly once each,
 * but declaration order is not numeric order: btn_titile_back holds 0x0000 while the first line
 * holds 0x0001. The values are compile-time constants copied into referencing classes, so a
 * changed value takes effect there only after those classes are recompiled.
 */
package cn.quavilix.phone;

public final class R$id {
	/**
	 * The nine constants through titleVG take 0x0000 to 0x0009 except 0x0005, which notify_linear
	 * further down holds.
	 */
	public static final int about_version_tv=0x7f0a0001;
	public static final int btn_about_feedback=0x7f0a0002;
	public static final int btn_about_sns=0x7f0a0003;
	public static final int btn_cancle=0x7f0a0007;
	public static final int btn_download=0x7f0a0006;
	public static final int btn_titile_back=0x7f0a0000;
	public static final int buttonVG=0x7f0a0009;
	public static final int title=0x7f0a0008;
	public static final int titleVG=0x7f0a0004;
	/**
	 * Up to myImageScrollView, these 18 constants fill 0x000d through 0x001e out of order; 0x000a
	 * to 0x000c belong to the three messenger_ constants right after.
	 */
	public static final int quavilix_icon=0x7f0a001a;
	public static final int back_home=0x7f0a0016;
	public static final int connect_mode_indicator=0x7f0a001d;
	public static final int connet_mode_textview=0x7f0a001e;
	public static final int custom_title=0x7f0a0015;
	public static final int help_content=0x7f0a0018;
	public static final int help_title=0x7f0a0017;
	public static final int message=0x7f0a0019;
	public static final int start_and_stop=0x7f0a001b;
	public static final int wifi_setting=0x7f0a001c;
	/**
	 * guide_dianN_img is 0x000e + N for N from 1 to 4, and guide_dian_layout takes 0x000e itself.
	 */
	public static final int guide_dian1_img=0x7f0a000f;
	public static final int guide_dian2_img=0x7f0a0010;
	public static final int guide_dian3_img=0x7f0a0011;
	public static final int guide_dian4_img=0x7f0a0012;
	public static final int guide_dian_layout=0x7f0a000e;
	public static final int img_left_go=0x7f0a0013;
	public static final int img_right_go=0x7f0a0014;
	public static final int myImageScrollView=0x7f0a000d;
	public static final int messenger_cancel=0x7f0a000c;
	public static final int messenger_hide=0x7f0a000b;
	public static final int messenger_quit=0x7f0a000a;
	/**
	 * The six constants through wordCount occupy 0x005b through 0x0060.
	 */
	public static final int background=0x7f0a005b;
	public static final int bottom=0x7f0a0060;
	public static final int main=0x7f0a005f;
	public static final int title_bar=0x7f0a005c;
	public static final int topic_listview=0x7f0a005d;
	public static final int wordCount=0x7f0a005e;
	/**
	 * These six take 0x0061 and 0x0064 through 0x0068; 0x0062 and 0x0063 belong to image and
	 * nickName further down.
	 */
	public static final int edit=0x7f0a0061;
	public static final int btnFrom=0x7f0a0067;
	public static final int btnSend=0x7f0a0068;
	public static final int btnTopic=0x7f0a0066;
	public static final int gridView=0x7f0a0064;
	public static final int btnFaces=0x7f0a0065;
	/**
	 * shareto and shareto_top take 0x0052 and 0x0053, and each btnTo constant sits just below its
	 * tv constant (0x0054/0x0056, 0x0057/0x0058, 0x0059/0x005a); 0x0055 belongs to btn below.
	 */
	public static final int shareto=0x7f0a0052;
	public static final int shareto_top=0x7f0a0053;
	public static final int btnToTenc=0x7f0a0054;
	public static final int tvtenc=0x7f0a0056;
	public static final int btnToSina=0x7f0a0057;
	public static final int tvsina=0x7f0a0058;
	public static final int btnToRenR=0x7f0a0059;
	public static final int tvrenr=0x7f0a005a;
	public static final int umeng_fb_feedbackpreview=0x7f0a0044;
	public static final int umeng_fb_new_reply_alert_title=0x7f0a0047;
	public static final int notify_linear=0x7f0a0005;
	public static final int btn=0x7f0a0055;
	public static final int nickName=0x7f0a0063;
	public static final int image=0x7f0a0062;
	/**
	 * The three mode_ views hold 0x0022 to 0x0024, right after switch_connet_mode_textview and the
	 * two wifi_setting_ IDs at 0x001f to 0x0021.
	 */
	public static final int mode_notification_textview=0x7f0a0022;
	public static final int mode_address_textview=0x7f0a0023;
	public static final int mode_ipaddress_textview=0x7f0a0024;
	public static final int switch_connet_mode_textview=0x7f0a001f;
	/**
	 * Shares its name with a drawable constant, but the values differ (0x7f0a0020 here, 0x7f020074
	 * there), so one cannot stand in for the other.
	 */
	public static final int wifi_setting_arrow=0x7f0a0020;
	public static final int wifi_setting_devide=0x7f0a0021;
	public static final int passcode_tv=0x7f0a0025;
	public static final int web_accesspwd=0x7f0a0026;
	public static final int splash_textview=0x7f0a0029;
	public static final int splash_progress_linear=0x7f0a0027;
	public static final int progress_horizontal=0x7f0a0028;
	/**
	 * Two parallel groups of seven: the analyse constants hold 0x002a to 0x0030 and the common
	 * ones 0x0031 to 0x0037, with the suffixes in the same value order: app, appIcon,
	 * progress_text, notification, title, description, progress_bar.
	 */
	public static final int umeng_analyse_app=0x7f0a002a;
	public static final int umeng_analyse_appIcon=0x7f0a002b;
	public static final int umeng_analyse_description=0x7f0a002f;
	public static final int umeng_analyse_notification=0x7f0a002d;
	public static final int umeng_analyse_progress_bar=0x7f0a0030;
	public static final int umeng_analyse_progress_text=0x7f0a002c;
	public static final int umeng_analyse_title=0x7f0a002e;
	public static final int umeng_common_app=0x7f0a0031;
	public static final int umeng_common_appIcon=0x7f0a0032;
	public static final int umeng_common_description=0x7f0a0036;
	public static final int umeng_common_notification=0x7f0a0034;
	public static final int umeng_common_progress_bar=0x7f0a0037;
	public static final int umeng_common_progress_text=0x7f0a0033;
	public static final int umeng_common_title=0x7f0a0035;
	/**
	 * From here to the end, the constants fill 0x0038 through 0x0051 almost in line order, with
	 * 0x0044 and 0x0047 declared earlier.
	 */
	public static final int umeng_fb_atomLinearLayout=0x7f0a0038;
	public static final int umeng_fb_atom_left_margin=0x7f0a0039;
	public static final int umeng_fb_atom_right_margin=0x7f0a003d;
	public static final int umeng_fb_atomtxt=0x7f0a003b;
	public static final int umeng_fb_bubble=0x7f0a003a;
	public static final int umeng_fb_conversation_title=0x7f0a003e;
	public static final int umeng_fb_stateOrTime=0x7f0a003c;
	public static final int umeng_fb_bottom_sub=0x7f0a003f;
	public static final int umeng_fb_btnSendFb=0x7f0a0041;
	public static final int umeng_fb_editTxtFb=0x7f0a0040;
	public static final int umeng_fb_imgBtn_submitFb=0x7f0a0042;
	public static final int umeng_fb_new_reply_notifier=0x7f0a0043;
	public static final int umeng_fb_dev_reply=0x7f0a0045;
	public static final int umeng_fb_state_or_date=0x7f0a0046;
	public static final int umeng_fb_new_dev_reply_box=0x7f0a0048;
	public static final int umeng_fb_exitBtn=0x7f0a0049;
	public static final int umeng_fb_see_detail_btn=0x7f0a004a;
	public static final int umeng_fb_rootId=0x7f0a004b;
	public static final int umeng_fb_goback_btn=0x7f0a004c;
	public static final int umeng_fb_see_list_btn=0x7f0a004d;
	public static final int umeng_fb_content=0x7f0a004e;
	public static final int umeng_fb_age_spinner=0x7f0a004f;
	public static final int umeng_fb_gender_spinner=0x7f0a0050;
	/**
	 * The highest value in the class is 0x0068 on btnSend, so 0x7f0a0069 is the lowest value not
	 * yet taken.
	 */
	public static final int umeng_fb_submit=0x7f0a0051;
}
