/*
 * createStore sets up IMAPS with only XOAUTH2 allowed and applies any system property overrides.
 * It opens a Session, connects an IMAPStore with the token in the password's place, and returns
 * the store already connected. Closing it is left to the caller.
 */
package com.norreren.android.contactsultra.helpers;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;

import com.sun.mail.imap.IMAPStore;

/**
 * Connects to Gmail's IMAP server with SASL XOAUTH2. Any JavaMail property of the same name set as
 * a system property overrides the defaults below, so a run can point the store at another server.
 */
public class StoreProvider {

	public IMAPStore createStore(final String accountName, final String token) throws MessagingException {
		final Properties props = new Properties();
		props.setProperty("mail.store.protocol", "imaps");
		props.setProperty("mail.imaps.host", "imap.gmail.com");
		props.setProperty("mail.imaps.port", "993");
		props.setProperty("mail.imaps.sasl.enable", "true");
		props.setProperty("mail.imaps.sasl.mechanisms", "XOAUTH2");
		props.setProperty("mail.imaps.auth.login.disable", "true");
		props.setProperty("mail.imaps.auth.plain.disable", "true");
		// Copied after the defaults so overrides win; only names starting with "mail." are taken.
		for (final String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("mail.")) {
				props.setProperty(name, System.getProperty(name));
			}
		}

		// The protocol is read back, so an overridden value also picks the keys below; for
		// example, "imap" reads mail.imap.host and mail.imap.port.
		final String protocol = props.getProperty("mail.store.protocol");
		final Session session = Session.getInstance(props);
		final IMAPStore store = (IMAPStore) session.getStore(protocol);
		// An overridden protocol needs its own port property, since parseInt throws on a missing
		// or non-numeric port. A failed login throws MessagingException.
		store.connect(props.getProperty("mail." + protocol + ".host"),
				Integer.parseInt(props.getProperty("mail." + protocol + ".port")),
				accountName, token);
		return store;
	}
}
