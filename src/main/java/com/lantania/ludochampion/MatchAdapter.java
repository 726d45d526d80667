/*
 * Binds MatchModel rows to a ListView. Each row shows the match details, then either a join button
 * or an action area with the room id and a result-upload button, chosen from the player count, the
 * stored user id and the my-match flag. Recycled row views keep their looked-up children in a
 * ViewHolder, and every binding first resets the parts a recycled row may have changed. Taps
 * replace fragment_container with a rules screen or an upload screen and push that onto the back
 * stack, which requires the context to be a FragmentActivity.
 */
package com.lantania.ludochampion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class MatchAdapter extends BaseAdapter {

    Context context;
    ArrayList<MatchModel> list;
    /**
     * When true, every row counts as joined whatever its player ids are.
     */
    boolean isMyMatch;

    public MatchAdapter(Context context, ArrayList<MatchModel> list, boolean isMyMatch) {
        this.context = context;
        // The list is kept by reference, so the caller changes it and then notifies the adapter.
        this.list = list;
        this.isMyMatch = isMyMatch;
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
        // Positions serve as ids, so ids are not stable across reloads.
        return i;
    }

    /**
     * Holds the children of one inflated row, stored as the view's tag so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView txtTitle, txtCategory, txtInfo, txtEntry,
                txtPrize, txtPlayer, txtStartTime, txtRoomAction;

        ProgressBar progress;

        MaterialButton btnJoin, btnUploadSmall;

        LinearLayout layoutAction, rootLayout;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        ViewHolder holder;

        // A null view means a fresh row is inflated; otherwise a recycled row brings its holder
        // back from the tag.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.item_match, parent, false);

            holder = new ViewHolder();

            holder.rootLayout = view.findViewById(R.id.rootLayout);

            holder.txtTitle = view.findViewById(R.id.txtMatchTitle);
            holder.txtCategory = view.findViewById(R.id.Matchcatagory);
            holder.txtInfo = view.findViewById(R.id.MatchInfo);
            holder.txtPrize = view.findViewById(R.id.txtPrize);
            holder.txtEntry = view.findViewById(R.id.txtentryFee);
            holder.txtStartTime = view.findViewById(R.id.StartTime);
            holder.txtPlayer = view.findViewById(R.id.txtPlayer);

            holder.progress = view.findViewById(R.id.playerProgress);

            holder.btnJoin = view.findViewById(R.id.btnJoin);

            holder.layoutAction = view.findViewById(R.id.layoutAction);
            holder.txtRoomAction = view.findViewById(R.id.txtRoomAction);
            holder.btnUploadSmall = view.findViewById(R.id.btnUploadSmall);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        MatchModel m = list.get(i);

        // 🔥 BACKGROUND
        if ("carrom".equalsIgnoreCase(m.game_type)) {
            holder.rootLayout.setBackgroundColor(0xFFE3F2FD);
        } else {
            // The white reset matters for recycled rows, which may still carry the background of a
            // carrom row.
            holder.rootLayout.setBackgroundColor(Color.WHITE);
        }

        // DATA
        holder.txtTitle.setText(m.title);
        holder.txtCategory.setText(m.category);
        holder.txtInfo.setText(m.match_info);
        holder.txtPrize.setText("৳" + m.prize);
        holder.txtEntry.setText("৳" + m.entry_fee);
        holder.txtStartTime.setText(m.start_time);

        // Two seats per match: 1 player fills half the bar and reads "1/2 Players Joined".
        holder.progress.setMax(2);
        holder.progress.setProgress(m.players);
        holder.txtPlayer.setText(m.players + "/2 Players Joined");

        SharedPreferences pref =
                context.getSharedPreferences("user", Context.MODE_PRIVATE);

        String userId = pref.getString("id", "");

        // Compares against both player slots. A null player id never matches because equals(null)
        // is false, and an empty user id never matches an empty slot.
        boolean isJoined = !userId.isEmpty() && (
                userId.equals(m.player1_id) ||
                        userId.equals(m.player2_id));

        // In my-match mode the player-id comparison above is overridden.
        if (isMyMatch) isJoined = true;

        // Resets the state of a recycled row: a row that last showed the action area would
        // otherwise keep the join button hidden.
        holder.btnJoin.setVisibility(View.VISIBLE);
        holder.layoutAction.setVisibility(View.GONE);

        // 🔥 FINAL FLOW CONTROL

        if (isJoined && m.players == 1) {

            holder.btnJoin.setText("JOINED");
            holder.btnJoin.setEnabled(false);

        } else if (isJoined && m.players >= 2) {

            holder.btnJoin.setVisibility(View.GONE);
            holder.layoutAction.setVisibility(View.VISIBLE);

            // ⏳ WAIT ROOM ID
            if (m.room_id == null || m.room_id.equals("null") || m.room_id.isEmpty()) {

                holder.txtRoomAction.setText("Waiting Room ID...");
                // Removes any copy listener a recycled row still holds from a row that had a room
                // id.
                holder.txtRoomAction.setOnClickListener(null);
                holder.btnUploadSmall.setVisibility(View.GONE);

            } else {

                holder.txtRoomAction.setText(m.room_id);
                holder.btnUploadSmall.setVisibility(View.VISIBLE);

                // The lambda captures this row's model, so it copies the room id of the row that
                // was tapped.
                holder.txtRoomAction.setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("Room ID", m.room_id);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, "Room ID Copied", Toast.LENGTH_SHORT).show();
                });

                // 🔥 RESULT STATUS
                if (m.result_status == null || m.result_status.isEmpty()) {

                    holder.btnUploadSmall.setText("Upload");
                    holder.btnUploadSmall.setEnabled(true);
                    holder.btnUploadSmall.setBackgroundColor(0xFF2962FF);

                    holder.btnUploadSmall.setOnClickListener(v -> openUpload(m));

                } else {

                    // Matching is case-insensitive; values other than these three set nothing on
                    // the button.
                    switch (m.result_status.toLowerCase()) {

                        case "pending":
                            holder.btnUploadSmall.setText("Review");
                            holder.btnUploadSmall.setEnabled(false);
                            holder.btnUploadSmall.setBackgroundColor(0xFF9E9E9E);
                            break;

                        case "approved":
                            holder.btnUploadSmall.setText("Approved");
                            holder.btnUploadSmall.setEnabled(false);
                            holder.btnUploadSmall.setBackgroundColor(0xFF00C853);
                            break;

                        case "rejected":
                            holder.btnUploadSmall.setText("Rejected");
                            // A rejected result stays enabled so the player can upload again.
                            holder.btnUploadSmall.setEnabled(true);
                            holder.btnUploadSmall.setBackgroundColor(0xFFD50000);

                            holder.btnUploadSmall.setOnClickListener(v -> openUpload(m));
                            break;
                    }
                }
            }

        } else if (m.players >= 2) {

            // Reached by anyone who has not joined a match with two or more players.
            holder.btnJoin.setText("FULL");
            holder.btnJoin.setEnabled(false);

        } else {

            holder.btnJoin.setText("JOIN MATCH");
            holder.btnJoin.setEnabled(true);
        }

        // 🔥 JOIN CLICK
        holder.btnJoin.setOnClickListener(v -> {

            // The id was read when the row was bound, so a login made after binding is not seen
            // until the row binds again.
            if (userId.isEmpty()) {
                Toast.makeText(context, "Please login first", Toast.LENGTH_SHORT).show();
                return;
            }

            RulesFragment fragment = new RulesFragment();

            Bundle bundle = new Bundle();
            bundle.putString("match_id", m.id);
            bundle.putInt("entry_fee", m.entry_fee);
            bundle.putString("title", m.title);

            // The cast below throws if the context is not a FragmentActivity, and plain commit
            // throws if the activity has already saved its state.
            fragment.setArguments(bundle);

            ((FragmentActivity) context)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        });

        // Logs the game type of every row each time a row is bound.
        Log.d("GAME_TYPE", "Type: " + m.game_type);

        return view;
    }

    private void openUpload(MatchModel m) {

        // Same FragmentActivity requirement as the join click. The room id goes along so the
        // upload screen can show it. A Carrom row of the combined list uploads to Carrom.
        Fragment fragment = "carrom".equalsIgnoreCase(m.game_type)
                ? new CarromUploadResultFragment() : new UploadResultFragment();

        // Unlike the join bundle, this one carries room_id in place of entry_fee.
        Bundle bundle = new Bundle();
        bundle.putString("match_id", m.id);
        bundle.putString("room_id", m.room_id);
        bundle.putString("title", m.title);

        fragment.setArguments(bundle);

        ((FragmentActivity) context)
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
