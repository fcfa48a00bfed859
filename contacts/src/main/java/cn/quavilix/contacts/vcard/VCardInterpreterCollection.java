/*
 * Fans each call out to every interpreter, in the collection's iteration order; each interpreter's
 * onEnd comes after all cards were sent.
 */
package cn.quavilix.contacts.vcard;

import ezvcard.VCard;

import java.util.Collection;

/** Hands each vCard to every interpreter of the collection. */
public class VCardInterpreterCollection implements VCardInterpreter {
	/**
	 * Kept as given, not copied.
	 */
	private final Collection<? extends VCardInterpreter> interpreters;

	public VCardInterpreterCollection(Collection<? extends VCardInterpreter> interpreters) {
		this.interpreters = interpreters;
	}

	public Collection<? extends VCardInterpreter> getCollection() {
		return interpreters;
	}

	public void onVCard(VCard card) {
		for (VCardInterpreter interpreter : interpreters)
			interpreter.onVCard(card);
	}

	public void onEnd() {
		for (VCardInterpreter interpreter : interpreters)
			interpreter.onEnd();
	}
}
