/*
 * Plain holder of two public String fields.
 */
package com.zallalor.android.laizhan.model;

public class SGratuitypeModel {

    public String itmeId;
    public String name;
}
