/*
 * Lists AccountModel entries with their subtype, a masked number and a radio button, and keeps the
 * choice in the models' selected flag. A tap on a row clears the flag on every entry of the
 * caller's list, sets it on the tapped one and rebinds all rows, so after any tap exactly one
 * radio button is checked.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Models.AccountModel;
import com.mimevo.R;

import java.util.ArrayList;

public class SelectAccountAdapter extends RecyclerView.Adapter<SelectAccountAdapter.MyViewHolder> {
    Context context;
    ArrayList<AccountModel> list = new ArrayList<>();

    public SelectAccountAdapter(Context context, ArrayList<AccountModel> list){
        this.list = list;
        this.context = context;
    }

    @Override
    public SelectAccountAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_adapter, parent, false);
        return new SelectAccountAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectAccountAdapter.MyViewHolder holder, final int position) {
        try {
            AccountModel account = list.get(position);
            holder.accountType.setText(account.getSubtype());
            // Twelve asterisks precede the mask, so a mask of "1234" shows as "************1234".
            holder.accountNumber.setText("************" + account.getMask());
            // Set from the model on every bind, so a recycled row drops the radio state of its
            // earlier entry.
            holder.rbn_check.setChecked(account.isSelected());

            holder.mainLL.setTag(position);
            holder.mainLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read from the tag that was set at bind time; it shadows the bind parameter
                    // of the same name.
                    int position = (int) view.getTag();

                    // Clearing every entry first keeps the selection single, and since the list is
                    // the caller's own, the caller sees the new flags.
                    for(int i = 0;i<list.size();i++){
                        AccountModel accountModel = list.get(i);
                        accountModel.setSelected(false);
                        list.set(i,accountModel);
                    }

                    AccountModel accountModel = list.get(position);
                    accountModel.setSelected(true);
                    list.set(position,accountModel);

                    // Redraws every row, because the row that lost its selection may be anywhere
                    // in the list.
                    notifyDataSetChanged();
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView accountType, accountNumber;
        RadioButton rbn_check;
        LinearLayout mainLL;

        public MyViewHolder(View itemView) {
            super(itemView);
            accountType = itemView.findViewById(R.id.accountType);
            accountNumber = itemView.findViewById(R.id.accountNumber);
            rbn_check = itemView.findViewById(R.id.rbn_check);
            mainLL = itemView.findViewById(R.id.mainLL);
        }
    }
}
