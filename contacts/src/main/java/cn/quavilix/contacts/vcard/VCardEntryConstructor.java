package cn.quavilix.contacts.vcard;

import android.accounts.Account;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the vCards of a parse and, once the whole file has been read, hands them to its
 * committers; a parse that stops half way (for another version) hands on nothing.
 */
public class VCardEntryConstructor implements VCardInterpreter {
	private final Account account;
	private final List<VCard> entries = new ArrayList<VCard>();
	private final List<VCardEntryCommitter> handlers = new ArrayList<VCardEntryCommitter>();

	public VCardEntryConstructor(int vcardType, Account account, String charset) {
		this.account = account;
	}

	public void addEntryHandler(VCardEntryCommitter committer) {
		handlers.add(committer);
	}

	public void onVCard(VCard card) {
		entries.add(card);
	}

	public void onEnd() {
		for (VCard card : entries)
			for (VCardEntryCommitter committer : handlers)
				committer.commit(card, account);
		entries.clear();
	}

	/** Drops the cards read so far. */
	public void clear() {
		entries.clear();
	}
}
