/*
 * Five int constants sharing the high half 0x7f04; ARRAY_n holds low half n minus one, so they run
 * 0x0000 to 0x0004.
 */
package com.norreren.android.contactsultra;

public final class ArrayIds
{
    public static final int ARRAY_1 = 0x7f040000;
    public static final int ARRAY_2 = 0x7f040001;
    public static final int ARRAY_3 = 0x7f040002;
    public static final int ARRAY_4 = 0x7f040003;
    public static final int ARRAY_5 = 0x7f040004;
}
