/*
 * Fills one reusable grid cell from a list that mixes accounts and matches, and picks the branch
 * by the item's runtime type. The image's height ratio is set from the stored width and height
 * before the picture loads. Account cells show distance, hourly price and star rating, while match
 * cells hide those three views.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.util.List;

/**
 * Cells of the staggered grids: a companion (photo, name, distance, price, rating) or a match
 * (poster and name).
 */
public class UserAdapter2 extends ArrayAdapter<Object> {

    private final LayoutInflater mInflater;

    @SuppressWarnings("unchecked")
    public UserAdapter2(Context context, List<?> items) {
        // The unchecked cast lets a list of SAccountModel, SMatchInfo or both be passed. The
        // adapter only reads items, so the element type is never checked.
        super(context, 0, (List<Object>) items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user2, parent, false);
        }
        DynamicHeightImageView image = (DynamicHeightImageView) convertView.findViewById(R.id.image1);
        TextView name = (TextView) convertView.findViewById(R.id.text1);
        TextView distance = (TextView) convertView.findViewById(R.id.text2);
        TextView price = (TextView) convertView.findViewById(R.id.text3);
        RatingBar rating = (RatingBar) convertView.findViewById(R.id.rating_bar);
        Object item = getItem(position);
        if (item instanceof SAccountModel) {
            SAccountModel user = (SAccountModel) item;
            image.setHeightRatio(ModelUtils.getImageRatio(user.width1, user.height1));
            ImageLoader.getInstance().displayImage(user.photo1, image);
            name.setText(user.username);
            float km = ModelUtils.getDistance(user);
            // A negative value from ModelUtils.getDistance means no distance is known. The text is
            // left empty, but the view stays visible.
            distance.setText(km < 0 ? "" : getContext().getString(R.string.distance_x, km));
            price.setText(getContext().getString(R.string.price_x_per_hour, ModelUtils.parsePrice(user.hourPrice)));
            rating.setRating(ModelUtils.parseFloat(user.star));
            // Visibility is set in both branches because a recycled cell may last have shown a
            // match, which hid these three views.
            distance.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);
            rating.setVisibility(View.VISIBLE);
        } else {
            // Any item that is not an SAccountModel is cast to SMatchInfo.
            SMatchInfo match = (SMatchInfo) item;
            image.setHeightRatio(ModelUtils.getImageRatio(match.width, match.height));
            ImageLoader.getInstance().displayImage(match.photo, image);
            name.setText(match.name);
            distance.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            rating.setVisibility(View.GONE);
        }
        return convertView;
    }
}
