package cn.quavilix.contacts.vcard;

import ezvcard.VCard;

/** Counts the vCards of a file. */
public class VCardEntryCounter implements VCardInterpreter {
	private int count;

	public void onVCard(VCard card) {
		count++;
	}

	public void onEnd() {
	}

	public int getCount() {
		return count;
	}
}
