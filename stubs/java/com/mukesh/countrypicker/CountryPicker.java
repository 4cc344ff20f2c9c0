/*
 * Stand-in for the mukesh country picker's com.mukesh.countrypicker.CountryPicker: a dialog
 * listing the countries, "name (dial code)" per row. A tap on a row tells the listener.
 */
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CountryPicker extends DialogFragment {

    private static final String DIALOG_TITLE = "dialogTitle";

    private List<Country> countries = new ArrayList<>();
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle arguments = new Bundle();
        arguments.putString(DIALOG_TITLE, dialogTitle);
        picker.setArguments(arguments);
        return picker;
    }

    public void setCountriesList(List<Country> newCountries) {
        countries = new ArrayList<>(newCountries);
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(DIALOG_TITLE));
        }
        ListView list = new ListView(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        for (Country country : countries) {
            adapter.add(country.name + " (" + country.getDialCode() + ")");
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = countries.get(position);
                if (listener != null) {
                    // The listener always gets 0 as the flag resource id here, where the library
                    // passes the drawable of the chosen country's flag.
                    listener.onSelectCountry(country.name, country.code, country.getDialCode(), country.flag);
                }
            }
        });
        return list;
    }
}
