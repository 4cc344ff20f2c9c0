/*
 * Builds a picker from a context and a listener, then shows the country list in a dialog fragment.
 * showDialog hands the picker to a fresh PickerDialog through a package-private field. Its
 * onCreateDialog asks the picker for the countries, which Country.loadAll builds on first use and
 * the picker then keeps. A tap looks the country up by its row index in that same list and passes
 * it to onPicked, which forwards it to the listener when one was set.
 */
package com.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Country picker: {@link #showDialog(FragmentManager)} lists every country as "name (dial code)";
 * a tap hands the {@link Country} to the listener and closes the dialog.
 */
public class CountryPicker {

    private static final String TAG = "CountryPicker";

    private final Context context;
    private final OnCountryPickerListener<Country> listener;
    /**
     * Null until the first getAllCountries call; after that the same list serves each dialog this
     * picker shows, so the countries are loaded once per picker.
     */
    private List<Country> countries;

    private CountryPicker(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public List<Country> getAllCountries() {
        if (countries == null) {
            countries = Country.loadAll();
        }
        return countries;
    }

    public void showDialog(FragmentManager fragmentManager) {
        PickerDialog dialog = new PickerDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, TAG);
    }

    /**
     * Does nothing when the builder was given no listener.
     */
    void onPicked(Country country) {
        if (listener != null) {
            listener.onSelectCountry(country);
        }
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener<Country> listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        /** The listener may take any supertype of Country (e.g. SearchDataModel). */
        @SuppressWarnings("unchecked")
        public <T> Builder listener(OnCountryPickerListener<T> listener) {
            // The cast through the wildcard lets a listener of any type compile. The picker only
            // ever passes Country values, so the listener's type must be Country or a supertype,
            // or its call throws a ClassCastException at runtime.
            this.listener = (OnCountryPickerListener<Country>) (OnCountryPickerListener<?>) listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }

    public static class PickerDialog extends DialogFragment {
        CountryPicker picker;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (picker == null) {
                // Re-created by the system without its picker: nothing to show.
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            final List<Country> countries = picker.getAllCountries();
            // Row i of the dialog shows countries.get(i), so the index onClick receives maps
            // straight back to the country.
            String[] names = new String[countries.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = countries.get(i).getDisplayName();
            }
            return new AlertDialog.Builder(getActivity())
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            picker.onPicked(countries.get(which));
                        }
                    })
                    .create();
        }
    }
}
