package cn.quavilix.contacts.vcard.exception;

/** A vCard that holds what the reader does not support. */
public class VCardNotSupportedException extends VCardException {
	private static final long serialVersionUID = 1L;

	public VCardNotSupportedException() {
	}

	public VCardNotSupportedException(String message) {
		super(message);
	}
}
