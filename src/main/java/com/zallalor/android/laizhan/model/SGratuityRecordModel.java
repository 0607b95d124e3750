/*
 * Plain holder of nine public String fields with no behaviour, all values as text.
 */
package com.zallalor.android.laizhan.model;

public class SGratuityRecordModel {

    public String id1;
    public String id2;
    public String time;
    public String count;
    public String goodsId;
    public String goodsName;
    public String nickName;
    public String goodsPhoto;
    public String goodsPrice;
}
