package com.milaria;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's privacy consent, kept in the app's SharedPreferences through the application
 * context. It is not given until the consent screen gives it.
 */
public final class PrivacyConsent {
    private static final String PREFS = "privacy_consent";
    private static final String KEY_AGREED = "agreed";

    private PrivacyConsent() {
    }

    public static boolean isAgreed(Context context) {
        // Defaults to false, so a fresh install or cleared data reads as not agreed.
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        // apply() writes to disk later, but the in-memory value is visible to the next read in
        // this process.
        prefs(context).edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so every caller reads the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
