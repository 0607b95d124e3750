/*
 * Price entry whose toString returns the price, so an adapter calling toString shows the price
 * text.
 */
package com.zallalor.android.laizhan.model;

public class SPriceModel {

    public String id;
    public String type;
    public String price;

    @Override
    public String toString() {
        return price;
    }
}
