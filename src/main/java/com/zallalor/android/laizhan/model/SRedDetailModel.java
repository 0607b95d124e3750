/*
 * Plain Serializable holder of twelve public String fields, so it can be passed whole in an Intent
 * extra or a Bundle.
 */
package com.zallalor.android.laizhan.model;

import java.io.Serializable;

public class SRedDetailModel implements Serializable {

    public String merchantId;
    public String redId;
    public String serialNumber;
    public String name;
    public String slogan;
    public String content;
    public String time;
    public String sTime;
    public String eTime;
    public String photo;
    public String status;
    public String getTime;
}
