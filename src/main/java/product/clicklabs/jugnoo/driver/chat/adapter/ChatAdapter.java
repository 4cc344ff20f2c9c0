/*
 * Turns a list of chat history entries into RecyclerView rows. Each row is inflated from one
 * layout that holds two message blocks, and only one block is shown per entry. Entries with sender
 * type 1 fill the "me" block. Every other type fills the "you" block and may also load the avatar
 * into that block's icon through Picasso. The adapter reads the caller's list in place without
 * copying it, so the list's contents at bind time decide each row.
 */
package product.clicklabs.jugnoo.driver.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.retrofit.model.FetchChatResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.DateOperations;

import production.moto.driver.R;

/**
 * Adapter for user chat
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the caller passed in. Null is allowed and shows as zero rows.
     */
    private ArrayList<FetchChatResponse.ChatHistory> chats;
    private Context context;
    /**
     * Only the exact empty string skips the avatar load for incoming messages.
     */
    private String avatarUrl;

    /**
     * Custom constructor
     *
     * @param context Context
     * @param chats   Chat data
     */
    public ChatAdapter(Context context, ArrayList<FetchChatResponse.ChatHistory> chats, String avatarUrl) {
        this.chats = chats;
        this.context = context;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);
        return new ChatViewHolder(rootView, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatViewHolder) {
            ChatViewHolder viewHolder = (ChatViewHolder) holder;
            FetchChatResponse.ChatHistory chatHistory = chats.get(position);

            // Both blocks' visibility is set in each branch because holders are recycled. Without
            // this, a row last bound to a type-1 entry would keep its "me" block visible when
            // rebound to another type, such as 0 or 2.
            if (chatHistory.getSenderType() == 1) {
                viewHolder.youLayout.setVisibility(View.GONE);
                viewHolder.meLayout.setVisibility(View.VISIBLE);

                viewHolder.meText.setText(chatHistory.getMessage());
                viewHolder.meTime.setText(DateOperations.formatChatTime(chatHistory.getSentAt()));

            } else {
                viewHolder.youLayout.setVisibility(View.VISIBLE);
                viewHolder.meLayout.setVisibility(View.GONE);

                viewHolder.youText.setText(chatHistory.getMessage());
                viewHolder.youTime.setText(DateOperations.formatChatTime(chatHistory.getSentAt()));
                // A null avatarUrl passes this check, since equalsIgnoreCase(null) returns false.
                if(!"".equalsIgnoreCase(avatarUrl)) {
                    try {
                        // w is the smaller of the two ASSL scale factors, so the square avatar
                        // fits both axes. With scaleX 0.8 and scaleY 1.2, w is 0.8 and the image
                        // is resized to 104 by 104 pixels, with the int cast dropping any
                        // fraction.
                        float w = Math.min(ASSL.scaleX(), ASSL.scaleY());
                        Picasso.get()
                                .load(avatarUrl)
                                .placeholder(R.drawable.ring)
                                .transform(new CircleTransform())
                                .resize((int) (130f * w), (int) (130f * w))
                                .centerCrop()
                                .into(viewHolder.youIcon);
                    } catch (Exception e) {
                        // A failed image request is only printed, and the row keeps its message
                        // text and time.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position in a
        // null list.
        return this.chats == null ? 0 : this.chats.size();
    }

    /**
     * View holder for message
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rowLayout;
        public TextView youText, youTime;
        public ImageView youIcon;
        public RelativeLayout youLayout;
        public TextView meText, meTime;
        public ImageView meIcon;
        public RelativeLayout meLayout;
        /**
         * Looks up both message blocks once per inflated row, so each bind only toggles and fills
         * them.
         */
        public ChatViewHolder(View view, Context context) {
            super(view);
            rowLayout = view.findViewById(R.id.relative);

            youText = view.findViewById(R.id.chat_txt_you);
            youTime = view.findViewById(R.id.chat_time_you);
            youIcon = view.findViewById(R.id.usr_icon_you);
            youLayout = view.findViewById(R.id.layout_you);

            meText = view.findViewById(R.id.chat_txt_me);
            meTime = view.findViewById(R.id.chat_time_me);
            meIcon = view.findViewById(R.id.usr_icon_me);
            meLayout = view.findViewById(R.id.layout_me);
        }
    }
}
