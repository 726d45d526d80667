package com.lantania.ludochampion;

/**
 * One notification as the server sends it.
 */
public class NotificationModel {

    public String title;
    public String message;
    public String date;

    public NotificationModel(String title, String message, String date) {
        this.title = title;
        this.message = message;
        this.date = date;
    }
}
