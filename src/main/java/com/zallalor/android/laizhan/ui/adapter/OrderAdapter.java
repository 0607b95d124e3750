/*
 * Lists orders. Each row shows the initiator's and receiver's nicknames, the order time as
 * yyyy-MM-dd HH:mm, and a state label. getView reuses a recycled row through its ViewHolder tag,
 * then maps the order's status string to one of four labels.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends ArrayAdapter<SOrderModel> {
    private static final String TAG = OrderAdapter.class.getSimpleName();
    Context mContext;
    LayoutInflater mInflater;

    DateFormat mDateFormat;

    public OrderAdapter(Context context, List<SOrderModel> objects) {
        super(context, 0, objects);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // Fixed pattern in the default locale, built once and reused by every row.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_order, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SOrderModel item = getItem(position);

        // The labels read "Initiator:" and "Receiver:", each followed by the nickname.
        holder.title1Tv.setText("发起人：" + item.nickName1);
        holder.title2Tv.setText("接受人：" + item.nickName2);
        // Date takes the parsed value as epoch milliseconds.
        long time = ModelUtils.parseLong(item.time);
        holder.timeTv.setText(mDateFormat.format(new Date(time)));

        // "0" shows awaiting confirmation, "1" in progress, "2" ended and "3" cancelled. Any other
        // value, null included, clears the label so a recycled row keeps no stale state.
        if (TextUtils.equals(item.status, "0")) {
            holder.stateTv.setText("待确认");
        } else if (TextUtils.equals(item.status, "1")) {
            holder.stateTv.setText("进行中");
        } else if (TextUtils.equals(item.status, "2")) {
            holder.stateTv.setText("已结束");
        } else if (TextUtils.equals(item.status, "3")) {
            holder.stateTv.setText("已取消");
        } else {
            holder.stateTv.setText(null);
        }

        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.text1)
        TextView title1Tv;
        @InjectView(R.id.text2)
        TextView title2Tv;
        @InjectView(R.id.text3)
        TextView timeTv;
        @InjectView(R.id.text4)
        TextView stateTv;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
