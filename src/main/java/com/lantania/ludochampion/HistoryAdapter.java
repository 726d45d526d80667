/*
 * Turns a list of DepositModel records into rows of a transaction history, one record per
 * position, with the position doubling as the item id. Each row's sign, colour and status badge
 * are chosen first from the record's method text and then from its type. The status only refines
 * deposit and withdraw rows.
 */
package com.lantania.ludochampion;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    Context context;
    /**
     * Read on every call rather than copied, so count and rows follow the list as it stands when
     * the view asks.
     */
    ArrayList<DepositModel> list;

    public HistoryAdapter(Context context, ArrayList<DepositModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Every branch below sets the amount text, the amount colour and the badge visibility.
        // This keeps a recycled row from showing values left over from the record it held before.
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_history, parent, false);
        }

        TextView Status = view.findViewById(R.id.Status);
        TextView txtInfo = view.findViewById(R.id.txtInfo);
        TextView txtAmount = view.findViewById(R.id.txtAmount);
        TextView date = view.findViewById(R.id.date);

        DepositModel model = list.get(position);

        // Null safety
        String safeType = model.type != null ? model.type : "";
        // A null status or method becomes empty so the comparisons below cannot throw. An empty
        // status falls to the final branch of deposit and withdraw.
        String status = model.status != null ? model.status : "";
        String method = model.method != null ? model.method : "";

        // Show method / description
        txtInfo.setText(method);

        // Show date and time
        date.setText(model.date + "  " + model.time);

        // ================= Gift Logic =================
        String desc = method.toLowerCase();

        // Gift rows are recognised from the method text in any case, such as "Gift to 1234" or
        // "GIFT FROM 99". This test comes before the type checks, so a gift row never shows a
        // status badge.
        if (desc.contains("gift to")) {

            txtAmount.setText("- ৳" + model.amount);
            txtAmount.setTextColor(Color.parseColor("#D50000"));
            Status.setVisibility(View.GONE);

        } else if (desc.contains("gift from")) {

            txtAmount.setText("+ ৳" + model.amount);
            txtAmount.setTextColor(Color.parseColor("#00C853"));
            Status.setVisibility(View.GONE);

        } else if (safeType.equalsIgnoreCase("deposit")) {

            Status.setVisibility(View.VISIBLE);
            Status.setText(status.toUpperCase());

            // For example, type "Deposit" with status "approved" shows "+ ৳" and the badge
            // APPROVED, while "pending" gives the same sign in the #FFA000 colour.
            if (status.equalsIgnoreCase("approved")) {
                txtAmount.setText("+ ৳" + model.amount);
                txtAmount.setTextColor(Color.parseColor("#00C853"));
                Status.setTextColor(Color.parseColor("#00C853"));
            } else if (status.equalsIgnoreCase("pending")) {
                txtAmount.setText("+ ৳" + model.amount);
                txtAmount.setTextColor(Color.parseColor("#FFA000"));
                Status.setTextColor(Color.parseColor("#FFA000"));
            } else {
                // Any other deposit status, empty included, shows the amount without a sign, in
                // the same colour as the gift-to rows.
                txtAmount.setText("৳" + model.amount);
                txtAmount.setTextColor(Color.parseColor("#D50000"));
                Status.setTextColor(Color.parseColor("#D50000"));
            }

        } else if (safeType.equalsIgnoreCase("entry")) {

            Status.setVisibility(View.VISIBLE);
            Status.setText("JOINED");
            txtAmount.setText("- ৳" + model.amount);
            txtAmount.setTextColor(Color.parseColor("#D50000"));
            Status.setTextColor(Color.parseColor("#D50000"));

        } else if (safeType.equalsIgnoreCase("prize")) {

            Status.setVisibility(View.VISIBLE);
            Status.setText("PAID");
            txtAmount.setText("+ ৳" + model.amount);
            txtAmount.setTextColor(Color.parseColor("#00C853"));
            Status.setTextColor(Color.parseColor("#00C853"));

        } else if (safeType.equalsIgnoreCase("withdraw")) {

            Status.setVisibility(View.VISIBLE);

            // Pending and approved withdrawals show a minus sign. Any other status is labelled
            // REJECTED and shown with a plus sign.
            if (status.equalsIgnoreCase("pending")) {
                Status.setText("PENDING");
                txtAmount.setText("- ৳" + model.amount);
                txtAmount.setTextColor(Color.parseColor("#FFA000"));
                Status.setTextColor(Color.parseColor("#FFA000"));
            } else if (status.equalsIgnoreCase("approved")) {
                Status.setText("PAID");
                txtAmount.setText("- ৳" + model.amount);
                txtAmount.setTextColor(Color.parseColor("#00C853"));
                Status.setTextColor(Color.parseColor("#00C853"));
            } else {
                Status.setText("REJECTED");
                txtAmount.setText("+ ৳" + model.amount);
                txtAmount.setTextColor(Color.parseColor("#D50000"));
                Status.setTextColor(Color.parseColor("#D50000"));
            }

        } else {

            // Types matched by no branch show no badge and an unsigned amount in white.
            Status.setVisibility(View.GONE);
            txtAmount.setText("৳" + model.amount);
            txtAmount.setTextColor(Color.WHITE);
        }

        return view;
    }
}
