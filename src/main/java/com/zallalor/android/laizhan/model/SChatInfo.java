/*
 * A Parcelable message record of six strings, written to and read from a Parcel in one fixed
 * order. The first five names match the message table columns.
 */
package com.zallalor.android.laizhan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SChatInfo implements Parcelable {

    public String fromuserid;
    public String touserid;
    public String message;
    public String readstatus;
    public String time;
    public String friendNickName;

    /**
     * Empty constructor, so fields can be filled one by one.
     */
    public SChatInfo() {
    }

    /**
     * The read order must match writeToParcel. A new field must go into both at the same position.
     */
    private SChatInfo(Parcel in) {
        fromuserid = in.readString();
        touserid = in.readString();
        message = in.readString();
        readstatus = in.readString();
        time = in.readString();
        friendNickName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromuserid);
        dest.writeString(touserid);
        dest.writeString(message);
        dest.writeString(readstatus);
        dest.writeString(time);
        dest.writeString(friendNickName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild parceled instances.
     */
    public static final Creator<SChatInfo> CREATOR = new Creator<SChatInfo>() {
        @Override
        public SChatInfo createFromParcel(Parcel in) {
            return new SChatInfo(in);
        }

        @Override
        public SChatInfo[] newArray(int size) {
            return new SChatInfo[size];
        }
    };
}
