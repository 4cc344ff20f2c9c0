/*
 * Lists recharge options by name, and each row can expand into a manual-amount field with a
 * Recharge button. Tapping an option whose type is "recharge_option" (in any case) expands that
 * row; any other option reports its adapter position through onItemClick. The amount field's
 * watcher enables the button only for a positive whole number. The button calls onRechargeClick
 * with no arguments, so the typed amount is not passed on by this adapter.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.databinding.LayoutItemRechargeTypeBinding;
import product.clicklabs.jugnoo.driver.retrofit.model.DriverEarningsResponse;

import production.moto.driver.R;

public class WalletTypeAdapter extends RecyclerView.Adapter<WalletTypeAdapter.ItemTypeHolder> {

    private OnItemClickListener itemClickListener;
    /**
     * Holds the list given to the constructor; the adapter only reads it.
     */
    private ArrayList<DriverEarningsResponse.RechargeOption> rechargeOptions = new ArrayList<>();

    public WalletTypeAdapter(ArrayList<DriverEarningsResponse.RechargeOption> rechargeOptions, OnItemClickListener itemClickListener) {
        this.rechargeOptions = rechargeOptions;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callbacks to the owner: a tap on an option by position, or a press of a row's Recharge
     * button.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onRechargeClick();
    }

    @NonNull
    @Override
    public ItemTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int posn) {
        return new ItemTypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_recharge_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemTypeHolder viewHolder, int posn) {
        // Clearing the amount fires the text watcher with empty text, which disables the button. A
        // recycled row therefore never starts with a stale amount or an enabled button.
        viewHolder.binding.tvOption.setText(rechargeOptions.get(posn).getName());
        viewHolder.binding.layoutManualAmount.setVisibility(View.GONE);
        viewHolder.binding.etAmount.setText("");
    }

    @Override
    public int getItemCount() {
        return rechargeOptions.size();
    }


    public class ItemTypeHolder extends RecyclerView.ViewHolder {
        LayoutItemRechargeTypeBinding binding;

        public ItemTypeHolder(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
            // Hidden here, when the holder is created, and again on each bind with the amount cleared.
            binding.layoutManualAmount.setVisibility(View.GONE);
            binding.btnRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes neither the amount nor the position; the owner learns only that a
                    // button was pressed.
                    itemClickListener.onRechargeClick();
                }
            });
            binding.tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // this option asks for a custom amount instead of reporting the click
                    if ("recharge_option".equalsIgnoreCase(rechargeOptions.get(getAdapterPosition()).getType())) {
                        binding.layoutManualAmount.setVisibility(View.VISIBLE);
                    } else {
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            binding.etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Examples: "150" enables the button, while "0" or empty text disables it.
                        if (!TextUtils.isEmpty(s) && Integer.parseInt(s.toString()) > 0) {
                            binding.btnRecharge.setEnabled(true);
                        } else {
                            binding.btnRecharge.setEnabled(false);
                        }

                    } catch (NumberFormatException e) {
                        // Text that is not an int, such as "12a" or "99999999999" (beyond the int
                        // range), throws on parsing and leaves the button disabled.
                        e.printStackTrace();
                        binding.btnRecharge.setEnabled(false);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
