/*
 * Plain holder of twenty-one public String fields, all values kept as text. Being Serializable, it
 * can be passed whole in an Intent extra or a Bundle.
 */
package com.zallalor.android.laizhan.model;

import java.io.Serializable;

public class SOrderModel implements Serializable {

    public String id1;
    public String name1;
    public String nickName1;
    public String photo1;
    public String id2;
    public String name2;
    public String nickName2;
    public String photo2;
    public String game;
    public String gameName;
    public String store;
    public String storeName;
    public String type;
    public String duration;
    public String price;
    public String cost;
    public String status;
    public String payStatus;
    public String sTime;
    public String time;
    public String reviewed;
}
