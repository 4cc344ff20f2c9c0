/*
 * Shows a list of suggestion strings as tappable RecyclerView rows and reports the tapped one to a
 * Callback. Each bind writes the row's text, stores the adapter position in the row container's
 * tag and attaches a click listener. A click reads the tag back, fetches that entry from the list
 * and passes the position and the entry to the callback.
 */
package product.clicklabs.jugnoo.driver.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.retrofit.model.FetchChatResponse;

import production.moto.driver.R;

/**
 * Adapter for chat suggestion
 */
public class ChatSuggestionAdapter extends RecyclerView.Adapter<ChatSuggestionAdapter.infoTileViewHolder> {
    /**
     * The caller's list, held as is. It must not be null, because getItemCount reads its size
     * directly.
     */
    private ArrayList<FetchChatResponse.Suggestion> suggestions;
    private Context context;
    private Callback callback;

    /**
     * Custom constructor
     *
     * @param suggestions Chat suggestions
     * @param callback    Chat suggestion callback
     */
    public ChatSuggestionAdapter(Context context, ArrayList<FetchChatResponse.Suggestion> suggestions, Callback callback) {
        this.suggestions = suggestions;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(final infoTileViewHolder holder, final int position) {
        FetchChatResponse.Suggestion suggestion = suggestions.get(position);
        holder.nameText.setText(suggestion.getSuggestion());
        // The tag is rewritten on every bind, so after recycling a click reports the position this
        // container was last bound to, not the one it was first created for.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unboxes the tag set in onBindViewHolder. A missing tag or a position past
                    // the end of the list throws, and the catch below only prints it, so the
                    // callback is not called.
                    int pos = (int) v.getTag();
                    callback.onItemSelected(pos, suggestions.get(pos));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public infoTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_suggestion, parent, false);
        return new infoTileViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    /**
     * View holder for the chat suggestion
     */
    public class infoTileViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout container;
        protected TextView nameText;

        public infoTileViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.relative);
            nameText = view.findViewById(R.id.name);
        }
    }

    /**
     * Callback for fetching user selected chat suggestion
     */
    public interface Callback {
        /**
         * Event fired when user selects chat suggestion
         *
         * @param position   Position of selected chat item
         * @param suggestion Selected chat suggestion
         */
        void onItemSelected(int position, FetchChatResponse.Suggestion suggestion);
    }
}
