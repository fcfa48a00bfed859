/*
 * Declares no constants, so no attribute ID can be referenced through this class.
 */
package cn.quavilix.phone;

public final class R$attr {
}
