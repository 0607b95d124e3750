package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.util.List;

/**
 * Matches with their poster, name and where enrolment stands.
 */
public class CompetitionAdapter extends ArrayAdapter<SMatchInfo> {

    private final LayoutInflater mInflater;

    public CompetitionAdapter(Context context, List<SMatchInfo> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_competition, parent, false);
        }
        SMatchInfo match = getItem(position);
        DynamicHeightImageView image = (DynamicHeightImageView) convertView.findViewById(R.id.image1);
        image.setHeightRatio(ModelUtils.getImageRatio(match.width, match.height));
        ImageLoader.getInstance().displayImage(match.photo, image);
        ((TextView) convertView.findViewById(R.id.text1)).setText(match.name);
        int state = ModelUtils.parseInteger(match.status) != 0 ? R.string.competition_closed
                : ModelUtils.parseInteger(match.flag) == 1 ? R.string.competition_enrolled : R.string.competition_open;
        ((TextView) convertView.findViewById(R.id.text2)).setText(state);
        return convertView;
    }
}
