/*
 * Names text resources as int IDs that callers pass wherever a string ID is expected. The 147
 * constants share the upper half 0x7f07, and their low halves cover 0x0000 through 0x0092 once
 * each, but declaration order is neither numeric nor strictly alphabetical, so a value must be
 * checked against the whole class before it is reused. Neighbouring values tend to group related
 * texts, e.g. the server status texts at 0x0026 through 0x002a. As compile-time constants, the
 * values are copied into referencing classes, which need recompiling when a value changes.
 */
package cn.quavilix.phone;

public final class R$string {
	/**
	 * The 38 UM constants from here to UMViewThread fill exactly 0x0053 through 0x0078, in an
	 * order unrelated to the lines.
	 */
	public static final int UMAppUpdate=0x7f07006f;
	public static final int UMBreak_Network=0x7f07006a;
	public static final int UMContentTooLong=0x7f070054;
	public static final int UMDeleteFeedback=0x7f070064;
	public static final int UMDeleteMsg=0x7f070066;
	public static final int UMDeleteThread=0x7f070062;
	public static final int UMDialog_InstallAPK=0x7f070073;
	public static final int UMEmptyFbNotAllowed=0x7f070053;
	/**
	 * The list-item states run ReSend 0x0055, Sending 0x0056, Fail 0x0057, while Resending sits
	 * apart at 0x0075.
	 */
	public static final int UMFbList_ListItem_State_Fail=0x7f070057;
	public static final int UMFbList_ListItem_State_ReSend=0x7f070055;
	public static final int UMFbList_ListItem_State_Resending=0x7f070075;
	public static final int UMFbList_ListItem_State_Sending=0x7f070056;
	/**
	 * The atom states follow the same pattern: Sending 0x0058 and Resend 0x0059 are adjacent, and
	 * Fail sits apart at 0x0074.
	 */
	public static final int UMFb_Atom_State_Fail=0x7f070074;
	public static final int UMFb_Atom_State_Resend=0x7f070059;
	public static final int UMFb_Atom_State_Sending=0x7f070058;
	public static final int UMFeedbackContent=0x7f07005e;
	public static final int UMFeedbackConversationTitle=0x7f07005c;
	public static final int UMFeedbackGoBack=0x7f070076;
	public static final int UMFeedbackGotIt=0x7f070077;
	public static final int UMFeedbackListTitle=0x7f07005b;
	public static final int UMFeedbackSeeDetail=0x7f070078;
	public static final int UMFeedbackSummit=0x7f07005f;
	public static final int UMFeedbackTitle=0x7f07005d;
	public static final int UMFeedbackUmengTitle=0x7f07005a;
	public static final int UMGprsCondition=0x7f07006d;
	public static final int UMNewReplyAlertTitle=0x7f070061;
	public static final int UMNewReplyFlick=0x7f070067;
	public static final int UMNewReplyHint=0x7f070069;
	public static final int UMNewReplyTitle=0x7f070068;
	/**
	 * UMUpdateTitle through UMToast_IsUpdating take 0x006b to 0x0072 in this value order:
	 * UpdateTitle, NewVersion, GprsCondition, UpdateNow, AppUpdate, UpdatingNow, NotNow,
	 * Toast_IsUpdating.
	 */
	public static final int UMNewVersion=0x7f07006c;
	public static final int UMNotNow=0x7f070071;
	public static final int UMResendFeedback=0x7f070065;
	public static final int UMToast_IsUpdating=0x7f070072;
	public static final int UMUpdateNow=0x7f07006e;
	public static final int UMUpdateTitle=0x7f07006b;
	public static final int UMUpdatingNow=0x7f070070;
	public static final int UMViewFeedback=0x7f070063;
	public static final int UMViewThread=0x7f070060;
	/**
	 * The about_ texts hold 0x000d through 0x0010, except about_info at 0x0051, which sits just
	 * below the UM range.
	 */
	public static final int about_quavilix = 0x7f07000d;
	public static final int about_feedback=0x7f07000f;
	public static final int about_info=0x7f070051;
	public static final int about_version=0x7f07000e;
	public static final int about_weibo=0x7f070010;
	public static final int andou_remind =0x7f07003f;
	public static final int andou_spirit = 0x7f07003e;
	/**
	 * This group spans 0x0020 through 0x002f: the mode texts, wifisetting, open and close,
	 * stopping and starting, the already-started variants, then the addresses and the passcode
	 * label at 0x002f.
	 */
	public static final int quavilix_ap_local_address = 0x7f07002c;
	public static final int quavilix_ap_mode = 0x7f070022;
	public static final int quavilix_close_server = 0x7f070025;
	public static final int quavilix_download_address = 0x7f07002b;
	public static final int quavilix_open_server = 0x7f070024;
	public static final int quavilix_passcode_textview = 0x7f07002f;
	/**
	 * The already-started variants go wifi 0x0028, usb 0x0029, ap 0x002a, an order unlike the mode
	 * texts (usb 0x0020, wifi 0x0021, ap 0x0022), so no fixed offset maps one set onto the other.
	 */
	public static final int quavilix_server_already_started_ap = 0x7f07002a;
	public static final int quavilix_server_already_started_usb = 0x7f070029;
	public static final int quavilix_server_already_started_wifi = 0x7f070028;
	public static final int quavilix_server_starting = 0x7f070027;
	public static final int quavilix_server_stopping = 0x7f070026;
	public static final int quavilix_usb_mode = 0x7f070020;
	public static final int quavilix_web_address  = 0x7f07002d;
	public static final int quavilix_web_url  = 0x7f07002e;
	public static final int quavilix_wifi_mode = 0x7f070021;
	public static final int quavilix_wifisetting = 0x7f070023;
	/**
	 * Holds 0x0011, between about_weibo at 0x0010 and the run of server texts that begins at
	 * 0x0012.
	 */
	public static final int app_name = 0x7f070011;
	public static final int back_exit = 0x7f070040;
	public static final int btn_back = 0x7f07000c;
	/**
	 * The four clean_ texts are contacts 0x0008, messages 0x0009, calllog 0x000a and calendar
	 * 0x000b, just before btn_back at 0x000c.
	 */
	public static final int clean_calendar = 0x7f07000b;
	public static final int clean_calllog = 0x7f07000a;
	public static final int clean_contacts = 0x7f070008;
	public static final int clean_messages = 0x7f070009;
	public static final int context_path = 0x7f070039;
	/**
	 * header_sd_media_N is 0x003a + N for N from 1 to 3, and the unnumbered one is 0x003a itself.
	 */
	public static final int header_sd_media=0x7f07003a;
	public static final int header_sd_media_1=0x7f07003b;
	public static final int header_sd_media_2=0x7f07003c;
	public static final int header_sd_media_3=0x7f07003d;
	public static final int init_setup = 0x7f07001f;
	/**
	 * This run covers 0x0012 through 0x001e: started, starting, stopping, not_started,
	 * already_started, not_stopped and not_running take 0x0012 to 0x0018, then manage, controller,
	 * downloader, start, stop and retry follow up to 0x001e.
	 */
	public static final int jetty_already_started = 0x7f070016;
	public static final int jetty_controller = 0x7f07001a;
	public static final int jetty_downloader = 0x7f07001b;
	public static final int jetty_not_running = 0x7f070018;
	public static final int jetty_not_started = 0x7f070015;
	public static final int jetty_not_stopped = 0x7f070017;
	public static final int jetty_started = 0x7f070012;
	public static final int jetty_starting = 0x7f070013;
	public static final int jetty_stopping = 0x7f070014;
	public static final int loading = 0x7f070038;
	public static final int manage_all_phonedata_by_web_browser = 0x7f070036;
	/**
	 * The manage_ and send_ texts fill 0x0032 to 0x0036, between please_start_server_first at
	 * 0x0031 and overwrite at 0x0037.
	 */
	public static final int manage_contacts_easy = 0x7f070032;
	public static final int manage_jetty = 0x7f070019;
	public static final int manage_media_in_phone = 0x7f070034;
	/**
	 * The menu texts fill 0x0046 through 0x0050 in this value order: update_apk, about_us,
	 * phone_connect, help, history, guide, recommend_to_friends, feedback, wifi_setting, setting,
	 * clear.
	 */
	public static final int menu_about_us = 0x7f070047;
	public static final int menu_clear=0x7f070050;
	public static final int menu_feedback = 0x7f07004d;
	public static final int menu_guide =0x7f07004b;
	public static final int menu_help = 0x7f070049;
	public static final int menu_history = 0x7f07004a;
	public static final int menu_phone_connect = 0x7f070048;
	public static final int menu_recommend_to_friends = 0x7f07004c;
	public static final int menu_setting = 0x7f07004f;
	public static final int menu_update_apk = 0x7f070046;
	public static final int menu_wifi_setting = 0x7f07004e;
	/**
	 * messenger holds 0x0007, while the messenger_ texts hold 0x0041 to 0x0045 in the order help,
	 * certain, cancel, quit, hide.
	 */
	public static final int messenger = 0x7f070007;
	public static final int messenger_cancel = 0x7f070043;
	public static final int messenger_certain= 0x7f070042;
	public static final int messenger_help = 0x7f070041;
	public static final int messenger_hide = 0x7f070045;
	public static final int messenger_quit = 0x7f070044;
	public static final int overwrite=0x7f070037;
	public static final int please_start_server_first = 0x7f070031;
	public static final int please_use_web_browser_visit_following_address = 0x7f070030;
	public static final int quit = 0x7f070005;
	public static final int retry = 0x7f07001e;
	public static final int send_file_between_phone_and_pc = 0x7f070035;
	public static final int send_or_receive_sms_by_computer = 0x7f070033;
	public static final int spirit = 0x7f070006;
	public static final int start_jetty = 0x7f07001c;
	/**
	 * The waiting and stopping texts hold the lowest values: wait_messager_service 0x0000,
	 * status_wait 0x0001, status_stop 0x0002, wait 0x0003 and stop 0x0004, followed by quit 0x0005
	 * and spirit 0x0006.
	 */
	public static final int status_stop_messager = 0x7f070002;
	public static final int status_wait_messager = 0x7f070001;
	public static final int stop_jetty = 0x7f07001d;
	public static final int stop_messager = 0x7f070004;
	/**
	 * The 26 constants from here to the last one before wait_messager fill 0x0079 through 0x0092,
	 * the highest values in the class.
	 */
	public static final int umeng_share_oauth_linkserver = 0x7f07008b;
	public static final int umeng_share_renr = 0x7f070090;
	public static final int umeng_share_shareto_renr = 0x7f07007a;
	public static final int umeng_share_shareto_sina = 0x7f07007b;
	public static final int umeng_share_shareto_tenc = 0x7f07007c;
	public static final int umeng_share_shareto_top = 0x7f070079;
	public static final int umeng_share_sina = 0x7f070091;
	public static final int umeng_share_snsservice_linkServer = 0x7f07008c;
	public static final int umeng_share_snsservice_noNetwork = 0x7f07008f;
	public static final int umeng_share_snsservice_oauthFailed = 0x7f07008e;
	public static final int umeng_share_snsservice_oauthSuccessed = 0x7f07008d;
	public static final int umeng_share_tenc = 0x7f070092;
	public static final int umeng_share_update_appBlocked = 0x7f07008a;
	public static final int umeng_share_update_contentEmpty = 0x7f070080;
	public static final int umeng_share_update_edittext_hint = 0x7f07007d;
	public static final int umeng_share_update_extendsSendLimit = 0x7f070088;
	public static final int umeng_share_update_fileNotExist = 0x7f070085;
	public static final int umeng_share_update_fileToLarge = 0x7f070084;
	public static final int umeng_share_update_imgLoadFailed = 0x7f07007f;
	public static final int umeng_share_update_msgLengthExtendsLimit = 0x7f070086;
	public static final int umeng_share_update_networkUnavailable = 0x7f070087;
	public static final int umeng_share_update_repeated = 0x7f070083;
	public static final int umeng_share_update_send = 0x7f07007e;
	public static final int umeng_share_update_uidNotExist = 0x7f070089;
	public static final int umeng_share_update_uneditTopic = 0x7f070081;
	public static final int umeng_share_update_updated = 0x7f070082;
	public static final int wait_messager = 0x7f070003;
	public static final int wait_messager_service = 0x7f070000;
	/**
	 * Holds 0x0052, between about_info at 0x0051 and the start of the UM range at 0x0053.
	 */
	public static final int welcome_to_quavilix_first = 0x7f070052;
}
