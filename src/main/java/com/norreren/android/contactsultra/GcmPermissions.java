/*
 * Two permission strings; NOTIFICATION_PERMISSION has the same text as
 * ContactsUltraApplication.NOTIFICATION_PERMISSION, and neither one refers to the other.
 */
package com.norreren.android.contactsultra;

public final class GcmPermissions
{
    public static final String C2D_MESSAGE_PERMISSION = "com.norreren.android.contactsultra.permission.C2D_MESSAGE";
    public static final String NOTIFICATION_PERMISSION = "com.norreren.android.contactsultra.permission.NOTIFICATION";
}
