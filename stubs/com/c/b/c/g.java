// Stands in for com.sun.mail.util.MailConnectException.
package com.c.b.c;

import a.b.v;

import javax.mail.MessagingException;

public class g extends v {
	public g(final MessagingException cause) {
		super(cause);
	}
}
