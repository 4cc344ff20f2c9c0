/*
 * Fetches the languages offered to the logged-in driver from the server, lists them, and on a tap
 * saves the chosen locale, applies it through BaseFragmentActivity.updateLanguage, reports it back
 * to the server and closes the screen. onCreate builds the views and adapter, then calls
 * fetchLanguages. Its callback refills the shared languages list and calls showMessage, which
 * toggles the info text and refreshes the adapter that reads that same list. A row tap sets
 * configuration before calling postLocale, which reads it. The info text doubles as a retry button
 * whenever a load fails.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.ui.models.DriverLanguageResponse;
import product.clicklabs.jugnoo.driver.ui.models.LocaleModel;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.BaseActivity;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Prefs;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class LanguagePrefrencesActivity extends BaseActivity {

    LinearLayout rootLayout;
    TextView titleText, infoText;

    View backButton;

    ProgressBar progressBar;

    ListView listView;
    LanguageListAdapter adapter;
    List<LocaleModel> languages = new ArrayList<>();
    /**
     * Null until a row is tapped; postLocale dereferences it, so postLocale is only called after
     * the row click assigns it.
     */
    Configuration configuration;

    @SuppressWarnings("RedundantCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languages.clear();
        setContentView(R.layout.activity_language);
        rootLayout = (LinearLayout) findViewById(R.id.relative);
        new ASSL(this, rootLayout, 1134, 720, false);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton = (View) findViewById(R.id.backBtn);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.select_language);
        titleText.setTypeface(Fonts.headingFont(this));
        infoText = (TextView) findViewById(R.id.textViewInfoDisplay);
        infoText.setTypeface(Fonts.bodyFont(this));
        listView = (ListView) findViewById(R.id.listView);

        adapter = new LanguageListAdapter();
        listView.setAdapter(adapter);

        // Both stay hidden until fetchLanguages starts a request or showMessage decides something
        // must be shown.
        progressBar.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        // Tapping the info text retries loading the language list
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchLanguages(LanguagePrefrencesActivity.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().logEvent("home_language_back", null);
                closeScreen();
            }
        });

        fetchLanguages(LanguagePrefrencesActivity.this);
    }

    public void closeScreen() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Shows the progress bar and sends the device model, OS release and access token plus the
     * common params. The typed response is used only for the locale list. Errors are detected by
     * re-reading the raw body as JSON and checking its "error" key.
     */
    private void fetchLanguages(final Activity activity) {
        progressBar.setVisibility(View.VISIBLE);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("device_model_name", android.os.Build.MODEL);
            params.put("android_version", Build.VERSION.RELEASE);
            params.put("access_token", Data.userData.accessToken);
            HomeUtil.addCommonParams(params);

            RestClient.getApiService().getDriverLanguages(params, new Callback<DriverLanguageResponse>() {
                @Override
                public void success(DriverLanguageResponse languageResponse, Response response) {
                    try {
                        // The body is read as raw bytes; if it is not a TypedByteArray or not
                        // valid JSON, the catch below shows the retry message instead.
                        String responseBody = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject jObj = new JSONObject(responseBody);
                        if (!jObj.isNull("error")) {
                            String errorMessage = jObj.getString("error");
                            // The match ignores case, so any casing of the invalid-token message
                            // logs the driver out rather than offering a retry.
                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                                HomeActivity.logoutUser(activity, null);
                            } else {
                                showMessage(activity.getResources().getString(R.string.error_occured_tap_to_retry), true);
                            }
                        } else {
                            // Replaces rather than appends, so retrying never duplicates entries.
                            languages.clear();
                            languages.addAll(languageResponse.getLocaleSet());

                            // Passing false means this text appears only if the server sent an
                            // empty locale set.
                            showMessage(activity.getResources().getString(R.string.no_language_to_select), false);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        showMessage(activity.getResources().getString(R.string.error_occured_tap_to_retry), true);
                    }
                    // Runs after every success path, including the error and exception branches,
                    // so the spinner never stays up once a response arrives.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    progressBar.setVisibility(View.GONE);
                    showMessage(activity.getResources().getString(R.string.error_occured_tap_to_retry), true);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the current locale in Locale.toString form, for example "en_US" for US English. The
     * response body is read but otherwise ignored, and a failure is dropped silently, so the
     * selection stands locally either way.
     */
    private void postLocale() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("locale", configuration.locale.toString());
            params.put("access_token", Data.userData.accessToken);
            HomeUtil.addCommonParams(params);

            RestClient.getApiService().updateDriverLocale(params, new Callback<RegisterScreenResponse>() {
                @Override
                public void success(RegisterScreenResponse registrationScreenResponse, Response response) {
                    try {
                        new String(((TypedByteArray) response.getBody()).getBytes());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With retry true, the text is shown and the list is emptied, leaving only the tappable info
     * text. With retry false, the text appears only for an empty list. For example, zero locales
     * shows the "no language" text, while three locales hide it and show the rows.
     */
    public void showMessage(String text, boolean retry) {
        if (retry) {
            infoText.setText(text);
            infoText.setVisibility(View.VISIBLE);
            languages.clear();
            adapter.notifyDataSetChanged();
        } else {
            // Compares the boxed size with zero; this is the empty-list check.
            if (Objects.equals(languages.size(), 0)) {
                infoText.setText(text);
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One holder shared by all rows. getView and the click handler reassign it each time, so it
     * only ever reflects the most recent row touched.
     */
    ViewHolderLanguages holder;

    class LanguageListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public LanguageListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position, not the LocaleModel; callers index languages themselves.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                holder = new ViewHolderLanguages();

                v = inflater.inflate(R.layout.list_item_language, null);

                holder.label = (TextView) v.findViewById(R.id.languageName);
                holder.label.setTypeface(Fonts.bodyFont(getApplicationContext()));

                holder.container = (LinearLayout) v.findViewById(R.id.relative);
                holder.container.setTag(holder);

                // The fixed row size is set before ASSL.scaleView so the scaling applies to these
                // dimensions.
                holder.container.setLayoutParams(new AbsListView.LayoutParams(720, 120));
                ASSL.scaleView(holder.container);

                holder.container.setTag(holder);
                v.setTag(holder);
            } else {
                // Recycled rows reuse the holder stored as the view's tag, skipping inflation and
                // lookups.
                holder = (ViewHolderLanguages) v.getTag();
            }

            try {
                // The position is stored in the holder, which is the container's tag. The click
                // handler then recovers the tapped row's own position, not whatever row the shared
                // field last pointed at.
                holder.position = position;

                // An entry named exactly "English" shows the app's string resource; every other
                // name is shown as the server sent it.
                if (Objects.equals(languages.get(position).getName(), "English")) {
                    holder.label.setText(getResources().getString(R.string.english));
                } else {
                    holder.label.setText(languages.get(position).getName());
                }

                holder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The container's tag was set to this row's holder when the row was
                        // inflated, so this yields the tapped row even if the view was recycled.
                        holder = (ViewHolderLanguages) view.getTag();
                        // The locale is saved to preferences before updateLanguage runs, and
                        // configuration is read after it. That way postLocale sends whatever
                        // locale that call left in the resources.
                        Prefs.with(LanguagePrefrencesActivity.this).save("selected_language", languages.get(holder.position).getLocale());
                        MyApplication.getInstance().logEvent("home_language_" + languages.get(holder.position).toString() + "_" + position, null);
                        BaseFragmentActivity.updateLanguage(LanguagePrefrencesActivity.this, null);
                        configuration = getResources().getConfiguration();

                        postLocale();
                        // postLocale is asynchronous, so the request is already queued and
                        // continues after the screen finishes.
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return v;
        }
    }

    /**
     * Caches a row's views and its list position; it is attached as a tag to both the row view and
     * its container.
     */
    class ViewHolderLanguages {
        LinearLayout container;
        int position;
        TextView label;
    }
}
