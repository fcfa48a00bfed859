/*
 * Parser that takes only vCard 2.1; any other version stops parse with VCardVersionException.
 */
package cn.quavilix.contacts.vcard;

import ezvcard.VCardVersion;

/** Reads vCard 2.1. */
public class VCardParser_V21 extends VCardParser {
	public VCardParser_V21(int vcardType) {
		super(vcardType);
	}

	@Override
	protected boolean takes(VCardVersion version) {
		return version == VCardVersion.V2_1;
	}
}
