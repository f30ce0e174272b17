/*
 * Four int constants sharing the high half 0x7f0a, running 0x0000 to 0x0003 in name order.
 */
package com.norreren.android.contactsultra;

public final class AnimIds
{
    public static final int ANIM_1 = 0x7f0a0000;
    public static final int ANIM_2 = 0x7f0a0001;
    public static final int ANIM_3 = 0x7f0a0002;
    public static final int ANIM_4 = 0x7f0a0003;
}
