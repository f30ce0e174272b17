/*
 * Twenty int constants sharing the high half 0x7f03, whose low halves cover 0x0000 to 0x0013 once
 * each; most of them follow name order.
 */
package com.norreren.android.contactsultra;

public final class LayoutIds
{
    public static final int LAYOUT_1 = 0x7f030000;
    /**
     * Out of sequence at 0x0012, so LAYOUT_3 through LAYOUT_16 take 0x0001 through 0x000e.
     */
    public static final int LAYOUT_2 = 0x7f030012;
    public static final int LAYOUT_3 = 0x7f030001;
    public static final int LAYOUT_4 = 0x7f030002;
    public static final int LAYOUT_5 = 0x7f030003;
    public static final int LAYOUT_6 = 0x7f030004;
    public static final int LAYOUT_7 = 0x7f030005;
    public static final int LAYOUT_8 = 0x7f030006;
    public static final int LAYOUT_9 = 0x7f030007;
    public static final int LAYOUT_10 = 0x7f030008;
    public static final int LAYOUT_11 = 0x7f030009;
    public static final int LAYOUT_12 = 0x7f03000a;
    public static final int LAYOUT_13 = 0x7f03000b;
    public static final int LAYOUT_14 = 0x7f03000c;
    public static final int LAYOUT_15 = 0x7f03000d;
    public static final int LAYOUT_16 = 0x7f03000e;
    /**
     * Takes 0x0013, the highest value, while LAYOUT_18 through LAYOUT_20 fill 0x000f through
     * 0x0011.
     */
    public static final int LAYOUT_17 = 0x7f030013;
    public static final int LAYOUT_18 = 0x7f03000f;
    public static final int LAYOUT_19 = 0x7f030010;
    public static final int LAYOUT_20 = 0x7f030011;
}
