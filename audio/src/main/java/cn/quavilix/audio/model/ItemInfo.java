/*
 * A plain holder pairing an integer id with a name.
 */
package cn.quavilix.audio.model;

public final class ItemInfo {
	public int id;
	public String name;

}
