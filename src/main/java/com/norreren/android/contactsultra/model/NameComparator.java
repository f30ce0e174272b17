/*
 * Orders contacts by name using the default locale's collation, comparing the primary name first
 * and the other name as tie-breaker. Blank names sort after non-blank ones when ascending.
 */
package com.norreren.android.contactsultra.model;

import java.text.Collator;
import java.util.Locale;

public final class NameComparator extends ContactComparator<NameComparator>{

    public NameComparator(boolean familyNameFirst, boolean descending){
        super(familyNameFirst, descending);
    }

    @Override
    public int compare(Contact object1, Contact object2) {
        return compareContacts(object1, object2);
    }

    private static boolean isBlank(String str) {
        return  str == null || str.isEmpty();
    }

    /**
     * Blank means null or empty. Two blanks tie, a non-blank first string against a blank second
     * gives -ord, and otherwise the lower-cased strings are collated and scaled by ord. Example:
     * ascending, "ann" against "Bob" gives a negative result.
     */
    private static int compareStrings(String str1, String str2, boolean descending) {
        Collator collator = Collator.getInstance(Locale.getDefault());
        int ord = (descending ? -1 : 1);
        if (isBlank(str1) && isBlank(str2)) {
            ord = 0;
        } else if (!isBlank(str1)) {
            if (isBlank(str2)) {
                ord = -ord;
            } else {
                str1 = str1.toLowerCase(Locale.getDefault());
                str2 = str2.toLowerCase(Locale.getDefault());
                ord = ord * collator.compare(str1, str2);
            }
        }
        return ord;
    }

    /**
     * Compares family names, then given names, when familyNameFirst is true, and the reverse
     * otherwise. Each name comes from getDisplayName, so a missing name falls back to the display
     * name. Example: "Lee, Ann" and "Lee, Bob" tie on the family name, and Ann sorts first.
     */
    public static int compareNames(Contact entry1, Contact entry2, boolean familyNameFirst, boolean descending){
        int ord = compareStrings(entry1.getDisplayName(familyNameFirst), entry2.getDisplayName(familyNameFirst), descending);
        if (ord == 0) {
            ord = compareStrings(entry1.getDisplayName(! familyNameFirst), entry2.getDisplayName(! familyNameFirst), descending);
        }
        return ord;
    }


    public int compareContacts(Contact entry1, Contact entry2){
        return compareNames(entry1, entry2, familyNameFirst, descending);
    }
}
