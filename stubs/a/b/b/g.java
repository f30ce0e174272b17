// Stands in for javax.mail.internet.InternetAddress.
package a.b.b;

import a.b.a_2;

import javax.mail.internet.InternetAddress;

public class g extends a_2 {
	public g(final InternetAddress address) {
		super(address);
	}

	/** getAddress() */
	public String d() {
		return ((InternetAddress) this.address).getAddress();
	}
}
