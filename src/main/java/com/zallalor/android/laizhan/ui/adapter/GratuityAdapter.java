/*
 * Lists tip records. Each row shows the gift's picture, who tipped whom, the record's date and
 * time, and the gift's price. getView reuses a recycled row through its ViewHolder tag, then fills
 * it from the record. The signed-in account from AccountInfo decides which way the name line
 * reads.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGratuityRecordModel;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class GratuityAdapter extends ArrayAdapter<SGratuityRecordModel> {
    private static final String TAG = GratuityAdapter.class.getSimpleName();
    Context mContext;
    LayoutInflater mInflater;

    DateFormat mDateFormat;

    public GratuityAdapter(Context context, List<SGratuityRecordModel> objects) {
        super(context, 0, objects);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // Uses the default locale's date-and-time format, created once and reused for every row.
        mDateFormat = DateFormat.getDateTimeInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_gratuity, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SGratuityRecordModel item = getItem(position);
        // Read on every bind, so the direction follows whichever account is current at that
        // moment. getView dereferences it, so a signed-in user is required.
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();

        ImageLoader.getInstance().displayImage(item.goodsPhoto, holder.imageView);
        if (TextUtils.equals(account.serverid, item.id2)) {
            holder.nameTv.setText("我打赏" + item.nickName);
        } else {
            holder.nameTv.setText(item.nickName + "打赏我");
        }
        long time = ModelUtils.parseLong(item.time);
        // Date takes the parsed value as milliseconds since the epoch.
        holder.timeTv.setText(mDateFormat.format(new Date(time)));
        // The price_x string resource receives the result of ModelUtils.parsePrice as its format
        // argument.
        holder.priceTv.setText(mContext.getString(R.string.price_x, ModelUtils.parsePrice(item.goodsPrice)));

        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.image1)
        ImageView imageView;
        @InjectView(R.id.text1)
        TextView nameTv;
        @InjectView(R.id.text2)
        TextView timeTv;
        @InjectView(R.id.text3)
        TextView priceTv;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
