/*
 * Turns one parsed vCard at a time into a single batch of contacts-provider inserts: first the raw
 * contact, then data rows pointing back to it. commit applies the batch and records the new raw
 * contact's URI, so getCreatedUris lists the raw contacts of every successful commit on this
 * object.
 */
package cn.quavilix.contacts.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

import java.util.ArrayList;

/**
 * Writes each vCard into the phone's contacts: a raw contact with its name, numbers, e-mail
 * addresses, organisation and photo as data rows.
 */
public class VCardEntryCommitter {
	private final ContentResolver resolver;
	/**
	 * Returned as is, not copied, so callers see later additions.
	 */
	private final ArrayList<Uri> created = new ArrayList<Uri>();

	public VCardEntryCommitter(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/** The raw contacts written so far. */
	public ArrayList<Uri> getCreatedUris() {
		return created;
	}

	/**
	 * Back reference 0 fills RAW_CONTACT_ID from operation 0's result, so the raw contact insert
	 * must stay first in every batch.
	 */
	private static ContentProviderOperation.Builder data(String mimeType) {
		return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType);
	}

	void commit(VCard card, Account account) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
				.withValue(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type).build());
		ezvcard.property.StructuredName name = card.getStructuredName();
		String given = name == null ? null : name.getGiven();
		String family = name == null ? null : name.getFamily();
		// The formatted name wins; otherwise family and given are joined with no space and
		// trimmed, so "Doe" and "Jane" give "DoeJane", and neither gives "".
		String display = card.getFormattedName() != null ? card.getFormattedName().getValue()
				: ((family == null ? "" : family) + (given == null ? "" : given)).trim();
		ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, display)
				.withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
		for (Telephone tel : card.getTelephoneNumbers()) {
			String number = tel.getText() != null ? tel.getText() : tel.getUri().getNumber();
			// The first match in the order CELL, HOME, WORK sets the type, so a number marked HOME
			// and WORK is saved as home.
			int type = tel.getTypes().contains(TelephoneType.CELL) ? Phone.TYPE_MOBILE
					: tel.getTypes().contains(TelephoneType.HOME) ? Phone.TYPE_HOME
					: tel.getTypes().contains(TelephoneType.WORK) ? Phone.TYPE_WORK : Phone.TYPE_OTHER;
			ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type).build());
		}
		for (ezvcard.property.Email email : card.getEmails()) {
			int type = email.getTypes().contains(EmailType.HOME) ? Email.TYPE_HOME
					: email.getTypes().contains(EmailType.WORK) ? Email.TYPE_WORK : Email.TYPE_OTHER;
			ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, email.getValue()).withValue(Email.TYPE, type).build());
		}
		// One row holds the first organisation value and the first title; it is added when either
		// exists, the other staying null.
		if (card.getOrganization() != null || !card.getTitles().isEmpty()) {
			ops.add(data(Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, card.getOrganization() == null || card.getOrganization().getValues().isEmpty()
							? null : card.getOrganization().getValues().get(0))
					.withValue(Organization.TITLE, card.getTitles().isEmpty() ? null : card.getTitles().get(0).getValue()).build());
		}
		// Only the first photo, and only if its bytes are inline.
		if (!card.getPhotos().isEmpty() && card.getPhotos().get(0).getData() != null)
			ops.add(data(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, card.getPhotos().get(0).getData()).build());
		// A failed batch is logged by display name and not recorded; the exception does not reach
		// the caller.
		try {
			ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			created.add(results[0].uri);
		} catch (Exception e) {
			Log.e("contacts", "vCard of " + display + " not written", e);
		}
	}
}
