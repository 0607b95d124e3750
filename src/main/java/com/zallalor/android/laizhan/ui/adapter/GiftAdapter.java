package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SGratuityModel;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.util.List;

/**
 * Gifts with their picture, name and price.
 */
public class GiftAdapter extends ArrayAdapter<SGratuityModel> {

    private final LayoutInflater mInflater;

    public GiftAdapter(Context context, List<SGratuityModel> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_gift, parent, false);
        }
        SGratuityModel gift = getItem(position);
        ImageLoader.getInstance().displayImage(gift.photo, (ImageView) convertView.findViewById(R.id.image1));
        ((TextView) convertView.findViewById(R.id.text1)).setText(gift.name);
        ((TextView) convertView.findViewById(R.id.text2)).setText(
                getContext().getString(R.string.price_x, ModelUtils.parsePrice(gift.price)));
        return convertView;
    }
}
