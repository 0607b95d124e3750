/*
 * Feeds a grid of attachment images that can end with an "add" tile. When enabled, getCount
 * reports one slot beyond the real items, capped at a maximum. getItem answers that slot with the
 * shared EMPTY_ATTACHMENT sentinel. getView then shows the add_picture drawable for the sentinel
 * and loads the URL for real items.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.Attachment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends ArrayAdapter<Attachment> {
    /**
     * Sentinel that getView compares by identity. Only this exact instance shows the add tile,
     * even if another attachment has the same URL.
     */
    public final static Attachment EMPTY_ATTACHMENT = new Attachment("");
    LayoutInflater mInflater;
    boolean mShowEmpty;
    int mMaxSize;

    public ImageAdapter(Context context, List<Attachment> objects) {
        super(context, 0, objects);
        this.mInflater = LayoutInflater.from(context);
    }

    public void disableEmpty() {
        mShowEmpty = false;
    }

    /**
     * maxSize limits the total number of slots, the add tile included. It has no effect while
     * mShowEmpty is false.
     */
    public void enableEmpty(int maxSize) {
        mShowEmpty = true;
        mMaxSize = maxSize;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // One extra "add" slot, capped at the maximum size
        if (mShowEmpty) {
            count ++;
            count = Math.min(count, mMaxSize);
        }
        return count;
    }

    @Override
    public Attachment getItem(int position) {
        // Any position past the real items returns the sentinel.
        return position < super.getCount() ? super.getItem(position) : EMPTY_ATTACHMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Attachment item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_image, parent, false);
        }
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.image1);
        if (item == EMPTY_ATTACHMENT) {
            // Cancels any load still pending for a recycled view, so a late image cannot replace
            // the add tile.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.add_picture);
        } else {
            // Clears the recycled image first, so the previous attachment does not show while the
            // new URL loads.
            imageView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(item.getUrl(), imageView);
        }

        return convertView;
    }
}
