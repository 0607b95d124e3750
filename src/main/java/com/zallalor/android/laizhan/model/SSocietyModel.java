/*
 * Holder of four public String fields, sorted by the same letter rule as SCityModel.
 */
package com.zallalor.android.laizhan.model;

public class SSocietyModel {

    public String name;
    public String founder;
    public String time;
    public String wallet;

    public String getSortLetters() {
        return SCityModel.sortLettersOf(name);
    }
}
