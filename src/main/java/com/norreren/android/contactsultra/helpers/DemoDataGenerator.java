/*
 * Fills contacts with fake counts and messages for demo mode. One Random is reseeded before each
 * contact and before each timeline, so a given contact position always gets the same data.
 * Messages are generated backward in time, each placed a random part of a span before the previous
 * one. All dates count back from startDate, which is fixed when the single instance is created.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.provider.Telephony.Sms;
import android.text.format.DateUtils;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.MessageDirection;
import com.norreren.android.contactsultra.model.message.PhoneMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Provides demo data.
 */
public final class DemoDataGenerator {
	private static DemoDataGenerator instance = null;

	private int contactIndex = 0;

	private final int MESSAGES_PER_CONTACT = 10;
	private final int RANDOM_BOUND = 111;

	private final long TIME_SPAN = 3 * DateUtils.DAY_IN_MILLIS; // 3 days
	private final int SEED = 222;
	/**
	 * Set once, so every fillDemoData call counts back from the creation time of the instance
	 * rather than from the time of the call.
	 */
	private final Date startDate = new Date();

	private final Random random = new Random(SEED);

	private final int PHONE_BOUND = 1800;

	private final String[] TYPE_CODES = new String[] { "ph", "sm", "em" };

	private final int[] phoneTypes = new int[] { Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE,
			Calls.REJECTED_TYPE };

	private final int[] smsTypes = new int[] { Sms.MESSAGE_TYPE_INBOX, Sms.MESSAGE_TYPE_SENT };

	private final int[] emailTypes = new int[] { MessageDirection.FROM.ordinal(),
			MessageDirection.TO.ordinal(), MessageDirection.CC.ordinal(),
			MessageDirection.BCC.ordinal() };

	private final String[] smsSubjects;
	private final String[] emailSubjects;

	/**
	 * Only the context given on the first call is used; later contexts are ignored.
	 */
	public static DemoDataGenerator getInstance(final Context context) {
		if (instance == null) {
			instance = new DemoDataGenerator(context);
		}
		return instance;
	}

	private DemoDataGenerator(final Context context) {
		// Both arrays are loaded from the same resource.
		this.smsSubjects = context.getResources().getStringArray(R.array.demoSubjects);
		this.emailSubjects = context.getResources().getStringArray(R.array.demoSubjects);
	}

	public void fillDemoData(final List contactList) {
		// Resets so that each call gives the first contact seed 222 and the second seed 223.
		this.contactIndex = 0;

		for (final Object contactObj : contactList) {
			final Contact contact = (Contact) contactObj;
			// For example, the third contact (index 2) is seeded with 224.
			this.random.setSeed(this.SEED + this.contactIndex++);
			// nextInt(111) gives counts from 0 to 110.
			contact.incomingCount = this.random.nextInt(this.RANDOM_BOUND);
			contact.outgoingCount = this.random.nextInt(this.RANDOM_BOUND);

			long lastDate = this.startDate.getTime();

			for (int i = 0; i < this.MESSAGES_PER_CONTACT; i++) {
				// Each message is less than TIME_SPAN before the previous one, so 10 messages
				// reach at most 30 days before startDate.
				final AbstractMessage msg = createRandomMessage(lastDate, this.TIME_SPAN);
				lastDate = msg.date.getTime();
				contact.addMessage(msg);
			}
		}
	}

	private AbstractMessage createRandomMessage(final long baseTime, final long timeSpan) {
		// Each of the three types is chosen with equal chance.
		final String typeCode = this.TYPE_CODES[this.random.nextInt(this.TYPE_CODES.length)];
		final double fraction = this.random.nextDouble();
		// fraction is in [0, 1), so the offset is in [0, timeSpan); for example, 0.5 with a
		// three-day span puts the message 1.5 days earlier.
		final long randomMs = (long) (fraction * timeSpan);
		final AbstractMessage msg;
		final Date date = new Date(baseTime - randomMs);
		if (typeCode.equals("ph")) {
			final int phoneType = this.phoneTypes[this.random.nextInt(this.phoneTypes.length)];
			final int phoneDuration = this.random.nextInt(this.PHONE_BOUND);
			msg = new PhoneMessage(date, "", "", phoneType, phoneDuration);
		} else if (typeCode.equals("sm")) {
			final int smsType = this.smsTypes[this.random.nextInt(this.smsTypes.length)];
			final String smsSubject = this.emailSubjects[this.random
					.nextInt(this.smsSubjects.length)];
			msg = new ShortMessage(date, "", "", smsType, smsSubject);
		} else if (typeCode.equals("em")) {
			final int emailTypeCode = this.emailTypes[this.random
					.nextInt(this.emailTypes.length)];
			final String emailSubject = this.emailSubjects[this.random
					.nextInt(this.emailSubjects.length)];
			msg = new EmailMessage(date, "", "", emailTypeCode, emailSubject);
		} else {
			// Unreachable, because typeCode always comes from TYPE_CODES.
			assert false;
			msg = null;
		}
		return msg;
	}

	/**
	 * Constructs a demo message timeline for a contact, from its last message
	 * back to its first message.
	 * 
	 * @param contact
	 *            contact with filled messages
	 * @return list of messages, see above
	 */
	public ArrayList buildTimeline(final Contact contact) {
		assert contact != null;
		assert contact.getLastMessage() != null;
		assert contact.getFirstMessage() != null;

		// Reseeding with SEED makes every call produce the same count, from 0 to 19 generated
		// messages.
		this.random.setSeed(this.SEED);
		final int messageCount = this.random.nextInt(20);

		long lastDate = contact.getLastMessage().date.getTime();
		final long firstDate = contact.getFirstMessage().date.getTime();
		// After each message the span shrinks to the gap left before the first message, so every
		// generated date stays after firstDate and at or before the last date.
		long timeSpan = lastDate - firstDate;

		final ArrayList list = new ArrayList();
		// The list runs newest first: the last message, the generated messages in falling date
		// order, then the first message, messageCount + 2 entries in all.
		list.add(contact.getLastMessage());
		for (int i = 0; i < messageCount; i++) {
			final AbstractMessage msg = createRandomMessage(lastDate, timeSpan);
			list.add(msg);
			lastDate = msg.date.getTime();
			timeSpan = lastDate - firstDate;
		}
		list.add(contact.getFirstMessage());
		return list;
	}
}
