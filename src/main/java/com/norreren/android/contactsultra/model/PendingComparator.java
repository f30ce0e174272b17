/*
 * Orders contacts by pending state, then by latest message date, then by name.
 */
package com.norreren.android.contactsultra.model;

public final class PendingComparator extends ContactComparator<PendingComparator>{

    public PendingComparator(boolean familyNameFirst, boolean descending){
        super(familyNameFirst, descending);
    }

    @Override
    public int compare(Contact object1, Contact object2) {
        return compareContacts(object1, object2);
    }

    /**
     * Contacts without messages tie with each other and, when ascending, come after contacts with
     * messages. For two contacts with messages, Boolean.compareTo ranks true above false, so
     * negating it puts pending contacts first when ascending. Example: pending against not pending
     * gives -1.
     */
    public static int comparePending(Contact entry1, Contact entry2, boolean descending) {
        int ord = (descending ? -1 : 1);
        if (entry1.getLastMessage() == null && entry2.getLastMessage() == null) {
            ord = 0;
        } else if (entry1.getLastMessage() != null){
            if (entry2.getLastMessage() == null) {
            	ord = -ord;
            } else {
            	ord = -ord * Boolean.valueOf(entry1
                    .isPending()).compareTo(Boolean.valueOf(entry2.isPending()));
            }
        }
        return ord;
    }

    public int compareContacts(Contact entry1, Contact entry2){

        int ord = comparePending(entry1, entry2, descending);

        if (ord == 0) {
            ord = LastMessageComparator.compareLastMessageDates(entry1, entry2, descending);
        }

        if (ord == 0) {
            ord = NameComparator.compareNames(entry1, entry2, familyNameFirst, descending);
        }

        return ord;
    }
}
