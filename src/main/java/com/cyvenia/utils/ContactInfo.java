/*
 * Parses vCard text into ContactInfo objects and writes one of them into the device's contacts
 * provider. GetContactsByvcard walks the text line by line: it opens a contact at BEGIN:VCARD and
 * adds it to the list at END. addvcaedContacts turns a parsed contact into one batch that creates
 * a raw contact plus its name and phone rows. ContactHandler is a shared singleton with no state
 * of its own.
 */
package com.cyvenia.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact read from vCard text (a shared contact card): its name and phone numbers.
 */
public class ContactInfo {
	/**
	 * Starts empty so that an N line can tell whether a name has already been set.
	 */
	private String name = "";
	private List<String> numbers = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public static class ContactHandler {
		private static final ContactHandler instance = new ContactHandler();

		public static ContactHandler getInstance() {
			return instance;
		}

		/** One contact per BEGIN:VCARD ... END:VCARD block; FN gives the name, else N. */
		public List<ContactInfo> GetContactsByvcard(String vcard) throws Exception {
			List<ContactInfo> list = new ArrayList<ContactInfo>();
			if (vcard == null)
				return list;
			ContactInfo info = null;
			// Splits on LF or CRLF; a line without a colon is skipped.
			for (String line : vcard.split("\r?\n")) {
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				// Only the key is upper-cased, so "tel;type=cell" matches TEL like "TEL;TYPE=CELL"
				// does, while the value keeps its case.
				String key = line.substring(0, colon).toUpperCase();
				String value = line.substring(colon + 1).trim();
				if (key.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
					info = new ContactInfo();
				} else if (info == null) {
					continue;
				} else if (key.equals("END")) {
					list.add(info);
					info = null;
				} else if (key.equals("FN") || (key.startsWith("N") && key.matches("N(;.*)?") && info.name.length() == 0)) {
					info.name = value.replace(';', ' ').trim();
				} else if (key.startsWith("TEL")) {
					// Every TEL line adds a number, duplicates included.
					info.numbers.add(value);
				}
			}
			return list;
		}

		/** Saves the contact in the phone's contacts. */
		public void addvcaedContacts(Context ctx, ContactInfo info) throws Exception {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Operation 0 creates the raw contact with no account. The later inserts take its id
			// through withValueBackReference(..., 0), so this insert must stay first in the list.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, info.name).build());
			for (String number : info.numbers) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, number)
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			}
			// All inserts are applied as one batch; an empty number list still yields a contact
			// with only a name.
			ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
	}
}
