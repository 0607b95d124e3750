/*
 * Serializable record of one posted item: its text, a first photo with its width and height, and
 * praise, comment and award counters, all kept as strings. Identity rests on time alone.
 */
package com.zallalor.android.laizhan.model;

import java.io.Serializable;

public class DynamicModel implements Serializable {

    public String serverid;
    public String time;
    public String content;
    public String photo1;
    public String photo1w;
    public String photo1h;
    public String praise;
    public String commentNum;
    public String awardNum;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DynamicModel that = (DynamicModel) o;

        // Two instances are equal when both times are null or both are equal strings; serverid,
        // content, photo and counters are ignored, so two different posts with the same time
        // compare equal.
        return !(time != null ? !time.equals(that.time) : that.time != null);

    }

    @Override
    public int hashCode() {
        // Hashes only time, with 0 for null, matching equals, so sets and maps treat items with
        // the same time as one.
        return time != null ? time.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DynamicModel{" +
                "serverid='" + serverid + '\'' +
                ", time='" + time + '\'' +
                ", content='" + content + '\'' +
                ", photo1='" + photo1 + '\'' +
                ", photo1w='" + photo1w + '\'' +
                ", photo1h='" + photo1h + '\'' +
                ", praise='" + praise + '\'' +
                ", commentNum='" + commentNum + '\'' +
                ", awardNum='" + awardNum + '\'' +
                '}';
    }
}
