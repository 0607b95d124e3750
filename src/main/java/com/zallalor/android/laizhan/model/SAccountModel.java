/*
 * Account record whose public String fields carry the same names as the DBManager account table
 * columns, so it maps one-to-one onto a row. Identity is the serverid alone, and clone gives a
 * field-by-field copy.
 */
package com.zallalor.android.laizhan.model;

import android.text.TextUtils;

import java.io.Serializable;

public class SAccountModel implements Serializable, Cloneable {

    /**
     * The only field used by equals and hashCode.
     */
    public String serverid;
    public String accountid;
    public String username;
    public String password;
    public String realname;
    public String cardno;
    public String mobileno;
    public String photo;
    public String sex;
    public String age;
    public String job;
    public String city;
    public String constellation;
    public String hobby;
    public String signature;
    public String height;
    public String games;
    public String store;
    public String stores;
    public String status;
    public String manito;
    public String birthday;
    public String star;
    public String distance;
    public String photo1;
    public String width1;
    public String height1;
    public String photo2;
    public String width2;
    public String height2;
    public String photo3;
    public String width3;
    public String height3;
    public String photo4;
    public String width4;
    public String height4;
    public String photo5;
    public String width5;
    public String height5;
    public String photo6;
    public String width6;
    public String height6;
    public String alipay;
    public String alipayName;
    public String hourPrice;
    public String dayPrice;
    public String weekPrice;
    public String monthPrice;
    public String wallet;
    public String money;
    public String society;
    public String societyWallet;
    public String totalWallet;
    public String societyName;
    public String latitude;
    public String longitude;
    public String orderCount;

    @Override
    public SAccountModel clone() {
        try {
            // A shallow copy is enough here, since every field is an immutable String.
            return (SAccountModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * The same account, told by its server id.
     */
    @Override
    public boolean equals(Object o) {
        // A model with a null serverid equals no object, itself included, and hashes to 0.
        return o instanceof SAccountModel && serverid != null
                && TextUtils.equals(serverid, ((SAccountModel) o).serverid);
    }

    @Override
    public int hashCode() {
        return serverid != null ? serverid.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Shows only the three id fields. Password and the rest stay out of logs that print the
        // model.
        return "SAccountModel{serverid='" + serverid + "', accountid='" + accountid + "', username='" + username + "'}";
    }
}
