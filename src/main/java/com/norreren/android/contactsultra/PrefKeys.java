/*
 * Holds preference key names, key prefixes, flags and small int settings as compile-time
 * constants, whose values are copied into the classes that read them. ContactsUltraApplication
 * reads PREF_BOOTSTRAP_CONTACTS_KEY from default shared preferences and sets it to false when
 * bootstrap finishes.
 */
package com.norreren.android.contactsultra;

public final class PrefKeys
{
    public static final String PREF_BOOTSTRAP_CONTACTS_KEY = "PREF_BOOTSTRAP_CONTACTS";
    public static final String PAUSED_FLAG_KEY = "isPaused";
    
    /**
     * Because this is a compile-time false, the compiler may drop code guarded by if
     * (debugEnabled).
     */
    public static final boolean debugEnabled = false;
    
    public static final String googleAccountType = "com.google";
    public static final String gmailScope = "oauth2:https://mail.google.com/";

    public static final int syncModeOff = 0;
    public static final int syncModeOn = 1;

    /**
     * Of these eight values, four end in an underscore and four do not.
     */
    public static final String prefAccDoSyncPrefix = "PREF_ACC_DO_SYNC_PREFIX_";
	public static final String prefAccQueuedPrefix = "PREF_ACC_QUEUED_PREFIX";
	public static final String prefAccIsSyncingPrefix = "PREF_ACC_IS_SYNCING_PREFIX";
	public static final String prefAccTokenPrefix = "PREF_ACC_TOKEN_PREFIX_";
	public static final String prefAccLastSyncTimePrefix = "PREF_ACC_LAST_SYNC_TIME_PREFIX_";
	public static final String prefAccLastErrSyncTime = "PREF_ACC_LAST_ERR_SYNC_TIME_PREFIX";
	public static final String prefAccErrorCodePrefix = "PREF_ACC_ERROR_CODE_PREFIX";
	public static final String prefAccLastProcTmPrefix = "PREF_ACC_LAST_PROC_TM_PREFIX_";
    public static final String prefLastSelectedAccount = "PREF_LAST_SELECTED_ACCOUNT";

	public static final String prefSortNameFamilyName = "PREF_SORT_NAME_FAMILY_NAME";
	public static final String prefSortDateChronological = "PREF_SORT_DATE_CHRONOLOGICAL";
	public static final String prefSortDateGrouped = "PREF_SORT_DATE_GROUPED";
	public static final String prefSortInvert = "PREF_SORT_INVERT";
	
	public static final String prefNotificationLastShown = "PREF_NOTIFICATION_LAST_SHOWN";
	public static final int stateOne = 1;
	
    public static final String prefRateDontShow = "PREF_RATE_DONT_SHOW";
    public static final String prefRateFirstLaunch = "PREF_RATE_FIRST_LAUNCH";
    public static final String prefRateLastShown = "PREF_RATE_LAST_SHOWN";
    public static final int rateThreshold = 3;
    public static final int rateStep = 1;

	public static final String prefTutorialShown = "PREF_TUTORIAL_SHOWN";
}
