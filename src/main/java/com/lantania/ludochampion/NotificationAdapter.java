/*
 * Shows NotificationModel entries in a RecyclerView. Each row is inflated once into a ViewHolder
 * that caches its three TextViews, and each bind copies one model's title, message and date into
 * them.
 */
package com.lantania.ludochampion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds NotificationModel rows to notification_item views.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    Context context;
    /**
     * The caller's list is kept by reference, not copied, so the row count follows whatever it
     * holds when the RecyclerView asks.
     */
    List<NotificationModel> list;

    public NotificationAdapter(Context context, List<NotificationModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // All three texts are set on every bind, so a recycled row never keeps another
        // notification's text.
        NotificationModel model = list.get(position);
        holder.txtTitle.setText(model.title);
        holder.txtMessage.setText(model.message);
        holder.txtDate.setText(model.date);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle, txtMessage, txtDate;

        ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtMessage = view.findViewById(R.id.txtMessage);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }
}
