/*
 * Builds the settings screen: about text, a contact button, one row per sync account and ad
 * controls, plus a menu for syncing, sharing and rating. onCreateView inflates a row per account
 * and records it in accountsById and accountViews. onResume registers four broadcast receivers,
 * clears each account's notification and redraws every row; onPause unregisters them. The
 * receivers call updateAccountView, which fills a row and hands off to updateAccountViewState to
 * decide what is visible.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.RateDialogHelper;
import com.norreren.android.contactsultra.helpers.UiEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment {

  private static final String TAG = "SettingsFragment";
  /**
   * Set in onAttach and used by the menu handlers for event tracking.
   */
  ContactsUltraApplication application = null;
  /**
   * Maps each account id to its account, so receivers that get only an id can find the account and
   * then its row in accountViews.
   */
  Map accountsById = new HashMap();
  /**
   * Maps each account to its row holder; its keys are the accounts that onResume and refreshAll
   * walk.
   */
  private Map accountViews;
  /**
   * Holders whose account has sync enabled, kept in step by updateAccountViewState and emptied on
   * each onCreateView.
   */
  private HashSet checkedViews;
  private BroadcastReceiver authReceiver;
  private BroadcastReceiver imapStartedReceiver;
  private BroadcastReceiver imapProgressReceiver;
  private BroadcastReceiver imapFinishedReceiver;
  private MenuItem syncMenuItem;
  private Button removeAdsButton;
  private ImageView noAdsImage;
  /**
   * True when Java assertions are disabled for this class; the guarded checks here and in
   * ImapStartedReceiver throw AssertionError only with assertions on.
   */
  static final boolean ASSERTIONS_OFF =
      !(SettingsFragment.class).desiredAssertionStatus();

  /**
   * The receivers are created once per fragment, so the same instances are registered in onResume
   * and unregistered in onPause.
   */
  public SettingsFragment() {
    accountViews = new HashMap();
    checkedViews = new HashSet();
    syncMenuItem = null;
    removeAdsButton = null;
    noAdsImage = null;
    authReceiver = new AuthNotificationReceiver(this);
    imapStartedReceiver = new ImapStartedReceiver(this);
    imapProgressReceiver = new ImapProgressReceiver(this);
    imapFinishedReceiver = new ImapFinishedReceiver(this);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_settings, container,
        false);
    setHasOptionsMenu(true);
    // The up arrow shows only when the activity declares a parent, matching the home case in
    // onOptionsItemSelected.
    if (NavUtils.getParentActivityName(getActivity()) != null) {
      getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Falls back to an empty version string if the package lookup fails, so the about text and
    // contact button still get a value.
    String versionName = "";
    try {
      versionName = getActivity().getPackageManager().getPackageInfo(
          getActivity().getPackageName(), 0).versionName;
    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
      Log.e("SettingsFragment", "onCreateView()", e);
    }
    Resources resources = getResources();
    checkedViews.clear();
    ((TextView) rootView.findViewById(R.id.textViewAboutText)).setText(String
        .format(resources.getString(R.string.settings_aboutText),
            new Object[] { getString(R.string.app_name),
                versionName }));
    ((Button) rootView.findViewById(R.id.buttonContactUs))
        .setOnClickListener(new ContactUsClickListener(this, resources,
          versionName));
    LinearLayout accountsLayout = (LinearLayout) rootView
        .findViewById(R.id.linearLayoutSettings);
    // Rows are added in the order getSyncAccounts returns. The authorize and sync-check listeners
    // each hold their own account, so clicks act on the right row.
    List accounts = AccountsHelper.getInstance(getActivity()).getSyncAccounts();
    for (Iterator iterator = accounts.iterator(); iterator.hasNext();) {
      AbstractAccount account = (AbstractAccount) iterator.next();
      View accountView = inflater.inflate(
          R.layout.fragment_settings_account, container, false);
      AccountViewHolder holder = new AccountViewHolder(this);
      holder.accountNameView = (TextView) accountView
          .findViewById(R.id.accountNameTextView);
      holder.refreshProgressBar = (ProgressBar) accountView
          .findViewById(R.id.refreshProgressBar);
      holder.lastUnsuccessfulSyncView = (TextView) accountView
          .findViewById(R.id.lastUnsuccessuflSyncTextView);
      holder.lastSyncView = (TextView) accountView
          .findViewById(R.id.lastSyncTextView);
      holder.syncCheckedView = (CheckedTextView) accountView
          .findViewById(R.id.syncCheckedTextView);
      holder.authorizeView = (TextView) accountView
          .findViewById(R.id.authorizeTextView);
      holder.authorizeButton = (Button) accountView
          .findViewById(R.id.authorizeButton);
      holder.authorizeButton.setOnClickListener(new AuthorizeClickListener(this,
          account));
      holder.syncCheckedView.setOnClickListener(new SyncCheckedListener(this, account,
          holder));
      // Both maps are filled together here, which lets receivers go from id to account to holder.
      accountsById.put(account.getAccountId(), account);
      accountViews.put(account, holder);
      accountsLayout.addView(accountView);
    }

    // The empty message shows only when there are no accounts.
    rootView.findViewById(R.id.emptyTextView)
        .setVisibility(accountViews.size() != 0 ? View.GONE : View.VISIBLE);
    // updateAdVisibility uses both views, so they are found before it is called below.
    removeAdsButton = (Button) rootView.findViewById(R.id.buttonRemoveAds);
    noAdsImage = (ImageView) rootView.findViewById(R.id.imageViewNoAds);
    ContactsUltraApplication application = (ContactsUltraApplication) getActivity()
        .getApplication();
    removeAdsButton.setOnClickListener(new RemoveAdsClickListener(this,
        application));
    updateAdVisibility(application);
    return rootView;
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_fragment_settings, menu);
    // Kept so updateSyncMenuItem can reach the sync entry; it stays null until the menu is
    // created.
    syncMenuItem = menu.findItem(R.id.menu_settings_sync);
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(getActivity());
    // Once the rate or don't-show button has stored true, the rate entry is hidden the next time
    // the menu is built.
    boolean dontShow = sharedPreferences.getBoolean("PREF_RATE_DONT_SHOW",
        false);
    if (dontShow) {
      menu.findItem(R.id.menu_settings_rate).setVisible(false);
    }
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
    application = (ContactsUltraApplication) getActivity().getApplication();
  }

  public void onResume() {
    super.onResume();
    // Each receiver is registered with the NOTIFICATION permission string, so only senders holding
    // it reach the receiver. Pairing this with onPause limits delivery to the time the fragment is
    // resumed.
    getActivity()
        .registerReceiver(
            authReceiver,
            new IntentFilter(
                "com.norreren.android.contactsultra.action.SHOW_AUTH_NOTIFICATION"),
            "com.norreren.android.contactsultra.permission.NOTIFICATION",
            null);
    getActivity()
        .registerReceiver(
            imapStartedReceiver,
            new IntentFilter(
                "com.norreren.android.contactsultra.action.IMAP_STARTED"),
            "com.norreren.android.contactsultra.permission.NOTIFICATION",
            null);
    getActivity()
        .registerReceiver(
            imapProgressReceiver,
            new IntentFilter(
                "com.norreren.android.contactsultra.action.IMAP_PROGRESS"),
            "com.norreren.android.contactsultra.permission.NOTIFICATION",
            null);
    getActivity()
        .registerReceiver(
            imapFinishedReceiver,
            new IntentFilter(
                "com.norreren.android.contactsultra.action.IMAP_FINISHED"),
            "com.norreren.android.contactsultra.permission.NOTIFICATION",
            null);
    // Cancels, for every listed account, the notification posted with the account name as tag and
    // id 0.
    NotificationManager notificationManager = (NotificationManager) getActivity()
        .getSystemService("notification");
    for (Iterator iterator = accountViews.keySet().iterator(); iterator
        .hasNext();) {
      AbstractAccount account = (AbstractAccount) iterator.next();
      notificationManager.cancel(account.getAccountId().name, 0);
    }

    // Rows are redrawn after registering, so later broadcasts only need to update single rows.
    refreshAll();
  }

  /**
   * Unregisters the same four receivers registered in onResume. Unregistering one that isn't
   * registered throws IllegalArgumentException, so the two methods must stay paired.
   */
  public void onPause() {
    super.onPause();
    getActivity().unregisterReceiver(authReceiver);
    getActivity().unregisterReceiver(imapStartedReceiver);
    getActivity().unregisterReceiver(imapProgressReceiver);
    getActivity().unregisterReceiver(imapFinishedReceiver);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    // Starts true and is replaced only in the default branch, which hands unknown items to the
    // superclass.
    boolean handled = true;
    switch (item.getItemId()) {
    case android.R.id.home:
      NavUtils.navigateUpFromSameTask(getActivity());
      break;
    case R.id.menu_settings_sync:
      application.getTracker().trackEvent(EventCategory.ACTION, UiEvent.CLICK,
          "sync_menu", null);
      getActivity().startService(
          new Intent(getActivity(), com.norreren.android.contactsultra.services.ImapService.class));
      break;
    case R.id.menu_settings_recommend:
      application.getTracker().trackEvent(EventCategory.ACTION, UiEvent.CLICK,
          "recommend_menu", null);
      Resources resources = getResources();
      // Shares a plain-text recommendation. The subject fills its template with the app name; the
      // body uses the app name, app URL, company name and company URL; the chooser title uses the
      // app name.
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra(
          "android.intent.extra.SUBJECT",
          String.format(resources.getString(R.string.settings_recommend_subject),
              new Object[] { resources.getString(R.string.app_name) }));
      shareIntent.putExtra(
          "android.intent.extra.TEXT",
          String.format(resources.getString(R.string.settings_recommend_body),
              new Object[] { resources.getString(R.string.app_name),
                  resources.getString(R.string.appBrowserUrl),
                  resources.getString(R.string.companyName),
                  resources.getString(R.string.companyUrl) }));
      startActivity(Intent.createChooser(shareIntent, String.format(
          resources.getString(R.string.settings_recommend_via),
          new Object[] { resources.getString(R.string.app_name) })));
      break;
    case R.id.menu_settings_rate:
      application.getTracker().trackEvent(EventCategory.ACTION, UiEvent.CLICK,
          "rate_menu", null);
      RateDialogHelper.showRateDialog(getActivity());
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  /**
   * Redraws every listed row with an indeterminate bar and its own last-sync text, then updates
   * the sync menu entry.
   */
  private void refreshAll() {
    for (Iterator iterator = accountViews.keySet().iterator(); iterator
        .hasNext();) {
      AbstractAccount account = (AbstractAccount) iterator.next();
      updateAccountView(account, -1, -1, null);
    }

    updateSyncMenuItem();
  }

  final void updateSyncMenuItem() {
    if (syncMenuItem == null)
      return;
  }

  /**
   * Fills one account's row. A progress or max of -1 makes the bar indeterminate; otherwise it
   * shows progress out of max. A null lastSync becomes the relative time of the last success, or
   * the never string when that time is 0 or less; any other value is shown as given. Returns early
   * when detached, because getResources needs an attached activity.
   */
  final void updateAccountView(AbstractAccount account, int progress, int max,
      String lastSync) {
    if (getActivity() == null)
      return;
    if (!ASSERTIONS_OFF && account == null)
      throw new AssertionError();
    // Every account reaching here must have a row; receivers find accounts through accountsById,
    // which is filled alongside accountViews.
    AccountViewHolder holder = (AccountViewHolder) accountViews.get(account);
    if (!ASSERTIONS_OFF && holder == null)
      throw new AssertionError();
    bindAccountView(account, holder);
    holder.accountNameView.setText(account.getAccountId().name);
    // The error text is set only when the last failure is newer than the last success, e.g.
    // failure at 2000 and success at 1000. Otherwise the view keeps older text, which
    // updateAccountViewState then hides.
    if (account.getLastErrSyncTime() > account.getLastSyncTime()) {
      String lastErrorTime = (String) DateUtils
          .getRelativeTimeSpanString(account.getLastErrSyncTime());
      holder.lastUnsuccessfulSyncView.setText(String.format(getResources()
          .getString(R.string.settings_lastUnsuccessfulSyncTime),
          new Object[] { lastErrorTime, Integer.valueOf(account.getErrorCode()) }));
    }
    if (lastSync == null) {
      // A last sync time of 0 is read as no sync ever having happened.
      if (account.getLastSyncTime() > 0L) {
        lastSync = (String) DateUtils.getRelativeTimeSpanString(account
            .getLastSyncTime());
      } else {
        lastSync = getResources().getString(R.string.never);
      }
      holder.lastSyncView.setText(String.format(getResources().getString(
          R.string.settings_lastSyncTime), new Object[] { lastSync }));
    } else {
      holder.lastSyncView.setText(lastSync);
    }
    // Progress 3 with max 10 shows a determinate bar at 3 of 10, while either value being -1
    // selects indeterminate mode.
    if (progress == -1 || max == -1) {
      holder.refreshProgressBar.setIndeterminate(true);
    } else {
      holder.refreshProgressBar.setIndeterminate(false);
      holder.refreshProgressBar.setMax(max);
      holder.refreshProgressBar.setProgress(progress);
    }
    // The checkbox is set before updateAccountViewState because that method reads isChecked to
    // decide visibility.
    holder.syncCheckedView.setChecked(account.isSyncEnabled());
    updateAccountViewState(account, holder);
  }

  final void bindAccountView(AbstractAccount account,
      AccountViewHolder accountViewHolder) {
  }

  /**
   * Progress shows only while queued or syncing. The error line shows only when the last failure
   * is newer than the last success and sync is checked. The authorize prompt and button show only
   * when sync is checked and there is no token.
   */
  final void updateAccountViewState(AbstractAccount account,
      AccountViewHolder holder) {
    holder.refreshProgressBar
        .setVisibility((!account.isQueued() && !account.isSyncing()) ? View.GONE
            : View.VISIBLE);
    if (account.getLastErrSyncTime() <= account.getLastSyncTime()
        || !holder.syncCheckedView.isChecked())
      holder.lastUnsuccessfulSyncView.setVisibility(View.GONE);
    else
      holder.lastUnsuccessfulSyncView.setVisibility(View.VISIBLE);
    holder.authorizeView
        .setVisibility((!holder.syncCheckedView.isChecked() || account
            .hasToken()) ? View.GONE : View.VISIBLE);
    holder.authorizeButton
        .setVisibility((!holder.syncCheckedView.isChecked() || account
            .hasToken()) ? View.GONE : View.VISIBLE);
    // checkedViews follows the account's sync setting rather than the checkbox; updateAccountView
    // sets both to the same value beforehand.
    if (account.isSyncEnabled())
      checkedViews.add(holder);
    else
      checkedViews.remove(holder);
  }

  /**
   * Signed-in users see the no-ads image in place of the remove-ads button, so exactly one of the
   * two is visible. Both views must already be found, which onCreateView does before calling this.
   */
  final void updateAdVisibility(ContactsUltraApplication app) {
    if (app.isSignedIn()) {
      removeAdsButton.setVisibility(View.GONE);
      noAdsImage.setVisibility(View.VISIBLE);
    } else {
      removeAdsButton.setVisibility(View.VISIBLE);
      noAdsImage.setVisibility(View.GONE);
    }
  }
}
