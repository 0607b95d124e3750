/*
 * A Parcelable image reference built either from a server url or from a local file. Width and
 * height start at 0 and are set separately. Equality and parceling cover all four fields except
 * that dimensions don't take part in equals.
 */
package com.zallalor.android.laizhan.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * An image: on the server (url only) or a local file still to upload (localPath, shown by its file url).
 */
public class Attachment implements Parcelable {

    private String url;
    private String localPath;
    private int width;
    private int height;

    public Attachment(String url) {
        this.url = url;
    }

    public Attachment(File file) {
        this.localPath = file.getAbsolutePath();
        // The file url lets the same url-based image loading show a local file before it is
        // uploaded.
        this.url = Uri.fromFile(file).toString();
    }

    /**
     * Fields must be read in the exact order writeToParcel writes them.
     */
    private Attachment(Parcel in) {
        url = in.readString();
        localPath = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attachment)) return false;
        Attachment that = (Attachment) o;
        // Two attachments are equal only when both url and localPath match. hashCode uses url
        // alone, which stays consistent because equal objects share their url.
        return TextUtils.equals(url, that.url) && TextUtils.equals(localPath, that.localPath);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the object from a Parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
