/*
 * Lists languages by display name, falling back to the plain name, and hands a tapped one to the
 * hosting screen to switch the app language. A tap logs an analytics event with the shown text,
 * then passes that text and the language code to SettingsActivity.changeLanguage. The adapter's
 * context must therefore be a SettingsActivity. Both list fields start as the same list, so a
 * lookup by position in one matches the row drawn from the other.
 */
package obvalin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.activities.SettingsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.model.multilingual.Language;
import obvalin.utility.Utils;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private ArrayList<Language> languages;
    /**
     * Starts as the same list object as languages; rows are drawn from this field while clicks
     * read languages.
     */
    private ArrayList<Language> displayedLanguages;
    private Context context;

    public LanguageAdapter(Context context, ArrayList<Language> languages) {
        this.languages = languages;
        this.displayedLanguages = languages;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rowLayout;
        private TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.layout_language_row);
            nameText = (TextView) itemView.findViewById(R.id.tvLanguage);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // valueOrFallback picks the display name or, failing that, the plain name; which values
        // count as missing is decided inside Utils.
        holder.nameText.setText(Utils.valueOrFallback(displayedLanguages.get(position).getDisplayName(), displayedLanguages.get(position).getName()));
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's index at tap time rather than the position
                // captured when this holder was bound.
                Language language = languages.get(holder.getAdapterPosition());
                Bundle bundle = new Bundle();
                // The logged value is the text on screen, so it records the display name or
                // fallback name the user saw, not the language code.
                bundle.putString("language_selected", "" + holder.nameText.getText());
                AppManager.getInstance().logEventWithParams("setting_select_language_selected", bundle);

                ((SettingsActivity) context).changeLanguage(holder.nameText.getText().toString(), language.getCode());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tkn_language_row, parent, false);
        return new LanguageAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return displayedLanguages.size();
    }

}
