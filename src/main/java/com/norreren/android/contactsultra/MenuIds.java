/*
 * Two int constants, 0x7f080000 and 0x7f080001, in name order.
 */
package com.norreren.android.contactsultra;

public final class MenuIds
{
    public static final int MENU_1 = 0x7f080000;
    public static final int MENU_2 = 0x7f080001;
}
