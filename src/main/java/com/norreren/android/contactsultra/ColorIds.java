/*
 * Seven int constants sharing the high half 0x7f06; their low halves cover 0x0000 to 0x0006 once
 * each, though not in name order.
 */
package com.norreren.android.contactsultra;

public final class ColorIds
{
    public static final int COLOR_1 = 0x7f060001;
    public static final int COLOR_2 = 0x7f060003;
    public static final int COLOR_3 = 0x7f060004;
    public static final int COLOR_4 = 0x7f060002;
    public static final int COLOR_5 = 0x7f060005;
    public static final int COLOR_6 = 0x7f060006;
    public static final int COLOR_7 = 0x7f060000;
}
