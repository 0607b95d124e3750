/*
 * Plain holder of seven public String fields with no behaviour.
 */
package com.zallalor.android.laizhan.model;

public class SReviewsModel {

    public String serverid;
    public String serverid2;
    public String time;
    public String content;
    public String star;
    public String nickName;
    public String photo;
}
