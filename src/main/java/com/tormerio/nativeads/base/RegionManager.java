/*
 * Keeps one shared instance that holds the application context. When init was never called,
 * getInstance creates an instance without a context, and that instance consults only the locale.
 * Each getCountryCode call asks TelephonyManager afresh.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's country: the mobile network's, else the SIM's, else the default locale's.
 */
public class RegionManager {

    private static volatile RegionManager instance;
    private final Context context;

    private RegionManager(Context context) {
        // Keeps the application context, so the instance holds no activity.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new RegionManager(context);
    }

    public static RegionManager getInstance() {
        if (instance == null) {
            init(null);
        }
        return instance;
    }

    /**
     * Upper-case ISO 3166 code, e.g. "US"; "" when nothing knows the country.
     */
    public String getCountryCode() {
        // With no context or no telephony service, the locale decides.
        TelephonyManager telephony = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            String country = telephony.getNetworkCountryIso();
            // An empty network ISO code falls back to the SIM's; a code such as "us" becomes "US".
            if (TextUtils.isEmpty(country)) {
                country = telephony.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(country)) {
                return country.toUpperCase(Locale.US);
            }
        }
        // A locale with no country, such as plain "en", gives "".
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }
}
