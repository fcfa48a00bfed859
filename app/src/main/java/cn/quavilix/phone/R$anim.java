/*
 * Two int constants sharing the upper half 0x7f04, with low halves 0 and 1 in declaration order.
 */
package cn.quavilix.phone;

public final class R$anim {
	public static final int umeng_share_popup_enter=0x7f040000;
	public static final int umeng_share_popup_exit=0x7f040001;
}
