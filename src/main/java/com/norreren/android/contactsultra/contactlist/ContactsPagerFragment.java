/*
 * Shows a swipeable set of contacts starting at a chosen index and tells registered listeners
 * which contact is on screen. newInstance stores the contact list and start index in the
 * arguments. onCreateView reads them back, builds an index-to-name map, wires the pager to a
 * ContactsPagerAdapter and a PageChangeListener, and then jumps to the start page. Listeners come
 * and go through addListener and removeListener, and the set is expected to be empty whenever the
 * fragment attaches or detaches.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.model.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactsPagerFragment extends Fragment {

    private static final String contactsExtraKey = "EXTRA_CONTACTS";
    private static final String positionExtraKey = "EXTRA_POSITION";

    public static ContactsPagerFragment newInstance(ArrayList contacts, int position) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(contactsExtraKey, contacts);
        args.putInt(positionExtraKey, position);

        ContactsPagerFragment fragment = new ContactsPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Package access lets PageChangeListener iterate this set directly on every page selection.
     */
    HashSet listeners = new HashSet();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        assert listeners.isEmpty();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        assert listeners.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contactspager, container, false);
        ArrayList contacts = getArguments().getParcelableArrayList(contactsExtraKey);
        assert contacts != null;

        int position = getArguments().getInt(positionExtraKey);
        // The start index must address an existing contact, e.g. 0 to 4 for five contacts.
        assert position >= 0 && position < contacts.size();

        SparseArray contactNames = new SparseArray();
        for (int i = 0; i < contacts.size(); i++) {
            contactNames.put(i, ((Contact) contacts.get(i)).displayName);
        }

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        pager.setAdapter(new ContactsPagerAdapter(this, fragmentManager, contacts));

        PageChangeListener listener = new PageChangeListener(this, contactNames, contacts);
        pager.setOnPageChangeListener(listener);

        // setCurrentItem fires no page-selected event when the target is already current, as for
        // index 0 on a fresh pager. The posted runnable replays the callback for whatever page is
        // current once the queued message runs, so listeners always get an initial title and
        // position.
        pager.setCurrentItem(position);
        pager.post(new PagerPositionRunnable(this, listener, pager));

        return rootView;
    }

    /**
     * Adding the same listener twice or a null one breaks the assertions; the set holds each
     * listener at most once.
     */
    public void addListener(ContactPageListener listener) {
        assert listener != null;
        assert !listeners.contains(listener);
        listeners.add(listener);
    }

    public void removeListener(ContactPageListener listener) {
        assert listener != null;
        assert listeners.contains(listener);
        listeners.remove(listener);
    }
}
