package com.zallalor.android.laizhan.model;

import java.io.Serializable;

/**
 * Plain holder of sixteen public String fields. Being Serializable, it can be put whole into an
 * Intent extra or a Bundle.
 */
public class SMatchInfo implements Serializable {

    public String matchId;
    public String name;
    public String time;
    public String venue;
    public String startTime;
    public String endTime;
    public String content;
    public String photo;
    public String width;
    public String height;
    public String background;
    public String backWidth;
    public String backHeight;
    public String flag;
    public String status;
    public String apply;
}
