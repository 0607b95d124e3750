/*
 * Plain holder of eight public String fields with no behaviour.
 */
package com.zallalor.android.laizhan.model;

public class SGratuityModel {

    public String goodsId;
    public String name;
    public String type;
    public String price;
    public String photo;
    public String photoh;
    public String photow;
    public String typeName;
}
