/*
 * One int constant, VIEW_1, holding 0x7f090000, copied into the classes that read it at compile
 * time.
 */
package com.norreren.android.contactsultra;

public final class ViewIds
{
    public static final int VIEW_1 = 0x7f090000;
}
