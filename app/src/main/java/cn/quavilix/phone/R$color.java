/*
 * Eight int color IDs that share the upper half 0x7f06; their low halves cover 0 through 7 once
 * each, though not in declaration order.
 */
package cn.quavilix.phone;

public final class R$color {
	public static final int about_tv=0x7f060006;
	public static final int black=0x7f060003;
	public static final int btn_gray=0x7f060000;
	public static final int btn_green=0x7f060004;
	public static final int grey=0x7f060002;
	public static final int main_bg=0x7f060005;
	public static final int transparent=0x7f060007;
	public static final int white=0x7f060001;
}
