/*
 * Shows the template strings passed in the templates_array extra and filters them as the user
 * types in the search view. allTemplates keeps the full set, while items is the list the adapter
 * displays. Each query change rebuilds items from allTemplates and refreshes the adapter.
 */
package obvalin.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.adapter.TemplatesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

public final class SearchTemplateActivity extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * Shared with TemplatesAdapter and edited in place, so notifyDataSetChanged is enough to
     * refresh the list.
     */
    private ArrayList<String> items = new ArrayList<>();
    private ArrayList<String> allTemplates = new ArrayList<>();
    private TemplatesAdapter templatesAdapter;
    private int backButtonId = R.id.llBack;

    @Override
    public void onClick(View view) {
        finish();
        Utils.hideKeyboardForViews(this, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_search_template);
        String[] input = (String[]) getIntent().getExtras().get("templates_array");
        // A missing array leaves both lists empty.
        if (input != null)
            for (String in : input) {
                items.add(in);
                allTemplates.add(in);
            }
        SearchView searchView = (SearchView) findViewById(R.id.searchView);

        searchView.setQueryHint(Restring.getTranslatedString(this, R.string.search_template));
        // clear the search plate background
        View searchEditFrame = searchView.findViewById(R.id.search_plate);
        searchEditFrame.setBackgroundResource(R.color.transparent);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvTemplate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        templatesAdapter = new TemplatesAdapter(this, items);
        recyclerView.setAdapter(templatesAdapter);

        searchView.setOnQueryTextListener(this);
        final View llBack = findViewById(backButtonId);
        Utils.setOnClickListeners(this, llBack);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Case-insensitive substring match against the full list: "ord" keeps "Order ready". An
        // empty query keeps every template, since every string contains "".
        items.clear();

        for (String template : allTemplates) {
            if (template.toLowerCase().contains(newText.toLowerCase()))
                items.add(template);
        }
        templatesAdapter.notifyDataSetChanged();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
}
