/*
 * Serves a static list of {name, number} pairs as a contacts provider under the
 * com.android.contacts authority. install replaces the list and registers the provider, load also
 * has GetPhoneBook read it, and matched writes the same pairs into the app database as
 * server-matched contacts. query answers only paths containing phones, and openAssetFile turns a
 * lookup key into a small vCard. The list is static, so each install resets it for the whole
 * process.
 */
package com.cyvenia.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the phone's contacts, as the contacts provider answers the phone-number queries
 * the app makes (Phone.CONTENT_URI, with an optional "column=?" selection) and a contact's vCard.
 */
public class PhoneBookProvider extends ContentProvider {
	/**
	 * A contact's index here also gives its identity: lookup key "key" plus the index, and contact
	 * id the index plus one.
	 */
	static final List<String[]> people = new ArrayList<String[]>();

	/** Installs the provider with these {name, number} contacts. */
	public static void install(String[]... contacts) {
		people.clear();
		for (String[] c : contacts)
			people.add(c);
		Robolectric.setupContentProvider(PhoneBookProvider.class, "com.android.contacts");
	}

	/** The phone book with these contacts, read by the app as at its start. */
	public static void load(android.content.Context app, String[]... contacts) {
		install(contacts);
		// Runs after install, so GetPhoneBook's read sees the new contacts.
		com.cyvenia.ui.GetPhoneBook.getInstance().init(app);
		com.cyvenia.ui.GetPhoneBook.getInstance().getPhoneContacts();
	}

	/** The contacts the server found registered, as the app keeps them: {name, number}. */
	public static void matched(com.cyvenia.utils.EngineHarness h, String[]... contacts) {
		com.cyvenia.db.DBAdapter db = h.db();
		for (String[] c : contacts)
			db.InsertUserContactMapingname(c[0], c[1], c[1]);
		db.close();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		// Any path without phones gets an empty cursor with the requested columns.
		if (!uri.getPath().contains("phones"))
			return c;
		for (int i = 0; i < people.size(); i++) {
			String[] p = people.get(i);
			// A selection such as "column=?" is cut down to the column name; when that is
			// Phone.NUMBER, args[0] is compared with the number, and for any other column with the
			// name. Only args[0] is used.
			String column = selection == null ? null : selection.replace("=?", "").trim();
			if (column != null && !args[0].equals(column.equals(Phone.NUMBER) ? p[1] : p[0]))
				continue;
			Object[] row = new Object[projection.length];
			for (int j = 0; j < projection.length; j++) {
				String name = projection[j];
				// Known columns take the contact's values, the type is always mobile and anything
				// else is 0; the first contact, for example, gets key0 and contact id 1.
				row[j] = name.equals(Phone.DISPLAY_NAME) ? p[0] : name.equals(Phone.NUMBER) ? p[1]
						: name.equals(Phone.LOOKUP_KEY) ? "key" + i : name.equals(Phone.TYPE) ? Phone.TYPE_MOBILE
						: name.equals(Phone.CONTACT_ID) ? (long) i + 1 : 0L;
			}
			c.addRow(row);
		}
		return c;
	}

	/** A contact's vCard, as the provider answers Contacts.CONTENT_VCARD_URI with its lookup key. */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// The last path segment is key plus an index, so key1 serves the second contact; the card
		// is written to a temp file and returned read-only from offset 0 for the card's length.
		String[] p = people.get(Integer.parseInt(uri.getLastPathSegment().substring("key".length())));
		byte[] card = ("BEGIN:VCARD\nVERSION:3.0\nFN:" + p[0] + "\nTEL:" + p[1] + "\nEND:VCARD").getBytes();
		try {
			File file = File.createTempFile("card", ".vcf");
			Files.write(file.toPath(), card);
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length);
		} catch (IOException e) {
			// An IOException is rethrown as FileNotFoundException, the only checked exception this
			// method may throw.
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
