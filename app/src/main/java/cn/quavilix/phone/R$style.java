/*
 * Four int style IDs that share the upper half 0x7f08, numbered 0 to 3 in declaration order.
 */
package cn.quavilix.phone;

public final class R$style {
	public static final int Theme_IJetty=0x7f080000;
	public static final int Theme_Message=0x7f080001;
	public static final int InfoPopAnimation = 0x7f080002;
	public static final int Theme_IOSched=0x7f080003;
}
