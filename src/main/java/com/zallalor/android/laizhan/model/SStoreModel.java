/*
 * Store entry identified by its id, shown by its name through toString.
 */
package com.zallalor.android.laizhan.model;

public class SStoreModel {

    public String id;
    public String parentId;
    public String name;
    public String address;
    public String wallet;
    public String account;
    public String city;

    @Override
    public boolean equals(Object o) {
        // A null id makes a store equal to nothing, itself included. hashCode is 0 in that case.
        return o instanceof SStoreModel && id != null && id.equals(((SStoreModel) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
