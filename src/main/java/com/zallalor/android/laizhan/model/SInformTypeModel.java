/*
 * Plain holder of two public String fields.
 */
package com.zallalor.android.laizhan.model;

public class SInformTypeModel {

    public String value;
    public String name;
}
