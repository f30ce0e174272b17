package com.norreren.android.contactsultra;

public final class BuildConfig
{
    public static final boolean DEBUG = false;
}
