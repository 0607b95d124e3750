/*
 * Binds each SAccountModel of a society to a reused row. The portrait loads through the shared
 * ImageLoader with the app's portrait display options, and the name and signature are set as text.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;

import java.util.List;

/**
 * A society's members with their portrait, name and signature.
 */
public class SocietyMemberAdapter extends ArrayAdapter<SAccountModel> {

    private final LayoutInflater mInflater;

    public SocietyMemberAdapter(Context context, List<SAccountModel> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row view is never used.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle. Every field is overwritten
        // below, so nothing from a recycled row's previous member shows through.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_society_member, parent, false);
        }
        SAccountModel member = getItem(position);
        ImageLoader.getInstance().displayImage(member.photo1, (ImageView) convertView.findViewById(R.id.image1),
                Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
        ((TextView) convertView.findViewById(R.id.text1)).setText(member.username);
        ((TextView) convertView.findViewById(R.id.text5)).setText(member.signature);
        return convertView;
    }
}
