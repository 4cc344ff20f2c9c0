/*
 * Lists the cancellation reasons held in Data.cancelOptions, drawing the selected one with a white
 * background and a theme-tinted check image. getView reuses rows through a holder stored as a tag
 * on both the row and its tappable layout, and it refreshes the holder's position on every bind. A
 * tap marks only that index as selected, redraws the whole list and then calls the callback if one
 * was given.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.datastructure.CancelOption;

import production.moto.driver.R;

/**
 * Single-choice list backed by the shared Data.cancelOptions. The selection lives in each
 * option's selected flag, not in the adapter.
 */
public class CancelOptionsListAdapter extends BaseAdapter {

    Context context;
    /**
     * This field is reassigned on every getView and every click, so it points at whichever row was
     * touched last; the click handler reads the holder from the tapped view's tag instead.
     */
    ViewHolderCancelOption viewHolder;
    LayoutInflater inflater;
    Callback callback;

    public interface Callback{
        void onSelectionChanged();
    }

    public CancelOptionsListAdapter(Context context, Callback callback){
        this.context = context;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Data.cancelOptions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the CancelOption; callers must look the option up in
        // Data.cancelOptions themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolderCancelOption();
            // Because the inflate call gets a null parent, the layout parameters on the XML root
            // are not applied.
            convertView = inflater.inflate(R.layout.list_item_cancel_option, null);

            viewHolder.textViewCancelOption = (TextView) convertView.findViewById(R.id.textViewCancelOption);
            viewHolder.imageViewCancelOptionCheck = (ImageView) convertView.findViewById(R.id.imageViewCancelOptionCheck);
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative);

            // The layout carries its own tag so the click handler can recover the holder, and the
            // position bound to it, from the view that was tapped.
            viewHolder.relativeLayout.setTag(viewHolder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderCancelOption) convertView.getTag();
        }

        // The position must be refreshed on each bind because a recycled row may now show a
        // different option.
        viewHolder.position = position;

        CancelOption item = Data.cancelOptions.get(position);

        viewHolder.textViewCancelOption.setText(item.reason);
        if(item.selected){
            viewHolder.relativeLayout.setBackgroundColor(Color.WHITE);
            viewHolder.imageViewCancelOptionCheck.setImageResource(R.drawable.option_checked_orange);
            viewHolder.imageViewCancelOptionCheck.setColorFilter(ContextCompat.getColor(viewHolder.imageViewCancelOptionCheck.getContext(), R.color.themeColor), PorterDuff.Mode.MULTIPLY);
        } else{
            viewHolder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.imageViewCancelOptionCheck.setImageResource(R.drawable.option_unchecked);
            // Clearing the filter keeps a recycled row that was checked before from keeping its
            // tint.
            viewHolder.imageViewCancelOptionCheck.setColorFilter(null);
        }

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    viewHolder = (ViewHolderCancelOption) v.getTag();
                    // Only the tapped option stays checked
                    for(int i=0; i<Data.cancelOptions.size(); i++){
                        if(viewHolder.position == i){
                            Data.cancelOptions.get(i).selected = true;
                        } else{
                            Data.cancelOptions.get(i).selected = false;
                        }
                    }
                    // Redrawing every row is what removes the check from the option that was
                    // selected before.
                    notifyDataSetChanged();
                    if(callback!=null){
                        callback.onSelectionChanged();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }
}
