/*
 * Plain data holder of nine public String fields, all null until set.
 */
package com.lantania.ludochampion;

public class DepositModel {

    public String id;
    public String type;
    public String method;
    public String amount;
    public String status;
    public String date;
    public String user;
    public String description;

    public String time;
}
