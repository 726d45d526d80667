/*
 * Holds one carrom match as read from the server, with every field public and mutable. The adapter
 * writes room_id back when a code is submitted or undone, compares players with 1 and 2 to choose
 * the row state, and matches both player ids against the stored user id.
 */
package com.lantania.ludochampion;

public class CarromMatchModel {

    public String id;
    public String title;
    public String category;
    public String match_info;

    public int prize;
    public int entry_fee;

    public String start_time;
    public int players;

    public String player1_id;
    public String player2_id;

    public String room_id;

    public String result_status;

    /**
     * Copies each argument unchanged into the field of the same name.
     */
    public CarromMatchModel(
            String id,
            String title,
            String category,
            String match_info,
            int prize,
            int entry_fee,
            String start_time,
            int players,
            String player1_id,
            String player2_id,
            String room_id,
            String result_status
    ) {

        this.id = id;
        this.title = title;
        this.category = category;
        this.match_info = match_info;

        this.prize = prize;
        this.entry_fee = entry_fee;

        this.start_time = start_time;
        this.players = players;

        this.player1_id = player1_id;
        this.player2_id = player2_id;

        this.room_id = room_id;

        this.result_status = result_status;
    }
}
