/*
 * Fifty-five int constants sharing the high half 0x7f0c. Their low halves cover 0x0000 through
 * 0x0036 exactly once each, giving 55 values with no gap or repeat. The numbers in the names do
 * not follow the values, so a constant's place in the list says nothing about its value. As
 * compile-time constants, they are copied into the classes that read them, and those classes need
 * recompiling after a change.
 */
package com.norreren.android.contactsultra;

public final class StringIds
{
    /**
     * Although first by name, its low half 0x0013 is 19; the lowest value belongs to STRING_21.
     */
    public static final int STRING_1 = 0x7f0c0013;
    public static final int STRING_2 = 0x7f0c0001;
    public static final int STRING_3 = 0x7f0c0003;
    public static final int STRING_4 = 0x7f0c0019;
    public static final int STRING_5 = 0x7f0c0018;
    public static final int STRING_6 = 0x7f0c0012;
    public static final int STRING_7 = 0x7f0c001d;
    public static final int STRING_8 = 0x7f0c0007;
    public static final int STRING_9 = 0x7f0c0009;
    public static final int STRING_10 = 0x7f0c0004;
    public static final int STRING_11 = 0x7f0c000e;
    public static final int STRING_12 = 0x7f0c000a;
    public static final int STRING_13 = 0x7f0c000f;
    public static final int STRING_14 = 0x7f0c0025;
    public static final int STRING_15 = 0x7f0c000c;
    public static final int STRING_16 = 0x7f0c000b;
    public static final int STRING_17 = 0x7f0c000d;
    public static final int STRING_18 = 0x7f0c0005;
    public static final int STRING_19 = 0x7f0c0002;
    public static final int STRING_20 = 0x7f0c001b;
    /**
     * Lowest value of the block, 0x0000.
     */
    public static final int STRING_21 = 0x7f0c0000;
    public static final int STRING_22 = 0x7f0c001e;
    public static final int STRING_23 = 0x7f0c0016;
    public static final int STRING_24 = 0x7f0c0015;
    public static final int STRING_25 = 0x7f0c0027;
    public static final int STRING_26 = 0x7f0c0026;
    public static final int STRING_27 = 0x7f0c001c;
    public static final int STRING_28 = 0x7f0c001a;
    public static final int STRING_29 = 0x7f0c0022;
    public static final int STRING_30 = 0x7f0c0020;
    public static final int STRING_31 = 0x7f0c001f;
    public static final int STRING_32 = 0x7f0c0024;
    public static final int STRING_33 = 0x7f0c0021;
    public static final int STRING_34 = 0x7f0c0023;
    public static final int STRING_35 = 0x7f0c0006;
    public static final int STRING_36 = 0x7f0c002a;
    public static final int STRING_37 = 0x7f0c002c;
    public static final int STRING_38 = 0x7f0c002b;
    /**
     * STRING_39 through STRING_47 hold 0x002e through 0x0036 in mixed order.
     */
    public static final int STRING_39 = 0x7f0c0031;
    public static final int STRING_40 = 0x7f0c0032;
    public static final int STRING_41 = 0x7f0c0030;
    public static final int STRING_42 = 0x7f0c0033;
    public static final int STRING_43 = 0x7f0c002f;
    public static final int STRING_44 = 0x7f0c002e;
    /**
     * Highest value: 0x0036 is 54, so with 0x0000 as the lowest, the block holds 55 values, one
     * per constant.
     */
    public static final int STRING_45 = 0x7f0c0036;
    public static final int STRING_46 = 0x7f0c0035;
    public static final int STRING_47 = 0x7f0c0034;
    public static final int STRING_48 = 0x7f0c0008;
    public static final int STRING_49 = 0x7f0c0014;
    public static final int STRING_50 = 0x7f0c0028;
    public static final int STRING_51 = 0x7f0c0029;
    public static final int STRING_52 = 0x7f0c002d;
    public static final int STRING_53 = 0x7f0c0017;
    public static final int STRING_54 = 0x7f0c0011;
    /**
     * Last by name, yet its value is 0x0010, which is 16.
     */
    public static final int STRING_55 = 0x7f0c0010;
}
