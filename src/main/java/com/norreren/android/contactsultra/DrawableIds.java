/*
 * Twenty-five int constants sharing the high half 0x7f02. Each DRAWABLE_n holds 0x7f020000 plus n
 * minus one, so the values run without gaps or repeats. As compile-time constants, their values
 * are copied into the classes that read them, and those classes must be recompiled after a change.
 */
package com.norreren.android.contactsultra;

public final class DrawableIds
{
    public static final int DRAWABLE_1 = 0x7f020000;
    public static final int DRAWABLE_2 = 0x7f020001;
    public static final int DRAWABLE_3 = 0x7f020002;
    public static final int DRAWABLE_4 = 0x7f020003;
    public static final int DRAWABLE_5 = 0x7f020004;
    public static final int DRAWABLE_6 = 0x7f020005;
    public static final int DRAWABLE_7 = 0x7f020006;
    public static final int DRAWABLE_8 = 0x7f020007;
    public static final int DRAWABLE_9 = 0x7f020008;
    /**
     * Worked case: DRAWABLE_10 is 0x7f020000 plus 9, which is 0x7f020009.
     */
    public static final int DRAWABLE_10 = 0x7f020009;
    public static final int DRAWABLE_11 = 0x7f02000a;
    public static final int DRAWABLE_12 = 0x7f02000b;
    public static final int DRAWABLE_13 = 0x7f02000c;
    public static final int DRAWABLE_14 = 0x7f02000d;
    public static final int DRAWABLE_15 = 0x7f02000e;
    public static final int DRAWABLE_16 = 0x7f02000f;
    public static final int DRAWABLE_17 = 0x7f020010;
    public static final int DRAWABLE_18 = 0x7f020011;
    public static final int DRAWABLE_19 = 0x7f020012;
    public static final int DRAWABLE_20 = 0x7f020013;
    public static final int DRAWABLE_21 = 0x7f020014;
    public static final int DRAWABLE_22 = 0x7f020015;
    public static final int DRAWABLE_23 = 0x7f020016;
    public static final int DRAWABLE_24 = 0x7f020017;
    /**
     * Highest value, low half 0x0018, which is 24, for DRAWABLE_25.
     */
    public static final int DRAWABLE_25 = 0x7f020018;
}
