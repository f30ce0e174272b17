/*
 * Base for the contact comparators, holding the name-order and sort-direction flags that every
 * subclass passes to its comparisons.
 */
package com.norreren.android.contactsultra.model;

import java.util.Comparator;

abstract class ContactComparator<T> implements Comparator<Contact> {

    protected boolean familyNameFirst = true;
    protected boolean descending = false;

    public ContactComparator(boolean familyNameFirst, boolean descending){
        this.familyNameFirst = familyNameFirst;
        this.descending = descending;
    }
}
