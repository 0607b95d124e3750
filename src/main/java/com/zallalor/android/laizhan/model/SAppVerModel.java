/*
 * Plain holder with four public String fields and no behaviour.
 */
package com.zallalor.android.laizhan.model;

public class SAppVerModel {

    public String time;
    public String ver;
    public String path;
    public String explain;
}
