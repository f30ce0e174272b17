/*
 * Messages arrive through the LoaderManager one page per loader, and each accepted page is
 * appended to a single adapter that outlives the view. Reaching the bottom of the list asks for
 * the next page. The loading flag keeps requests to one at a time, and allLoaded stops them after
 * a short page. Edits go out as an ACTION_EDIT intent, and their return is passed to every
 * registered ContactChangeListener as either a change or a deletion. The arguments carry the
 * contact and whether the fragment sits in a pager, which decides if the header is shown.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreren.android.contactsultra.MyQuickContactBadge;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.helpers.ContactPhoto;
import com.norreren.android.contactsultra.helpers.PhotoLoadTask;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists one contact's messages newest first, a page at a time. Beside the list it shows the
 * contact's header, whose name opens the contact in the contacts app for editing.
 */
public class ContactDetailFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<AbstractMessage>>, AbsListView.OnScrollListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_CONTACT = "EXTRA_CONTACT";
    private static final String KEY_IN_PAGER = "EXTRA_IN_PAGER";
    /**
     * Used both as the page length and as the offset step, so page 2 starts at 40.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The only request code onActivityResult acts on.
     */
    private static final int REQUEST_EDIT = 1;

    /**
     * Same rules as the list fragment's listeners: empty at attach and at detach.
     */
    private HashSet<ContactChangeListener> listeners = new HashSet<>();

    /**
     * Null until onCreate reads it from the arguments.
     */
    private Contact contact = null;
    private boolean inPager = false;
    private MessageAdapter adapter = null;
    /**
     * Looked up again in every onCreateView, so it always belongs to the current view.
     */
    private TextView emptyView = null;

    /**
     * Page n is loaded by the loader with id n, so a loader that redelivers an earlier page is
     * ignored.
     */
    private int loadedPages = 0;
    /**
     * True from a request until the page it asked for is accepted, which stops onScroll from
     * starting a second request.
     */
    private boolean loading = false;
    /**
     * Once true it stays true, so no further page is ever requested.
     */
    private boolean allLoaded = false;

    /**
     * @param contact the contact whose messages are shown
     * @param inPager true for a page of the pager, false for the pane beside the list
     */
    public static ContactDetailFragment newInstance(Contact contact, boolean inPager) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTACT, contact);
        args.putBoolean(KEY_IN_PAGER, inPager);
        ContactDetailFragment f = new ContactDetailFragment();
        f.setArguments(args);
        return f;
    }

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments set by newInstance; a fragment built any other way has none, and
        // getArguments returns null.
        contact = getArguments().getParcelable(KEY_CONTACT);
        inPager = getArguments().getBoolean(KEY_IN_PAGER);
        // Built here rather than with the view, so rows already loaded survive a view being
        // destroyed and recreated.
        adapter = new MessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here because the fragment manager adds it itself.
        View view = inflater.inflate(R.layout.fragment_contactdetail, container, false);

        emptyView = (TextView) view.findViewById(R.id.detailEmptyTextView);

        // In the pager the action bar shows the name instead.
        View header = view.findViewById(R.id.detailHeaderLayout);
        if (inPager) {
            header.setVisibility(View.GONE);
        } else {
            TextView nameView = (TextView) view.findViewById(R.id.detailNameTextView);
            nameView.setText(contact.displayName);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editContact();
                }
            });
            // Asks for the high-resolution photo, and also points the badge at the contact's
            // lookup URI.
            new PhotoLoadTask(getActivity(), contact.lookupUri,
                    (MyQuickContactBadge) view.findViewById(R.id.detailBadge), true).execute(new Void[0]);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(adapter);
        // A view recreated after paging away keeps the pages loaded so far.
        if (loadedPages == 0) {
            loadNextPage();
        } else {
            // No load starts on this path, so the empty text is set straight from what the adapter
            // already holds.
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Set after the first request, since setting it reports a scroll at once.
        getListView().setOnScrollListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode != REQUEST_EDIT) {
            return;
        }
        // A deleted contact no longer resolves from its lookup URI.
        if (ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(), contact.lookupUri) == null) {
            for (ContactChangeListener listener : listeners) {
                listener.onContactDeleted(contact);
            }
        } else {
            for (ContactChangeListener listener : listeners) {
                listener.onContactChanged(contact);
            }
        }
    }

    @Override
    public Loader<ArrayList<AbstractMessage>> onCreateLoader(int id, Bundle args) {
        // Gets id * PAGE_SIZE and PAGE_SIZE, so the loader for page 3 receives 60 and 20.
        return new ContactDetailLoader(getActivity(), contact, id * PAGE_SIZE, PAGE_SIZE);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AbstractMessage>> loader, ArrayList<AbstractMessage> data) {
        // A page is accepted only when it is the next one expected. For example, after pages 0 and
        // 1 loadedPages is 2, so a redelivery from loader 0 is skipped instead of being appended
        // twice. When the total is an exact multiple of 20, one more empty page has to arrive
        // before allLoaded becomes true.
        if (loader.getId() == loadedPages) {
            adapter.addAll(data);
            loadedPages++;
            // A short page is the last one.
            allLoaded = data.size() < PAGE_SIZE;
            // Cleared only for the expected page, so an ignored redelivery cannot unblock
            // scrolling.
            loading = false;
        }
        // Runs for ignored deliveries too, keeping the empty text in step with the adapter.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AbstractMessage>> loader) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is requested once the last row is on screen.
        if (!loading && !allLoaded && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Example: with rows 0 to 19 loaded, a first visible row of 12 and 8 visible rows give
            // 20 >= 20, so page 1 is requested. An empty list gives 0 >= 0, which also qualifies.
            loadNextPage();
        }
    }

    public void addListener(ContactChangeListener listener) {
        // The listener must not be null or already registered.
        assert listener != null;
        assert !listeners.contains(listener);
        listeners.add(listener);
    }

    public void removeListener(ContactChangeListener listener) {
        // The listener must be registered.
        assert listener != null;
        assert listeners.contains(listener);
        listeners.remove(listener);
    }

    private void loadNextPage() {
        loading = true;
        // The id equals the number of pages accepted so far. initLoader makes a new loader for a
        // new id, and for an id it already has it can hand back that loader's last result, which
        // onLoadFinished then filters.
        getLoaderManager().initLoader(loadedPages, null, this);
    }

    /**
     * The result comes back in onActivityResult.
     */
    final void editContact() {
        // Edits the contact the lookup URI points at, in whichever app handles ACTION_EDIT.
        Intent intent = new Intent(Intent.ACTION_EDIT, contact.lookupUri);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Rows show the message's icon, title and relative date.
     */
    private class MessageAdapter extends ArrayAdapter<AbstractMessage> {

        MessageAdapter(Context context) {
            // Resource id 0 because getView inflates its own row layout; the list starts empty and
            // fills through addAll.
            super(context, 0, new ArrayList<AbstractMessage>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            // A new row gets its views looked up once and kept in a holder in its tag; a recycled
            // row reads that holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_message, parent, false);
                holder = new ContactViewHolder(ContactDetailFragment.this);
                holder.photoView = (ImageView) convertView.findViewById(R.id.list_message_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.list_item_titleTextView);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.list_item_dateTextView);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            AbstractMessage message = getItem(position);
            // A recycled row drops the icon load of its previous message.
            if (holder.primaryPhoto != null) {
                holder.primaryPhoto.cancel(true);
            }
            // A fresh icon load runs on every bind, and it is kept so the next bind of this row
            // can cancel it.
            holder.primaryPhoto = new ContactPhoto(getContext(), message.getIconRes(), holder.photoView);
            holder.primaryPhoto.execute(new Void[0]);
            holder.titleText.setText(AbstractMessage.titleOf(message, getResources()));
            // The date's milliseconds are shown relative to now, for example "2 hours ago".
            holder.subtitleText.setText(DateUtils.getRelativeTimeSpanString(message.date.getTime()));

            return convertView;
        }
    }
}
