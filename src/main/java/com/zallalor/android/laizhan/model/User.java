/*
 * Read-only holder with getters and no setters. Nothing in this class assigns the fields, so they
 * keep null, 0 or 0.0 unless filled from outside it.
 */
package com.zallalor.android.laizhan.model;

import java.util.List;

public class User {

    private Attachment portrait;
    private String userName;
    private int distance;
    /**
     * The list is returned as is, so callers share it and may see null.
     */
    private List<String> preferredGames;
    private int commentNum;
    private float rating;

    public Attachment getPortrait() {
        return portrait;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * In units of ten metres.
     */
    public int getDistance() {
        return distance;
    }

    public List<String> getPreferredGames() {
        return preferredGames;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public float getRating() {
        return rating;
    }
}
