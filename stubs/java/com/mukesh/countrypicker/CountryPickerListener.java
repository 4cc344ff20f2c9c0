/*
 * Stand-in for the mukesh country picker's com.mukesh.countrypicker.CountryPickerListener: told
 * which country was picked in the CountryPicker dialog.
 */
package com.mukesh.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
