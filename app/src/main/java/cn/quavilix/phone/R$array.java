/*
 * Two int constants for lists, sharing the upper half 0x7f09, with low halves 0 and 1.
 */
package cn.quavilix.phone;

public final class R$array {
	public static final int UMageList=0x7f090000;
	public static final int UMgenderList=0x7f090001;
}
