// Stands in for javax.mail.FetchProfile.
package a.b;

import javax.mail.FetchProfile;

public class g {
	public final FetchProfile profile = new FetchProfile();

	/** add(item) */
	public void a(final ay item) {
		this.profile.add(item.item);
	}
}
