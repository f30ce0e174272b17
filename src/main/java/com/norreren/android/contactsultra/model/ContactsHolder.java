/*
 * Declares an empty public class with no fields or methods.
 */
package com.norreren.android.contactsultra.model;

public class ContactsHolder {
}
