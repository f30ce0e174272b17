/*
 * Replays the page-selected callback for the pager's current item when run, so listeners learn
 * which page is showing once the posted message executes.
 */
package com.norreren.android.contactsultra.contactlist;

import android.support.v4.view.ViewPager;

class PagerPositionRunnable implements Runnable {

    private final ViewPager.OnPageChangeListener listener;
    private final ViewPager pager;
    final ContactsPagerFragment owner;

    PagerPositionRunnable(ContactsPagerFragment owner, ViewPager.OnPageChangeListener listener, ViewPager pager) {
        this.owner = owner;
        this.listener = listener;
        this.pager = pager;
    }

    public void run() {
        listener.onPageSelected(pager.getCurrentItem());
    }
}
