// Stands in for javax.mail.Address.
package a.b;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

public class a_2 {
	public final Address address;

	public a_2(final Address address) {
		this.address = address;
	}

	/** Wraps real addresses; an InternetAddress becomes the stand-in a.b.b.g. */
	public static a_2[] wrap(final Address[] addresses) {
		if (addresses == null) {
			return null;
		}
		final a_2[] result = new a_2[addresses.length];
		for (int n = 0; n < addresses.length; n++) {
			final Address address = addresses[n];
			if (address instanceof InternetAddress) {
				result[n] = new a.b.b.g((InternetAddress) address);
			} else if (address != null) {
				result[n] = new a_2(address);
			}
		}
		return result;
	}
}
