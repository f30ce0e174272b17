/*
 * Checks that the demo generator fills each contact with ten messages, newest first, whose texts
 * all come from the demo subjects array. Runs are repeatable: contacts with the same lookup keys
 * receive equal lists, while different keys receive different ones. RecordingContact captures the
 * order in which messages arrive. The timeline built for a filled contact must start at its last
 * message, end at its first, and never move forward in time.
 */
package com.norreren.android.contactsultra.helpers;

import android.app.Application;
import android.net.Uri;

import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DemoDataGeneratorTest {
	/** Keeps the messages it is given, in order. */
	static class RecordingContact extends Contact {
		/**
		 * The messages in the order addMessage received them.
		 */
		final List<AbstractMessage> added = new ArrayList<AbstractMessage>();

		RecordingContact(String lookup) {
			// The lookup string becomes the last segment of a contacts lookup URI, so equal
			// strings stand for the same contact.
			super(Uri.parse("content://com.android.contacts/contacts/lookup/" + lookup));
		}

		@Override
		public void addMessage(AbstractMessage message) {
			added.add(message);
			// super still runs because the test later reads the contact's counts and its first and
			// last message.
			super.addMessage(message);
		}
	}

	@Test
	public void fillsTenMessagesNewestFirstAndTimelineRunsLastToFirst() {
		Application app = RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		DemoDataGenerator generator = DemoDataGenerator.getInstance(app);
		List<String> subjects = Arrays.asList(app.getResources().getStringArray(R.array.demoSubjects));
		List<RecordingContact> first = Arrays.asList(new RecordingContact("a"), new RecordingContact("b"));
		// A second, separate pair with the same lookups checks that output repeats.
		List<RecordingContact> second = Arrays.asList(new RecordingContact("a"), new RecordingContact("b"));
		generator.fillDemoData(first);
		generator.fillDemoData(second);

		for (int c = 0; c < first.size(); c++) {
			List<AbstractMessage> messages = first.get(c).added;
			assertEquals(10, messages.size());
			for (int i = 0; i < messages.size(); i++) {
				AbstractMessage message = messages.get(i);
				if (i > 0)
					assertFalse(message.isAfter(messages.get(i - 1)));
				// Short messages carry a demo subject as their body, and emails as their subject.
				if (message instanceof ShortMessage)
					assertTrue(subjects.contains(((ShortMessage) message).body));
				if (message instanceof EmailMessage)
					assertTrue(subjects.contains(((EmailMessage) message).subject));
			}
			assertEquals(messages, second.get(c).added);
			assertEquals(first.get(c).incomingCount, second.get(c).incomingCount);
			assertEquals(first.get(c).outgoingCount, second.get(c).outgoingCount);
		}
		assertFalse(first.get(0).added.equals(first.get(1).added));

		Contact contact = first.get(0);
		List<AbstractMessage> timeline = generator.buildTimeline(contact);
		// assertSame requires the very same objects, not just equal ones.
		assertSame(contact.getLastMessage(), timeline.get(0));
		assertSame(contact.getFirstMessage(), timeline.get(timeline.size() - 1));
		for (int i = 1; i < timeline.size(); i++)
			assertFalse(timeline.get(i).isAfter(timeline.get(i - 1)));
	}
}
