/*
 * Stand-in for the a_vcard library, which no registry serves: the members the app calls, written
 * here. A contact with a name and phone numbers.
 */
package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {
	public String name;
	final List<String[]> phones = new ArrayList<String[]>();

	/** type 1 home, 2 mobile, 3 work (the old Contacts.Phones types). */
	public void addPhone(int type, String data, String label, boolean isPrimary) {
		phones.add(new String[] { String.valueOf(type), data });
	}
}
