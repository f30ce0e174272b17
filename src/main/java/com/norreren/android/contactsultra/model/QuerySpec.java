/*
 * Mutable description of one contact query, filled in by ContactsTask.buildQueries. It holds an
 * optional SQL selection with its arguments, the scope, and an account name that is set only for
 * the single-account scope.
 */
package com.norreren.android.contactsultra.model;

import com.norreren.android.contactsultra.helpers.ContactSelectionType;

final class QuerySpec {

    final ContactsTask task;

    String selection;
    String[] selectionArgs;
    ContactSelectionType scope;
    String accountName;

    /**
     * Defaults to no selection, which matches every raw contact, and to the Single scope.
     */
    QuerySpec(ContactsTask task) {
        super();
        this.task = task;
        this.selection = null;
        this.selectionArgs = null;
        this.scope = ContactSelectionType.Single;
        this.accountName = null;
    }
}
