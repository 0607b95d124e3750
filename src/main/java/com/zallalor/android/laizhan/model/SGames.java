/*
 * Game entry identified by gameId. Its toString returns the name, so an adapter that calls
 * toString shows it.
 */
package com.zallalor.android.laizhan.model;

public class SGames {

    public String gameId;
    public String name;

    @Override
    public boolean equals(Object o) {
        // A null gameId makes an entry equal to nothing, itself included.
        return o instanceof SGames && gameId != null && gameId.equals(((SGames) o).gameId);
    }

    @Override
    public int hashCode() {
        return gameId != null ? gameId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
