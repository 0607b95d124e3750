/*
 * Plain holder of ten public String fields with no behaviour.
 */
package com.zallalor.android.laizhan.model;

public class SInformModel {

    public String id1;
    public String name1;
    public String nickName1;
    public String id2;
    public String name2;
    public String nickName2;
    public String time;
    public String content;
    public String type;
    public String typeName;
}
