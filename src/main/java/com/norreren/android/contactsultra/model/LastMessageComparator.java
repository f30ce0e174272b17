/*
 * Orders contacts by the date of their latest message, newest first when ascending, and breaks
 * ties by name through NameComparator.
 */
package com.norreren.android.contactsultra.model;

public final class LastMessageComparator extends ContactComparator<LastMessageComparator>{

    public LastMessageComparator(boolean familyNameFirst, boolean descending){
        super(familyNameFirst, descending);
    }

    @Override
    public int compare(Contact object1, Contact object2) {
        return compareContacts(object1, object2);
    }

    /**
     * With descending false, ord starts at 1. A contact with a message compared against one
     * without gives -1, and two dated contacts give minus the date comparison, so the later date
     * sorts first. Contacts without messages tie with each other.
     */
    public static int compareLastMessageDates(Contact contact1, Contact contact2, boolean descending) {
        int ord = (descending ? -1 : 1);
        if (contact1.getLastMessage() == null && contact2.getLastMessage() == null) {
            ord = 0;
        } else if (contact1.getLastMessage() != null){
            if (contact2.getLastMessage() == null) {
                ord = -ord;
            } else {
                ord = -ord * contact1.getLastMessage().date.compareTo(contact2.getLastMessage().date);
            }
        }
        return ord;
    }

    public int compareContacts(Contact entry1, Contact entry2){

        int ord = compareLastMessageDates(entry1, entry2, descending);

        if (ord == 0) {
            ord = NameComparator.compareNames(entry1, entry2, familyNameFirst, descending);
        }

        return ord;
    }
}
