package com.picker;

/**
 * Told which country was picked in the {@link CountryPicker} dialog.
 */
public interface OnCountryPickerListener<T> {

    void onSelectCountry(T value);
}
