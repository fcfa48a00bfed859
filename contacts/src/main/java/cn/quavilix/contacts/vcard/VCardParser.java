package cn.quavilix.contacts.vcard;

import cn.quavilix.contacts.vcard.exception.VCardException;
import cn.quavilix.contacts.vcard.exception.VCardVersionException;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the vCards of a file (ez-vcard does the reading) and hands each to an interpreter. A card
 * of a version that the parser does not take stops it with VCardVersionException.
 */
public abstract class VCardParser {
	protected final int vcardType;
	private volatile boolean canceled;

	protected VCardParser(int vcardType) {
		this.vcardType = vcardType;
	}

	protected abstract boolean takes(VCardVersion version);

	public void parse(InputStream is, VCardInterpreter interpreter) throws IOException, VCardException {
		VCardReader reader = new VCardReader(is);
		try {
			for (VCard card = reader.readNext(); card != null && !canceled; card = reader.readNext()) {
				if (!takes(card.getVersion()))
					throw new VCardVersionException("vCard " + card.getVersion().getVersion());
				interpreter.onVCard(card);
			}
		} finally {
			reader.close();
		}
		interpreter.onEnd();
	}

	public void cancel() {
		canceled = true;
	}
}
