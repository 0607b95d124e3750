/*
 * Plain holder of nine public String fields, all kept as text, with no behaviour.
 */
package com.zallalor.android.laizhan.model;

public class SGoMatchModel {

    public String name;
    public String cardNo;
    public String mobileNo;
    public String qq;
    public String matchId;
    public String region;
    public String storeId;
    public String teamName;
    public String flag;
}
