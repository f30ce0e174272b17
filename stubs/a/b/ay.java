// Stands in for javax.mail.UIDFolder.FetchProfileItem: a is UID.
package a.b;

import javax.mail.UIDFolder;

public class ay {
	public static final ay a = new ay(UIDFolder.FetchProfileItem.UID);

	final UIDFolder.FetchProfileItem item;

	private ay(final UIDFolder.FetchProfileItem item) {
		this.item = item;
	}
}
