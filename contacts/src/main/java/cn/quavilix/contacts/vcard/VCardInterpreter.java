package cn.quavilix.contacts.vcard;

import ezvcard.VCard;

/** Takes the vCards that a parser reads, one by one, and the end of the file. */
public interface VCardInterpreter {
	void onVCard(VCard card);

	void onEnd();
}
