/*
 * Gives each layout an int ID with the upper half 0x7f03. The 21 constants are declared in name
 * order, and their low halves rise by one from 0x0000 to 0x0014, so the low half equals a
 * constant's position, e.g. guide is the fourth at 0x0003. The values are compile-time constants
 * copied into referencing code.
 */
package cn.quavilix.phone;

public final class R$layout {
	public static final int about=0x7f030000;
	public static final int alert_dialog_notify_download=0x7f030001;
	public static final int alert_dialog_quit=0x7f030002;
	public static final int guide=0x7f030003;
	public static final int help_activity=0x7f030004;
	public static final int service_toast=0x7f030005;
	public static final int spirit=0x7f030006;
	public static final int splash=0x7f030007;
	public static final int umeng_analyse_download_notification=0x7f030008;
	public static final int umeng_common_download_notification=0x7f030009;
	public static final int umeng_fb_atom=0x7f03000a;
	public static final int umeng_fb_conversation=0x7f03000b;
	public static final int umeng_fb_conversation_item=0x7f03000c;
	public static final int umeng_fb_conversations=0x7f03000d;
	public static final int umeng_fb_conversations_item=0x7f03000e;
	public static final int umeng_fb_list_item=0x7f03000f;
	public static final int umeng_fb_new_reply_alert_dialog=0x7f030010;
	public static final int umeng_fb_send_feedback=0x7f030011;
	public static final int umeng_share_shareto=0x7f030012;
	public static final int umeng_share_topics=0x7f030013;
	public static final int umeng_share_update=0x7f030014;
}
