package cn.quavilix.contacts.vcard;

/** The kinds of vCard source that a parse may be told about. */
public class VCardConfig {
	/** Generic vCard in UTF-8. */
	public static final int VCARD_TYPE_DEFAULT = 1;

	/** The type for a name; every name gives the generic type. */
	public static int getVCardTypeFromString(String name) {
		return VCARD_TYPE_DEFAULT;
	}
}
