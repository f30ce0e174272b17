/*
 * Four int constants sharing the high half 0x7f0b, running 0x0000 to 0x0003 in name order.
 */
package com.norreren.android.contactsultra;

public final class DimenIds
{
    public static final int DIMEN_1 = 0x7f0b0000;
    public static final int DIMEN_2 = 0x7f0b0001;
    public static final int DIMEN_3 = 0x7f0b0002;
    public static final int DIMEN_4 = 0x7f0b0003;
}
