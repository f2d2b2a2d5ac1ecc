/*
 * Stand-in for the a_vcard library, which no registry serves: writes a contact as vCard text.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardComposer {
	public static final int VERSION_VCARD21_INT = 1;
	public static final int VERSION_VCARD30_INT = 2;
	static final String[] TYPES = { "VOICE", "HOME", "CELL", "WORK" };

	public String createVCard(ContactStruct contact, int version) throws VCardException {
		if (contact.name == null && contact.phones.isEmpty())
			throw new VCardException("an empty contact");
		StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:");
		sb.append(version == VERSION_VCARD30_INT ? "3.0" : "2.1").append("\r\n");
		String name = contact.name == null ? "" : contact.name;
		sb.append("N:").append(name).append(";;;;\r\nFN:").append(name).append("\r\n");
		for (String[] phone : contact.phones) {
			int type = Integer.parseInt(phone[0]);
			String label = TYPES[type >= 0 && type < TYPES.length ? type : 0];
			sb.append(version == VERSION_VCARD30_INT ? "TEL;TYPE=" : "TEL;").append(label).append(':').append(phone[1]).append("\r\n");
		}
		return sb.append("END:VCARD\r\n").toString();
	}
}
