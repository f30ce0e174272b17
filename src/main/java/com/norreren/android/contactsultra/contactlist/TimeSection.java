package com.norreren.android.contactsultra.contactlist;

/**
 * Age-range section. thresholdMillis is its exclusive lower bound in milliseconds.
 */
final class TimeSection extends Section
{

	final ContactListAdapter adapter2;
	public long thresholdMillis;

	public TimeSection(ContactListAdapter adapter, String title, long thresholdMillis)
	{
		super(adapter, title);
		this.adapter2 = adapter;
		this.thresholdMillis = thresholdMillis;
	}
}
