/*
 * Stand-in for the a_vcard library, which no registry serves: a vCard that cannot be written.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
	public VCardException(String message) {
		super(message);
	}
}
