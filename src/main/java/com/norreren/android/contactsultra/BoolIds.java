/*
 * Two int constants, 0x7f050000 and 0x7f050001, in name order.
 */
package com.norreren.android.contactsultra;

public final class BoolIds
{
    public static final int BOOL_1 = 0x7f050000;
    public static final int BOOL_2 = 0x7f050001;
}
