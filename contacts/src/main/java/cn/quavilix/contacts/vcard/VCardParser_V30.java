package cn.quavilix.contacts.vcard;

import ezvcard.VCardVersion;

/** Reads vCard 3.0, and the 2.1 cards beside them in a file. */
public class VCardParser_V30 extends VCardParser {
	public VCardParser_V30(int vcardType) {
		super(vcardType);
	}

	@Override
	protected boolean takes(VCardVersion version) {
		return version == VCardVersion.V3_0 || version == VCardVersion.V2_1;
	}
}
