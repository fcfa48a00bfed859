package cn.quavilix.contacts.vcard;

import ezvcard.VCard;
import ezvcard.property.VCardProperty;

/**
 * Looks at a file's vCards for what tells their source: here the charset that 2.1 cards name.
 * No source gives a type of its own, so the estimated type is 0 (none).
 */
public class VCardSourceDetector implements VCardInterpreter {
	private String charset;

	public void onVCard(VCard card) {
		for (VCardProperty property : card.getProperties())
			if (charset == null && property.getParameter("CHARSET") != null)
				charset = property.getParameter("CHARSET");
	}

	public void onEnd() {
	}

	public int getEstimatedType() {
		return 0;
	}

	public String getEstimatedCharset() {
		return charset != null ? charset : "UTF-8";
	}
}
