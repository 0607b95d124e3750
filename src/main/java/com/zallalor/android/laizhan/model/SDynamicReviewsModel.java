/*
 * Review record whose equality needs serverid, time, serverid2 and time2 to all match.
 */
package com.zallalor.android.laizhan.model;

import android.text.TextUtils;

public class SDynamicReviewsModel {

    public String serverid;
    public String serverid2;
    public String time;
    public String time2;
    public String content;
    public String nickName;
    public String photo;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SDynamicReviewsModel)) return false;
        SDynamicReviewsModel that = (SDynamicReviewsModel) o;
        return TextUtils.equals(serverid, that.serverid) && TextUtils.equals(time, that.time)
                && TextUtils.equals(serverid2, that.serverid2) && TextUtils.equals(time2, that.time2);
    }

    @Override
    public int hashCode() {
        // Hashing on time2 alone stays consistent, because equal objects share time2.
        return time2 != null ? time2.hashCode() : 0;
    }
}
