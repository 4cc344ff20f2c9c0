/*
 * Stand-in for the mukesh country picker's com.mukesh.countrypicker.Country: a country's ISO
 * code, its name from java.util.Locale and its dial code from libphonenumber's table of calling
 * codes. This stand-in has no flag images: the flag resource id is 0.
 */
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import io.michaelrocks.libphonenumber.android.MetadataLoader;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {

    final String code;
    final String name;
    private String dialCode;
    final int flag = 0;

    Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    /** Every region libphonenumber knows a calling code for, sorted by name. */
    public static List<Country> getAllCountries() {
        // Only the calling-code-to-region table is read; it is built into the library, so no
        // metadata file is ever loaded.
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(new MetadataLoader() {
            @Override
            public InputStream loadMetadata(String metadataFileName) {
                return null;
            }
        });
        List<Country> countries = new ArrayList<>();
        for (int callingCode : phoneNumberUtil.getSupportedCallingCodes()) {
            for (String region : phoneNumberUtil.getRegionCodesForCountryCode(callingCode)) {
                if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region)) {
                    String name = new Locale("", region).getDisplayCountry();
                    countries.add(new Country(region, name, "+" + callingCode));
                }
            }
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        return countries;
    }

    /** The country of the SIM card, or null when there is none or it is unknown. */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        for (Country country : getAllCountries()) {
            if (country.code.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }
}
