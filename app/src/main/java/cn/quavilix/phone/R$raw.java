/*
 * Four int IDs for raw files that share the upper half 0x7f05, with low halves 0 to 3 in
 * declaration order.
 */
package cn.quavilix.phone;

public final class R$raw {
	public static final int ad_andos=0x7f050000;
	public static final int keystore=0x7f050001;
	public static final int realm_properties=0x7f050002;
	public static final int webdefault=0x7f050003;
}
