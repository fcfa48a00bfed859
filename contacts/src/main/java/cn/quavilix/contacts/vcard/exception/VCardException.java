package cn.quavilix.contacts.vcard.exception;

/** A vCard that can't be read. */
public class VCardException extends Exception {
	private static final long serialVersionUID = 1L;

	public VCardException() {
	}

	public VCardException(String message) {
		super(message);
	}
}
