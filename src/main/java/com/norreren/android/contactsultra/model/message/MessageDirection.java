/*
 * Email directions; EmailMessage stores their ordinals, so declaration order matters.
 */
package com.norreren.android.contactsultra.model.message;

public enum MessageDirection {
    FROM, TO, CC, BCC
}
