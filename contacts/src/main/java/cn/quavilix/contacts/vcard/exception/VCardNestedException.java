package cn.quavilix.contacts.vcard.exception;

/** A vCard nested in another one. */
public class VCardNestedException extends VCardNotSupportedException {
	private static final long serialVersionUID = 1L;

	public VCardNestedException() {
	}

	public VCardNestedException(String message) {
		super(message);
	}
}
