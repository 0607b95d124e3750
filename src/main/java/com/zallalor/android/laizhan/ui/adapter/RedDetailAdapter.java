/*
 * Lists RedDetail records. Each row shows the name, a validity range from start time to end time,
 * and a redemption status. getView reuses a recycled row through its ViewHolder tag and formats
 * both times with one shared yyyy-MM-dd HH:mm formatter.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SRedDetailModel;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedDetailAdapter extends ArrayAdapter<SRedDetailModel> {
    LayoutInflater mInflater;

    DateFormat mDateFormat;

    public RedDetailAdapter(Context context, List<SRedDetailModel> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_reddetal, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SRedDetailModel item = getItem(position);

        holder.nameTv.setText(item.name);
        // Both times are read as epoch milliseconds when wrapped in Date.
        long sTime = ModelUtils.parseLong(item.sTime);
        long eTime = ModelUtils.parseLong(item.eTime);
        // setText resets the description before the appends, so a recycled row does not pile up
        // the previous text. The result reads "Valid time:" followed by start - end.
        holder.descTv.setText("有效时间：");
        holder.descTv.append(mDateFormat.format(new Date(sTime)));
        holder.descTv.append(" - ");
        holder.descTv.append(mDateFormat.format(new Date(eTime)));

        // status is parsed again in each test. 0 shows not redeemed, 1 redeemed and 2 expired; any
        // other value clears the label.
        if (ModelUtils.parseInteger(item.status) == 0) {
            holder.statusTv.setText("未兑换");
        } else if (ModelUtils.parseInteger(item.status) == 1) {
            holder.statusTv.setText("已兑换");
        } else if (ModelUtils.parseInteger(item.status) == 2) {
            holder.statusTv.setText("已过时");
        } else {
            holder.statusTv.setText(null);
        }

        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.text1)
        TextView nameTv;
        @InjectView(R.id.text2)
        TextView descTv;
        @InjectView(R.id.text3)
        TextView statusTv;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
