/*
 * Holds one match as a row for the lists: public mutable fields filled from server JSON by
 * fragments and read by MatchAdapter, with no checks.
 */
package com.lantania.ludochampion;

public class MatchModel {

    public String id;
    public String title;
    public String category;
    public String match_info;

    public int prize;
    public int entry_fee;

    public String start_time;
    /**
     * Read by MatchAdapter on a scale of 0 to 2 seats.
     */
    public int players;

    public String status;

    public String room_id;
    public boolean show_room;

    public String player1_id;
    public String player2_id;

    public String result_status;

    // 🔥 GAME TYPE (e.g. carrom)
    public String game_type;
}
