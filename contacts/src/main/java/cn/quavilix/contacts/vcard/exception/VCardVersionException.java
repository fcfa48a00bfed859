package cn.quavilix.contacts.vcard.exception;

/** A vCard of another version than the parser's. */
public class VCardVersionException extends VCardException {
	private static final long serialVersionUID = 1L;

	public VCardVersionException() {
	}

	public VCardVersionException(String message) {
		super(message);
	}
}
