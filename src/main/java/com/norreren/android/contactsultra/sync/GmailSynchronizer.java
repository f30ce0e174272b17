/*
 * Reads a Gmail account's mail over IMAP and records, for each message, the account's
 * correspondents in the contact database. authenticate fetches an OAuth token without user
 * interaction, onAuthenticate asks for one interactively through TokenCallback, and executeSync
 * uses the token stored in GmailAccount to open an IMAPStore. executeSync chooses the folders and
 * hands each message-holding one to syncFolder, which walks the uids from a stored start to the
 * folder's next uid. Per-folder state lives in GmailAccount under a folder key: the start uid, the
 * folder's UIDVALIDITY and the set of uids already handled. Progress and cancellation are checked
 * through the base class between folders and between messages.
 */
package com.norreren.android.contactsultra.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.GmailAccount;
import com.norreren.android.contactsultra.helpers.ScreenEvent;
import com.norreren.android.contactsultra.helpers.StoreProvider;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.MessageDirection;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.StoreClosedException;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.util.MailConnectException;

public class GmailSynchronizer extends AccountSynchronizer
{
  public static final long NO_UID = -1;

  /**
   * The uid a folder scan restarts from when the folder's UIDVALIDITY no longer matches the stored
   * one; IMAP uids start at 1.
   */
  public static final long FIRST_UID = 1;

  private static final String LOG_TAG = "GmailSynchronizer";

  /**
   * The same object getStore() returns, cast once so the token and uid bookkeeping methods of
   * GmailAccount are reachable.
   */
  private final GmailAccount accountHelper;
  private final String accountName;

  public GmailSynchronizer(final Context context, final Account account)
  {
    // The GmailAccount created here becomes the base class's store, and the fields below are read
    // back from it.
    super(context, new GmailAccount(context, account));

    accountHelper = (GmailAccount)getStore();

    assert (accountHelper != null);

    accountName = getStore().getAccountId().name;

    assert (accountName != null);
  }

  /**
   * Requests a fresh OAuth token, invalidating the stored one first.
   *
   * @return the outcome of the token request
   */
  @Override
  protected SyncError authenticate()
  {
    Log.d(LOG_TAG, "[" + accountName + "] authenticate()");

    String tokenString;
    AccountManager accountManager = AccountManager.get(app);

    // AccountManager hands back a cached token until it is invalidated, so a token that has
    // already failed would otherwise come back again.
    if (accountHelper.hasToken())
    {
      Log.d(LOG_TAG, "[" + accountName + "] Invalidating token");

      accountManager.invalidateAuthToken("com.google", accountHelper.getToken());
    }

    try
    {
      Log.d(LOG_TAG, "[" + accountName + "] Getting new token...");

      // With notifyAuthFailure set to true, a failure that needs the user posts a notification and
      // returns null instead of waiting for input; that null becomes TOKEN_NULL below.
      tokenString =
          accountManager.blockingGetAuthToken(accountHelper.getAccount(), "oauth2:https://mail.google.com/", true);

      Log.d(LOG_TAG, "[" + accountName + "] We have a new token!");

      if (tokenString == null)
      {
        return SyncError.TOKEN_NULL;
      }

      // Only a non-null token is stored, and executeSync reads it back through getToken.
      accountHelper.setToken(tokenString);

      return SyncError.NO_ERROR;
    }
    catch (OperationCanceledException e)
    {
      return SyncError.TOKEN_OP_CANCELED;
    }
    catch (AuthenticatorException e)
    {
      return SyncError.TOKEN_AUTH_EXCEPTION;
    }
    catch (IOException e)
    {
      return SyncError.TOKEN_IO_EXCEPTION;
    }
  }

  @Override
  protected void onAuthenticate(final Activity callingActivity, final AuthCallback authCallback)
  {
    final AccountManager accountManager = AccountManager.get(app);

    // This is the interactive counterpart of authenticate(): callingActivity lets the system show
    // its own prompt, and TokenCallback reports back when the request finishes.
    accountManager.getAuthToken(accountHelper.getAccount(), "oauth2:https://mail.google.com/", null, callingActivity, new TokenCallback(this, authCallback), null);
  }

  /**
   * Fetches all emails and writes them into
   * the database.
   *
   */
  @Override
  protected SyncError executeSync()
  {
    IMAPStore mailStore = null;

    try
    {
      Log.d(LOG_TAG, "[" + accountName + "] executeSync()");

      String token = accountHelper.getToken();

      Log.d(LOG_TAG, "[" + accountName + "] Using token");

      // The store is built from the account name and the token that authenticate stored, so a sync
      // without a prior successful authenticate has no valid token to use.
      mailStore = new StoreProvider().createStore(accountName, token);

      if (mailStore == null)
        throw new Exception("Store is null");

      if (mailStore.getDefaultFolder() == null)
        throw new Exception("Default folder is null");

      // The "*" pattern lists folders at every depth below the default folder, not just its direct
      // children.
      Folder[] folders = mailStore.getDefaultFolder().list("*");

      if (folders == null)
        throw new Exception("Folders are null!");

      List<Folder> folderList = prepareFolders(folders);

      // Counts every folder in the list, including the skipped ones, so the "n of total" progress
      // text stays in step with folderList.size().
      int folderIndex = 0;

      for (Folder folder : folderList)
      {
        if (isSyncCancelled())
        {
          Log.d(LOG_TAG, "[" + accountName + "] Task cancelled");

          break;
        }

        // only folders that can hold messages
        if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0)
        {
          String folderName = folder.getFullName();

          Log.v(LOG_TAG, "[" + accountName + "] Folder " + folderName + ": " + folder.getMessageCount() + " messages total");

          // The full name is passed so syncFolder can open the folder again; the short name serves
          // as the label in the folder key and in progress text.
          syncFolder(mailStore, folderName, folder.getName(), folderList.size(), folderIndex);
        }

        ++folderIndex;
      }

      return SyncError.NO_ERROR;
    }
    catch (AuthenticationFailedException authFailed)
    {
      Log.e(LOG_TAG, "[" + accountName + "] Could not connect. Check creds!", authFailed);

      return SyncError.AUTH_EXCEPTION;
    }
    catch (StoreClosedException s_closed)
    {
      Log.e(LOG_TAG, "[" + accountName + "] Could not connect. Store closed", s_closed);

      return SyncError.STORE_CLOSED;
    }
    catch (FolderClosedException f_closed)
    {
      Log.e(LOG_TAG, "[" + accountName + "] Could not connect. Folder closed", f_closed);

      return SyncError.FOLDER_CLOSED;
    }
    catch (SocketTimeoutException socketTimeout)
    {
      Log.e(LOG_TAG, "[" + accountName + "] Could not connect. Socket timeout", socketTimeout);

      return SyncError.SOCKET_TIMEOUT;
    }
    catch (MailConnectException connectionE)
    {
      Log.e(LOG_TAG, "[" + accountName + "] Could not connect. Connection exception", connectionE);

      return SyncError.CONNECTION_EXCEPTION;
    }
    catch (MessagingException messagingE)
    {
      Log.e(LOG_TAG, "[" + accountName + "] Could not read mails!", messagingE);

      // Only messaging and unknown errors go to logException; the connection-level cases above are
      // only logged.
      app.logException(messagingE);

      return SyncError.MESSAGING_EXCEPTION;
    }
    catch (Exception e)
    {
      Log.e(LOG_TAG, "[" + accountName + "] Unknown exception!", e);

      app.logException(e);

      return SyncError.UNKNOWN;
    }
    finally
    {
      Log.d(LOG_TAG, "[" + accountName + "] Sync ended.");

      // Closing the store also releases a folder left open by an exception.
      try
      {
        // mailStore is still null when createStore threw before assigning it.
        if (mailStore != null)
          mailStore.close();
      }
      catch (MessagingException closeFailed)
      {
        Log.e(LOG_TAG, "[" + accountName + "] Could not close the store", closeFailed);
      }
    }
  }

  /**
   * Nothing to release on logout.
   *
   */
  @Override
  protected SyncError logout()
  {
    Log.d(LOG_TAG, "[" + accountName + "] logout()");

    return SyncError.NO_ERROR;
  }

  /**
   * Opens one folder read-only, settles the uid range to scan, walks it newest-index-first while
   * reporting progress, and saves the next start uid once the walk completes.
   */
  private void syncFolder(
      final IMAPStore gmailStore,
      final String folderName,
      final String folderLabel,
      final int numberOfFolders,
      final int iteratorFolderIndex) throws MessagingException
  {
    Log.v(LOG_TAG, "[" + accountName + "] Using folder: " + folderName);

    IMAPFolder folder = (IMAPFolder)gmailStore.getFolder(folderName);

    // READ_ONLY opens the folder without letting reads change message flags such as Seen.
    folder.open(Folder.READ_ONLY);

    String uidKey = GmailAccount.makeFolderKey(folderName, folderLabel);
    long storedUid = accountHelper.getPreviousUid(uidKey);
    // UIDNEXT is the uid the next arriving message will get, so it is above every uid now in the
    // folder.
    long newestUid = folder.getUIDNext();
    long uidValidity = folder.getUIDValidity();
    long oldUidValidity = accountHelper.getUidValidity(uidKey);

    // A changed UIDVALIDITY means stored uids no longer name the same messages, so the handled-uid
    // set is cleared and the scan restarts at FIRST_UID under the new validity. For example, a
    // stored start of 500 becomes a scan of 1 up to UIDNEXT.
    if (oldUidValidity != uidValidity)
    {
      storedUid = FIRST_UID;

      accountHelper.removeUid(uidKey);
      accountHelper.setPreviousUid(uidKey, FIRST_UID);
      accountHelper.setUidValidity(uidKey, uidValidity);
    }

    // The range runs from the stored start to UIDNEXT; with a stored start of 120 and UIDNEXT 130,
    // only messages with uids 120 to 129 can exist in it.
    Message[] newMessages = folder.getMessagesByUID(storedUid, newestUid);

    FetchProfile contactsProfile = new FetchProfile();

    contactsProfile.add(UIDFolder.FetchProfileItem.UID);

    // Prefetches every uid in one request so folder.getUID below does not go to the server for
    // each message.
    folder.fetch(newMessages, contactsProfile);

    int totalToSync = newMessages.length;

    Log.d(LOG_TAG, "[" + accountName + "] Folder " + folderLabel + ": " + totalToSync + " messages to handle.");

    SyncProgress syncProgress = new SyncProgress();

    syncProgress.current = 0;
    syncProgress.total = totalToSync;
    syncProgress.info = String.format(app.getResources().getString(R.string.retrieving1), folderLabel, iteratorFolderIndex + 1, numberOfFolders);

    reportProgress(syncProgress);

    ContactDatabaseHelper contactDatabaseHelper = ContactDatabaseHelper.getInstance(app);

    // Walks the array from its last element back to its first; incrementalIndex turns j into a
    // 1-based count, so with 10 messages j = 9 reports 1 and j = 0 reports 10.
    for (int j = totalToSync - 1; j >= 0; --j)
    {
      if (isSyncCancelled())
      {
        Log.d(LOG_TAG, "[" + accountName + "] Task cancelled");

        break;
      }

      final int incrementalIndex = totalToSync - j;

      syncProgress = new SyncProgress();

      syncProgress.current = incrementalIndex;
      syncProgress.total = totalToSync;
      syncProgress.info =
          String.format(app.getResources().getString(R.string.retrieving2), folderLabel, iteratorFolderIndex + 1, numberOfFolders, syncProgress.current, syncProgress.total);

      reportProgress(syncProgress);

      Message message = newMessages[j];

      if (message == null)
      {
        // Apparently this is possible?

        Log.d(LOG_TAG, "[" + accountName + "] Message is null! Continuing...");

        app.logException(new Exception("Message null " + totalToSync));

        continue;
      }

      final long uid = folder.getUID(message);

      // A uid handled in an earlier run is skipped, so overlapping ranges never insert the same
      // message twice.
      if (accountHelper.hasUid(uidKey, uid))
      {
        Log.d(LOG_TAG, "[" + accountName + "] Uid exists. Continuing...");

        continue;
      }

      // Drafts are skipped without recording their uid.
      if (message.isSet(Flags.Flag.DRAFT))
      {
        Log.d(LOG_TAG, "[" + accountName + "] Message is a draft. Continuing...");

        continue;
      }

      try
      {
        // Only messages with a sent date and exactly one distinct sender get their uid recorded;
        // the other cases are logged and tracked and stay unrecorded.
        Date sentDate = message.getSentDate();

        if (sentDate != null)
        {
          final Set<String> fromAddresses = extractAddresses(message.getFrom());

          // The set holds normalized, distinct addresses, so two From entries that normalize to
          // the same address count as one sender.
          if (fromAddresses.size() == 1)
          {
            final String subject = message.getSubject();
            String fromAddress = null;

            // The set has exactly one element here, so this loop just takes it.
            for (final String addr : fromAddresses)
            {
              fromAddress = addr;
            }

            final Set<String> toAddresses = extractAddresses(message.getRecipients(Message.RecipientType.TO));
            final Set<String> ccAddresses = extractAddresses(message.getRecipients(Message.RecipientType.CC));
            final Set<String> bccAddresses = extractAddresses(message.getRecipients(Message.RecipientType.BCC));

            // Mail sent by the account gives one entry per distinct recipient of each kind; for
            // example, To a and b with Cc c gives TO a, TO b and CC c. Any other mail gives a
            // single FROM entry for its sender.
            if (accountName.equals(fromAddress))
            {
              for (final String addr : toAddresses)
              {
                insertMessage(contactDatabaseHelper, new EmailMessage(sentDate, accountName, addr, MessageDirection.TO, subject));
              }

              for (final String addr : ccAddresses)
              {
                insertMessage(contactDatabaseHelper, new EmailMessage(sentDate, accountName, addr, MessageDirection.CC, subject));
              }

              for (final String addr : bccAddresses)
              {
                insertMessage(contactDatabaseHelper, new EmailMessage(sentDate, accountName, addr, MessageDirection.BCC, subject));
              }
            }
            else
            {
              insertMessage(contactDatabaseHelper, new EmailMessage(sentDate, accountName, fromAddress, MessageDirection.FROM, subject));
            }

            accountHelper.addUid(uidKey, uid);
          }
          else if (fromAddresses.isEmpty())
          {
            Log.e(LOG_TAG, String.format("[" + accountName + "] FROM EMPTY! MessageNumber=%d index=%d increIndex=%d sent on: %s", message.getMessageNumber(), j, incrementalIndex, sentDate.toString()));

            app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "FROM_EMPTY", null);
          }
          else
          {
            Log.e(LOG_TAG, String.format("[" + accountName + "] FROM NOT ONE! MessageNumber=%d index=%d increIndex=%d sent on: %s", message.getMessageNumber(), j, incrementalIndex, sentDate.toString()));

            app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "FROM_NOT_ONE", null);
          }
        }
        else
        {
          Log.e(LOG_TAG, String.format("[" + accountName + "] NULL SENT DATE! MessageNumber=%d index=%d increIndex=%d", message.getMessageNumber(), j, incrementalIndex));

          app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "NULL_SENT_DATE", null);
        }
      }
      catch (MessageRemovedException e)
      {
        Log.e(LOG_TAG, "[" + accountName + "] Message removed!");
      }
    } // loop messages

    // The walk has passed index 0 unless it was cancelled, whichever message it skipped. newestUid
    // is saved only then, so a cancelled run or an empty range leaves the stored start uid
    // unchanged.
    if (totalToSync > 0 && !isSyncCancelled())
    {
      app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "REACHED_LAST_EMAIL", null);

      accountHelper.setPreviousUid(uidKey, newestUid);
    }

    // false means nothing is expunged on close; an exception before this line leaves the folder to
    // be released by the store close in executeSync.
    folder.close(false);
  }

  /**
   * Returns only the first folder carrying the IMAP \All attribute, so each message is read once
   * rather than once per label. Without such a folder it returns every listed folder as a
   * fixed-size list backed by the array.
   */
  private List prepareFolders(final Folder[] folders) throws MessagingException
  {
    assert (folders != null);

    List folderList;

    for (final Folder folder : folders)
    {
      String attrs[] = ((IMAPFolder)folder).getAttributes();

      for (final String attr : attrs)
      {
        if ("\\All".equals(attr))
        {
          folderList = new ArrayList();
          folderList.add(folder);

          return folderList;
        }
      }
    }

    folderList = Arrays.asList(folders);

    return folderList;
  }

  private void insertMessage(final ContactDatabaseHelper contactDatabaseHelper, final EmailMessage email)
  {
    assert (contactDatabaseHelper != null);
    assert (email != null);

    Log.v(LOG_TAG, "[" + accountName + "]" + email);

    // ContactStore is updated only when saveMessage reports the entry as inserted.
    final boolean inserted = contactDatabaseHelper.saveMessage(email);

    if (inserted)
    {
      ContactStore.getInstance(app).addForContact(accountName, email);
    }
    else
    {
      Log.v(LOG_TAG, "[" + accountName + "]" + email + ": Not inserted!");
    }
  }

  /**
   * Turns an address array into a set of normalized addresses; a null array gives an empty set,
   * and null entries, null addresses and addresses that normalize to empty are dropped.
   */
  private Set<String> extractAddresses(final Address[] emailAddresses)
  {
    final Set<String> addresses = new HashSet<String>();

    if (emailAddresses != null)
    {
      for (final Address email : emailAddresses)
      {
        InternetAddress internetAddress = (InternetAddress)email;

        if (internetAddress != null)
        {
          final String address = internetAddress.getAddress();

          if (address != null)
          {
            final String normalizedAddress = AccountsHelper.normalizeEmail(address);

            if (!normalizedAddress.isEmpty())
            {
              addresses.add(normalizedAddress);
            }
          }
        }
      }
    }

    return addresses;
  }
}
