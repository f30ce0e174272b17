/*
 * Callback through which a pager reports the current page's title and position text.
 */
package com.norreren.android.contactsultra.contactlist;

public interface ContactPageListener {

    public abstract void onPageInfoChanged(String title, String info);
}
