package com.picker;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import io.michaelrocks.libphonenumber.android.MetadataLoader;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import product.clicklabs.jugnoo.driver.ui.models.SearchDataModel;

/**
 * A country of the picker: ISO region code, name from {@link Locale} and dial code ("+91") from
 * libphonenumber's table of calling codes.
 */
public class Country extends SearchDataModel {

    private final String code;
    private final String name;
    private final String dialCode;

    public Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public int getIconResId(Context context) {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return name + " (" + dialCode + ")";
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    /** Every region libphonenumber has a calling code for, sorted by name. */
    static List<Country> loadAll() {
        // Only the calling-code-to-region table is read, which the library holds in code, so no
        // metadata file is loaded.
        PhoneNumberUtil util = PhoneNumberUtil.createInstance(new MetadataLoader() {
            @Override
            public java.io.InputStream loadMetadata(String metadataFileName) {
                return null;
            }
        });
        List<Country> countries = new ArrayList<>();
        for (int callingCode : util.getSupportedCallingCodes()) {
            for (String region : util.getRegionCodesForCountryCode(callingCode)) {
                if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region)) {
                    countries.add(new Country(region, new Locale("", region).getDisplayCountry(), "+" + callingCode));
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
}
