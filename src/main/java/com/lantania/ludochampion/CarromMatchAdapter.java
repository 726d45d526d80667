/*
 * Binds CarromMatchModel rows to item views and drives each row's join, room-code and
 * result-upload controls. getView picks a state from whether the current user is in the match and
 * how many players joined. The states are an enabled join button, a disabled JOINED or FULL
 * button, or, for a joined two-player match, an action area. That area shows either a room-code
 * input or the saved code with an upload button coloured by result_status. Submitting a code
 * updates the row at once and posts it through submitRoomCode, which calls undoRoomCode on
 * failure. Join and upload clicks replace the activity's fragment container, so context must be a
 * FragmentActivity.
 */
package com.lantania.ludochampion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarromMatchAdapter extends BaseAdapter {

    /**
     * Used for inflation, preferences, toasts, the clipboard and fragment transactions; it is cast
     * to FragmentActivity on click.
     */
    Context context;

    /**
     * The owner's own list object, read on every call, so the owner's changes show after
     * notifyDataSetChanged.
     */
    ArrayList<CarromMatchModel> list;

    /**
     * When true, every row is treated as joined, whatever its player ids.
     */
    boolean isMyMatch;

    public CarromMatchAdapter(
            Context context,
            ArrayList<CarromMatchModel> list,
            boolean isMyMatch
    ) {
        this.context = context;
        this.list = list;
        this.isMyMatch = isMyMatch;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than the match.
        return position;
    }

    @Override
    public View getView(
            int position,
            View convertView,
            ViewGroup parent
    ) {

        ViewHolder holder;

        // A new row is inflated and its views looked up once and kept in a ViewHolder tag;
        // recycled rows reuse that holder, so every state below must be set explicitly each time.
        if (convertView == null) {

            convertView =
                    LayoutInflater.from(context)
                            .inflate(
                                    R.layout.item_carrom_match,
                                    parent,
                                    false
                            );

            holder = new ViewHolder();

            holder.txtTitle =
                    convertView.findViewById(
                            R.id.carrom_txtMatchTitle
                    );

            holder.txtCategory =
                    convertView.findViewById(
                            R.id.carrom_Matchcatagory
                    );

            holder.txtInfo =
                    convertView.findViewById(
                            R.id.carrom_MatchInfo
                    );

            holder.txtPrize =
                    convertView.findViewById(
                            R.id.carrom_txtPrize
                    );

            holder.txtEntry =
                    convertView.findViewById(
                            R.id.carrom_txtentryFee
                    );

            holder.txtStartTime =
                    convertView.findViewById(
                            R.id.carrom_StartTime
                    );

            holder.txtPlayer =
                    convertView.findViewById(
                            R.id.carrom_txtPlayer
                    );

            holder.progress =
                    convertView.findViewById(
                            R.id.carrom_playerProgress
                    );

            holder.btnJoin =
                    convertView.findViewById(
                            R.id.carrom_btnJoin
                    );

            holder.layoutAction =
                    convertView.findViewById(
                            R.id.carrom_layoutAction
                    );

            holder.txtRoomAction =
                    convertView.findViewById(
                            R.id.carrom_txtRoomAction
                    );

            holder.btnUploadSmall =
                    convertView.findViewById(
                            R.id.carrom_btnUploadSmall
                    );

            holder.roomInput =
                    convertView.findViewById(
                            R.id.carrom_roomInput
                    );

            holder.btnSubmitRoom =
                    convertView.findViewById(
                            R.id.carrom_btnSubmitRoom
                    );

            holder.layoutRoomUploaded =
                    convertView.findViewById(
                            R.id.layoutRoomUploaded
                    );

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarromMatchModel model =
                list.get(position);

        holder.txtTitle.setText(model.title);

        holder.txtCategory.setText(model.category);

        holder.txtInfo.setText(model.match_info);

        holder.txtPrize.setText("৳" + model.prize);

        holder.txtEntry.setText("৳" + model.entry_fee);

        holder.txtStartTime.setText(model.start_time);

        // Progress is out of 2; for example, players 1 fills half the bar and prints 1/2 Players
        // Joined.
        holder.progress.setMax(2);

        holder.progress.setProgress(model.players);

        holder.txtPlayer.setText(
                model.players + "/2 Players Joined"
        );

        // Read on every bind from the private user preferences; it is empty when no id is stored.
        String userId =
                context.getSharedPreferences(
                        "user",
                        Context.MODE_PRIVATE
                ).getString("id", "");

        // An empty user id never counts as joined, even when a player id is also empty, e.g. a
        // missing player2_id read as "".
        boolean isJoined =
                !userId.isEmpty() && (userId.equals(model.player1_id)
                        || userId.equals(model.player2_id));

        if (isMyMatch) {
            isJoined = true;
        }

        // Resets the defaults before branching, because a recycled row may still show another
        // match's action area.
        holder.btnJoin.setVisibility(View.VISIBLE);
        holder.layoutAction.setVisibility(View.GONE);

        // Joined with one player means waiting for an opponent, so the button is disabled and
        // reads JOINED.
        if (isJoined && model.players == 1) {

            holder.btnJoin.setText("JOINED");
            holder.btnJoin.setEnabled(false);

        } else if (isJoined && model.players >= 2) {

            // Joined with two or more players: the join button gives way to the room and result
            // controls.
            holder.btnJoin.setVisibility(View.GONE);
            holder.layoutAction.setVisibility(View.VISIBLE);

            // A room code counts as missing when it is null, empty, or the literal text null.
            if (
                    model.room_id == null ||
                            model.room_id.equals("null") ||
                            model.room_id.isEmpty()
            ) {

                holder.layoutRoomUploaded.setVisibility(View.GONE);

                holder.roomInput.setVisibility(View.VISIBLE);

                holder.btnSubmitRoom.setVisibility(View.VISIBLE);

                // The row switches to the uploaded state right away, without waiting for the
                // server reply; submitRoomCode switches it back if the server does not take it.
                holder.btnSubmitRoom.setOnClickListener(v -> {

                    // The code is trimmed, so one made only of spaces gets an inline error and
                    // nothing is sent.
                    String room =
                            holder.roomInput.getText()
                                    .toString()
                                    .trim();

                    if (room.isEmpty()) {

                        holder.roomInput.setError(
                                "Enter Room Code"
                        );

                        return;
                    }

                    // The request is queued before the model and row change, and its reply comes
                    // later, so the view updates below happen first.
                    submitRoomCode(
                            model,
                            room
                    );

                    // Storing the code on the model keeps the uploaded state when the row is bound
                    // again.
                    model.room_id = room;

                    holder.roomInput.setVisibility(View.GONE);
                    holder.btnSubmitRoom.setVisibility(View.GONE);

                    holder.layoutRoomUploaded.setVisibility(
                            View.VISIBLE
                    );

                    holder.txtRoomAction.setText(room);
                    // The copy listener is cleared, so a newly submitted code can be copied only
                    // after the row is bound again.
                    holder.txtRoomAction.setOnClickListener(null);

                    // A recycled row may still hold another match's upload state.
                    holder.btnUploadSmall.setText("Upload");
                    holder.btnUploadSmall.setEnabled(true);
                    holder.btnUploadSmall.setBackgroundColor(0xFF2962FF);
                    holder.btnUploadSmall.setOnClickListener(upload -> openUpload(model));

                    Toast.makeText(
                            context,
                            "Room Code Submitted",
                            Toast.LENGTH_SHORT
                    ).show();
                });

            } else {

                // A saved code shows the uploaded layout and hides the input and submit button.
                holder.layoutRoomUploaded.setVisibility(
                        View.VISIBLE
                );

                holder.roomInput.setVisibility(View.GONE);

                holder.btnSubmitRoom.setVisibility(View.GONE);

                holder.txtRoomAction.setText(
                        model.room_id
                );

                holder.btnUploadSmall.setVisibility(
                        View.VISIBLE
                );

                // A tap copies the code to the clipboard under the label Room ID.
                holder.txtRoomAction.setOnClickListener(v -> {

                    ClipboardManager clipboard =
                            (ClipboardManager)
                                    context.getSystemService(
                                            Context.CLIPBOARD_SERVICE
                                    );

                    ClipData clip =
                            ClipData.newPlainText(
                                    "Room ID",
                                    model.room_id
                            );

                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(
                            context,
                            "Room ID Copied",
                            Toast.LENGTH_SHORT
                    ).show();
                });

                // CHECK UPLOADED + RESULT STATUS

                if (model.result_status != null && !model.result_status.isEmpty()) {

                    // Statuses are compared case-insensitively; pending gives a grey, disabled
                    // Review button.
                    if (model.result_status.equalsIgnoreCase("pending")) {

                        holder.btnUploadSmall.setText("Review");
                        holder.btnUploadSmall.setEnabled(false);
                        holder.btnUploadSmall.setBackgroundColor(0xFF9E9E9E);

                    } else if (model.result_status.equalsIgnoreCase("approved")) {

                        // An approved result gives a green, disabled button.
                        holder.btnUploadSmall.setText("Approved");
                        holder.btnUploadSmall.setEnabled(false);
                        holder.btnUploadSmall.setBackgroundColor(0xFF00C853);

                    } else if (model.result_status.equalsIgnoreCase("rejected")) {

                        // A rejected result stays enabled in red, so the result can be uploaded
                        // again.
                        holder.btnUploadSmall.setText("Rejected");
                        holder.btnUploadSmall.setEnabled(true);
                        holder.btnUploadSmall.setBackgroundColor(0xFFD50000);

                        holder.btnUploadSmall.setOnClickListener(v ->
                                openUpload(model)
                        );
                    }

                } else {

                    // No result uploaded yet

                    holder.btnUploadSmall.setText("Upload");
                    holder.btnUploadSmall.setEnabled(true);
                    holder.btnUploadSmall.setBackgroundColor(0xFF2962FF);

                    holder.btnUploadSmall.setOnClickListener(v ->
                            openUpload(model)
                    );
                }
            }

        } else if (model.players >= 2) {

            // Not joined with two or more players means the match is full.
            holder.btnJoin.setText("FULL");

            holder.btnJoin.setEnabled(false);

        } else {

            // Not joined with fewer than two players, including zero, leaves the match open to
            // join.
            holder.btnJoin.setText("JOIN MATCH");

            holder.btnJoin.setEnabled(true);
        }

        // Set in every state, including disabled ones; with no user id a tap asks the user to log
        // in instead of navigating.
        holder.btnJoin.setOnClickListener(v -> {

            if (userId.isEmpty()) {

                Toast.makeText(
                        context,
                        "Please login first",
                        Toast.LENGTH_SHORT
                ).show();

                return;
            }

            // The rules fragment receives match_id, entry_fee and title.
            CarromRulesFragment fragment =
                    new CarromRulesFragment();

            Bundle bundle =
                    new Bundle();

            bundle.putString(
                    "match_id",
                    model.id
            );

            bundle.putInt(
                    "entry_fee",
                    model.entry_fee
            );

            bundle.putString(
                    "title",
                    model.title
            );

            // Replaces fragment_container and adds the change to the back stack, so Back returns
            // to this list; a context that is not a FragmentActivity throws ClassCastException at
            // the cast.
            fragment.setArguments(bundle);

            ((FragmentActivity)
                    context)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.fragment_container,
                            fragment
                    )
                    .addToBackStack(null)
                    .commit();
        });

        return convertView;
    }

    /**
     * Sends match_id and room_id as POST form fields. A failed or refused request takes the code
     * back off the row, so it can be sent again.
     */
    private void submitRoomCode(
            CarromMatchModel model,
            String room
    ) {

        String url =
                "https://api.gamehub.example/submit_room_code.php";

        StringRequest request =
                new StringRequest(
                        Request.Method.POST,
                        url,
                        response -> {
                            try {
                                // Only a JSON object that has a success key counts as accepted,
                                // and its value is not read; any other reply, including
                                // unparseable text, undoes the code.
                                if (new JSONObject(response).has("success")) return;
                            } catch (JSONException ignored) {
                            }
                            undoRoomCode(model);
                        },
                        error -> undoRoomCode(model)
                ) {

                    // Volley sends this map as form-encoded fields in the POST body.
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> map =
                                new HashMap<>();

                        map.put(
                                "match_id",
                                model.id
                        );

                        map.put(
                                "room_id",
                                room
                        );

                        return map;
                    }
                };

        AppRequestQueue.get(context)
                .add(request);
    }

    /**
     * Clearing room_id and notifying binds the row again in its missing-code state, so the input
     * and submit button reappear for another try.
     */
    private void undoRoomCode(CarromMatchModel model) {

        model.room_id = "";

        notifyDataSetChanged();

        Toast.makeText(
                context,
                "Room Code Not Submitted",
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * The upload fragment receives match_id, room_id and title, and is shown the same way as the
     * rules fragment, with a back-stack entry.
     */
    private void openUpload(CarromMatchModel model) {

        CarromUploadResultFragment fragment =
                new CarromUploadResultFragment();

        Bundle bundle = new Bundle();

        bundle.putString(
                "match_id",
                model.id
        );

        bundle.putString(
                "room_id",
                model.room_id
        );

        bundle.putString(
                "title",
                model.title
        );

        fragment.setArguments(bundle);

        ((FragmentActivity)
                context)
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.fragment_container,
                        fragment
                )
                .addToBackStack(null)
                .commit();
    }

    /**
     * Caches a row's views, so findViewById runs only once for each inflated row.
     */
    static class ViewHolder {

        TextView txtTitle;
        TextView txtCategory;
        TextView txtInfo;
        TextView txtPrize;
        TextView txtEntry;
        TextView txtStartTime;
        TextView txtPlayer;
        TextView txtRoomAction;

        ProgressBar progress;

        MaterialButton btnJoin;
        MaterialButton btnUploadSmall;
        MaterialButton btnSubmitRoom;

        LinearLayout layoutAction;

        LinearLayout layoutRoomUploaded;

        EditText roomInput;
    }
}
