/*
 * Empty final class; it cannot be extended and declares no fields or methods.
 */
package com.norreren.android.contactsultra;

public final class ReservedC {}
