/*
 * Message-age section with the minimum age, in milliseconds, for its range.
 */
package com.norreren.android.contactsultra.contactlist;

final class TimeSection extends Section
{
	public long thresholdMillis;

	public TimeSection(ContactListAdapter adapter, String title, long thresholdMillis)
	{
		super(adapter, title);
		this.thresholdMillis = thresholdMillis;
	}
}
