/*
 * Shows the contact list for the account chosen in the action bar's dropdown, sorted by name, by
 * last message or by pending grouping as picked in the options menu. Selection and sort settings
 * live in fields. They survive rotation through the saved-state bundle and survive relaunch
 * through shared preferences, which are written as the choices change. Each load builds a
 * ContactsListLoader from a snapshot of these fields, so any change goes through restartLoader.
 * After a load, showContacts feeds the adapter and every registered ContactActionListener.
 * Preferences are set in onAttach and must exist before onCreate reads them.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.activities.SettingsActivity;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.helpers.RateDialogHelper;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.LastMessageComparator;
import com.norreren.android.contactsultra.model.NameComparator;
import com.norreren.android.contactsultra.model.PendingComparator;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<ArrayList<Contact>> {
    /**
     * Shared with AccountNavigationListener, which restarts this same loader when the account
     * changes.
     */
    static final int LOADER_ID = 0;
    private static final String KEY_CHANGE_COLOR_ON_CLICK = "EXTRA_CHANGE_COLOR_ON_CLICK";
    /**
     * Saved-state bundle keys. Each state field below is written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String KEY_SELECTED_POSITION = "EXTRA_SELECTED_POSITION";
    private static final String KEY_SELECTION_TYPE = "EXTRA_SELECTION_TYPE";
    private static final String KEY_CURRENT_ACCOUNT_NAME = "EXTRA_CURRENT_ACCOUNT_NAME";
    private static final String KEY_SORT_FAMILY_NAME = "EXTRA_SORT_FAMILY_NAME";
    private static final String KEY_SORT_DATE_CHRONOLOGICAL = "EXTRA_SORT_DATE_CHRONOLOGICAL";
    private static final String KEY_SORT_DATE_GROUPED = "EXTRA_SORT_DATE_GROUPED";
    private static final String KEY_SORT_INVERTED = "EXTRA_SORT_INVERTED";

    private ContactsUltraApplication app = null;
    SharedPreferences prefs = null;
    ContactListAdapter adapter = null;
    /**
     * Holds ContactActionListener callbacks. It must be empty again by onDetach, so callers pair
     * addListener with removeListener.
     */
    private HashSet<ContactActionListener> listeners = new HashSet<>();

    // view stuff
    ProgressBar loadingBar = null;
    TextView emptyView = null;
    private SearchView searchView = null;

    // state fields
    boolean changeColorOnClick = false;
    /**
     * Row index passed to listeners after a load. It is reset to 0 when the account changes.
     */
    int selectedPosition = 0;
    /**
     * Saved as its ordinal, so reordering the ContactSelectionType constants would change what a
     * saved bundle restores.
     */
    ContactSelectionType selectionType = ContactSelectionType.All;
    /**
     * Empty for the Other and All choices, and a real account name for Single.
     */
    String currentAccountName = null;
    boolean sortByFamilyName = true;
    /**
     * The menu sets these two together so that at most one is true. When both are false, contacts
     * are in name order.
     */
    boolean sortByDateChronological = true;
    boolean sortByDateGrouped = false;
    boolean sortInverted = false;

    /**
     * Created with the fragment but registered only between onResume and onPause.
     */
    private BroadcastReceiver syncReceiver = new SyncFinishedReceiver(this);

    @Override
    public void onLoadFinished(Loader<ArrayList<Contact>> loader, ArrayList<Contact> data) {
        showContacts(loader, data);
    }

    /**
     * constructs a new instance of ContactsListFragment
     *
     * @param changeColorOnClick if true, change selected item color on click
     * @return a new instance of ContactsListFragment
     */
    public static ContactsListFragment newInstance(boolean changeColorOnClick){
        // Passed as arguments rather than through a constructor, so the flag is still there when
        // the system re-creates the fragment.
        Bundle args = new Bundle();
        args.putBoolean(KEY_CHANGE_COLOR_ON_CLICK, changeColorOnClick);
        ContactsListFragment f = new ContactsListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Assertions run only when enabled. This one checks that no listeners were left over from
        // an earlier attachment.
        assert listeners.isEmpty();
        app = (ContactsUltraApplication)getActivity().getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        assert listeners.isEmpty();
        // Cleared on detach, so prefs is only usable between onAttach and onDetach.
        app = null;
        prefs = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        changeColorOnClick = getArguments().getBoolean(KEY_CHANGE_COLOR_ON_CLICK);
        // prefs was set in onAttach, which runs before onCreate. A value of -1 means no account
        // was ever picked.
        int lastSelectedAccount = prefs.getInt("PREF_LAST_SELECTED_ACCOUNT", -1);
        sortByFamilyName = prefs.getBoolean("PREF_SORT_NAME_FAMILY_NAME", sortByFamilyName);
        sortByDateChronological = prefs.getBoolean("PREF_SORT_DATE_CHRONOLOGICAL", sortByDateChronological);
        sortByDateGrouped = prefs.getBoolean("PREF_SORT_DATE_GROUPED", sortByDateGrouped);
        sortInverted = prefs.getBoolean("PREF_SORT_INVERT", sortInverted);

        // For the sort flags, saved state wins over preferences, so the session is restored as it
        // was.
        if (savedInstanceState != null){
            selectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION, selectedPosition);
            // The saved ordinal indexes values(). With no saved value, the current type's ordinal
            // maps back to itself.
            selectionType = ContactSelectionType.values()[savedInstanceState.getInt(KEY_SELECTION_TYPE, selectionType.ordinal())];
            currentAccountName = savedInstanceState.getString(KEY_CURRENT_ACCOUNT_NAME, currentAccountName);
            sortByFamilyName = savedInstanceState.getBoolean(KEY_SORT_FAMILY_NAME, sortByFamilyName);
            sortByDateChronological = savedInstanceState.getBoolean(KEY_SORT_DATE_CHRONOLOGICAL, sortByDateChronological);
            sortByDateGrouped = savedInstanceState.getBoolean(KEY_SORT_DATE_GROUPED, sortByDateGrouped);
            sortInverted = savedInstanceState.getBoolean(KEY_SORT_INVERTED, sortInverted);
        }


        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Dropdown order is the account names followed by Other and All, so All is always the last
        // entry. For example, accounts [a, b] give [a, b, Other, All].
        ArrayList<String> actionBarItems = new ArrayList<>(AccountsHelper.getInstance(getActivity()).getAccountNames());
        String accountOther = getResources().getString(R.string.contactsLists_otherAccounts);
        String accountAll = getResources().getString(R.string.contactsLists_allAccounts);
        actionBarItems.add(accountOther);
        actionBarItems.add(accountAll);
        AccountDropdownAdapter spinnerListAdapter
                = new AccountDropdownAdapter(this, getActivity(), android.R.layout.simple_spinner_dropdown_item, actionBarItems, actionBar);
        // The navigation listener receives the same list, so positions map to the same labels the
        // dropdown shows.
        actionBar.setListNavigationCallbacks(spinnerListAdapter, new AccountNavigationListener(this, actionBarItems, accountOther, accountAll));

        // With nothing saved, the last entry is chosen. For [a, b, Other, All] the count is 4,
        // giving index 3, which is All.
        if (lastSelectedAccount == -1) {
            lastSelectedAccount = actionBar.getNavigationItemCount() - 1;
        }
        // Applied only on a fresh start. It is skipped when the stored index no longer fits, e.g.
        // index 4 after an account was removed and only 4 entries remain.
        if (savedInstanceState == null && lastSelectedAccount < actionBar.getNavigationItemCount() && actionBar.getNavigationItemCount() > 0) {
            actionBar.setSelectedNavigationItem(lastSelectedAccount);
        }

        // Starts empty, and showContacts fills it once the loader delivers.
        adapter = new ContactListAdapter(this, new ArrayList<Contact>());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Only the progress bar and the empty text view are looked up here. The list itself is
        // wired up in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_contactslist, container, false);

        loadingBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
        emptyView = (TextView) view.findViewById(android.R.id.empty);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_contactslist, menu);

        // search stuff
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                Context.SEARCH_SERVICE);

        // The search menu item's action view is the SearchView. Typed and submitted text reach the
        // adapter filter through SearchQueryListener.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                .getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.menu_item_search_hint));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        // Check marks mirror the restored fields, so the menu matches the current sort after
        // rotation or relaunch.
        if (sortByFamilyName){
            menu.findItem(R.id.menu_item_sort_name_familyName).setChecked(true);
        } else {
            menu.findItem(R.id.menu_item_sort_name_givenName).setChecked(true);
        }
        // Chronological is tested before grouped, the same precedence that sortContacts and the
        // loader use.
        if (sortByDateChronological){
            menu.findItem(R.id.menu_item_sort_date_chronological).setChecked(true);
        } else if (sortByDateGrouped) {
            menu.findItem(R.id.menu_item_sort_date_grouped).setChecked(true);
        } else {
            menu.findItem(R.id.menu_item_sort_date_none).setChecked(true);
        }
        menu.findItem(R.id.menu_item_sort_inverted).setChecked(sortInverted);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner is shown and the empty view hidden until the first delivery. initLoader
        // reuses a loader kept across configuration changes, so after a rotation the list gets the
        // cached result instead of a new query.
        setListAdapter(adapter);
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(LOADER_ID, null, this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only broadcasts from senders holding the app's notification permission are accepted.
        // This must be balanced by the unregister in onPause.
        getActivity().registerReceiver(
                syncReceiver,
                new IntentFilter("ACTION_SYNC_FINISHED"),
                "com.norreren.android.contactsultra.permission.NOTIFICATION",
                null);

        // The tutorial takes priority: until its preference flag is set, the rate prompt is never
        // offered.
        if (!prefs.getBoolean("PREF_TUTORIAL_SHOWN", false)) {
            FragmentManager fm = getActivity().getFragmentManager();
            // Looked up by tag, so a tutorial still showing from before a rotation does not get a
            // second copy stacked on it.
            Fragment tutorialDialog = fm.findFragmentByTag("TutorialDialogFragment");
            if (tutorialDialog == null) {
                new TutorialDialogFragment().show(getActivity().getFragmentManager(), "TutorialDialogFragment");
            }
        } else {
            RateDialogHelper.showRateDialogIfDue(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the register in onResume. Unregistering a receiver that is not registered
        // throws.
        getActivity().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_SELECTED_POSITION, selectedPosition);
        outState.putInt(KEY_SELECTION_TYPE, selectionType.ordinal());
        outState.putString(KEY_CURRENT_ACCOUNT_NAME, currentAccountName);
        outState.putBoolean(KEY_SORT_FAMILY_NAME, sortByFamilyName);
        outState.putBoolean(KEY_SORT_DATE_CHRONOLOGICAL, sortByDateChronological);
        outState.putBoolean(KEY_SORT_DATE_GROUPED, sortByDateGrouped);
        outState.putBoolean(KEY_SORT_INVERTED, sortInverted);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Stored before the redraw so the adapter sees the new position. Every listener gets the
        // full current list and the clicked index.
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        for (ContactActionListener listener : listeners) {
            listener.onContactSelected(adapter.getContacts(), position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // One editor is shared by all the cases, and each sort case applies its own writes.
        SharedPreferences.Editor edit = prefs.edit();
        switch (item.getItemId()) {
            case R.id.menu_item_settings:
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.menu_item_newContact:
                try {
                    // Asks a contacts app to insert a contact, using request code 0, which
                    // onActivityResult checks. If no activity can handle the intent,
                    // startActivityForResult throws, and an error dialog is shown instead.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    startActivityForResult(intent, 0);
                } catch (Exception e){
                    // show an error dialog and log the exception
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.tmp_error))
                            .setMessage(getResources().getString(R.string.tmp_errorMsg))
                            .setPositiveButton(
                                    R.string.ok,
                                    new EmptyDialogClickListener(this))
                            .setIcon(R.drawable.ic_alerts_and_states_error)
                            .show();
                    app.logException(e);
                }
                break;
            // Each sort case checks its own menu item, updates the field, persists it and
            // re-sorts. The three date cases keep the two date flags mutually exclusive.
            case R.id.menu_item_sort_name_givenName:
                item.setChecked(true);
                sortByFamilyName = false;
                edit.putBoolean("PREF_SORT_NAME_FAMILY_NAME", sortByFamilyName).apply();
                sortContacts();
                break;
            case R.id.menu_item_sort_name_familyName:
                item.setChecked(true);
                sortByFamilyName = true;
                edit.putBoolean("PREF_SORT_NAME_FAMILY_NAME", sortByFamilyName).apply();
                sortContacts();
                break;
            case R.id.menu_item_sort_date_none:
                item.setChecked(true);
                sortByDateChronological = false;
                sortByDateGrouped = false;
                edit.putBoolean("PREF_SORT_DATE_CHRONOLOGICAL", sortByDateChronological);
                edit.putBoolean("PREF_SORT_DATE_GROUPED", sortByDateGrouped);
                edit.apply();
                sortContacts();
                break;
            case R.id.menu_item_sort_date_chronological:
                item.setChecked(true);
                sortByDateChronological = true;
                sortByDateGrouped = false;
                edit.putBoolean("PREF_SORT_DATE_CHRONOLOGICAL", sortByDateChronological);
                edit.putBoolean("PREF_SORT_DATE_GROUPED", sortByDateGrouped);
                edit.apply();
                sortContacts();
                break;
            case R.id.menu_item_sort_date_grouped:
                item.setChecked(true);
                sortByDateChronological = false;
                sortByDateGrouped = true;
                edit.putBoolean("PREF_SORT_DATE_CHRONOLOGICAL", sortByDateChronological);
                edit.putBoolean("PREF_SORT_DATE_GROUPED", sortByDateGrouped);
                edit.apply();
                sortContacts();
                break;
            case R.id.menu_item_sort_inverted:
                // A checkable menu item does not toggle itself, so the check is flipped here and
                // its new state becomes sortInverted.
                item.setChecked(!item.isChecked());
                sortInverted = item.isChecked();
                edit.putBoolean("PREF_SORT_INVERT", sortInverted).apply();
                sortContacts();
                break;
            default:
                // Unhandled items go to the framework, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the new-contact insert. Only a successful insert redraws the list, and
        // it does not restart the loader.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            refreshList();
        }
    }

    @Override
    public Loader<ArrayList<Contact>> onCreateLoader(int id, Bundle args) {
        // Each loader captures these fields when it is created. Later changes reach the list only
        // through restartLoader, as reloadContacts and the account listener do.
        return new ContactsListLoader(
                getActivity(),
                selectionType,
                currentAccountName,
                sortByFamilyName,
                sortByDateChronological,
                sortByDateGrouped,
                sortInverted);
    }

    /**
     * Runs on every delivery, including a cached result handed back after rotation.
     */
    public void showContacts(Loader loader, ArrayList<Contact> data) {
        System.gc();

        // Set the new data in the adapter.
        adapter.updateContacts(data);
        loadingBar.setVisibility(View.GONE);
        getListView().setTextFilterEnabled(true);
        getListView().setFastScrollEnabled(true);

        // Listeners get the freshly loaded list and the last selected row, which is 0 after an
        // account change.
        for (ContactActionListener listener : listeners) {
            listener.onContactsLoaded(data, selectedPosition);
        }

        // The count fills the placeholder in the showing-contacts string; for example, 42 loaded
        // contacts put 42 there.
        Toast.makeText(
                getActivity(),
                String.format(getResources()
                        .getString(R.string.contactsLists_showingContacts), data.size()),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Emptied so the adapter stops showing a list the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Clear the data in the adapter.
        adapter.updateContacts(new ArrayList<Contact>());
    }

    /**
     * The asserts run only with assertions on. Without them, a duplicate add is simply ignored by
     * the set.
     */
    public void addListener(ContactActionListener listener) {
        assert listener != null;
        assert !listeners.contains(listener);
        listeners.add(listener);
    }

    /**
     * Must be called before the fragment detaches, since onAttach and onDetach assert that the set
     * is empty.
     */
    public void removeListener(ContactActionListener listener) {
        assert listener != null;
        assert listeners.contains(listener);
        listeners.remove(listener);
    }

    /**
     * Only redraws the current rows; it does not query again.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner and restarts the loader, so a new ContactsListLoader is built from the
     * current selection and sort fields. It is used after a sync broadcast and after each sort
     * change.
     */
    final void reloadContacts() {
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * Sort Contacts according to user preferences
     */
    private void sortContacts() {
        // Re-sorts the rows already shown right away, then reloads so that the loader's background
        // sort with the same comparator replaces them. Chronological wins over grouped, and name
        // order is the fallback.
        if (sortByDateChronological) {
            adapter.sort(new LastMessageComparator(sortByFamilyName, sortInverted));
        } else if (sortByDateGrouped) {
            adapter.sort(new PendingComparator(sortByFamilyName, sortInverted));
        } else {
            adapter.sort(new NameComparator(sortByFamilyName, sortInverted));
        }
        reloadContacts();
    }


}
