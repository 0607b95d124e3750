/*
 * Fills each row of a list of reply records that ArrayAdapter holds. getView inflates a new row or
 * reuses one, binds it through the ViewHolder kept in the row's tag, and shows the avatar,
 * nickname, content and formatted time. Tapping the avatar builds a minimal SAccountModel from the
 * reply and opens SellProfileActivity with it.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SDynamicReviewsModel;
import com.zallalor.android.laizhan.ui.SellProfileActivity;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ReplyAdapter extends ArrayAdapter<SDynamicReviewsModel> {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Created once in the default locale's date-and-time style and reused for every row.
	 */
	DateFormat mDateFormat;
    public ReplyAdapter(Context context, List<SDynamicReviewsModel> objects) {
        super(context, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDateFormat = DateFormat.getDateTimeInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row, so one is inflated and gets a new
        // holder as its tag; otherwise the stored holder is reused so no views are looked up
        // again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_reply, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SDynamicReviewsModel message = getItem(position);
        ImageLoader.getInstance().displayImage(message.photo, holder.portraitImageView,
                Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
        // The listener is set on every bind, so a recycled row opens the profile of the reply it
        // shows now, not the one it showed before.
        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SAccountModel replier = new SAccountModel();
				replier.serverid = message.serverid2;
				replier.username = message.nickName;
				replier.photo1 = message.photo;
				SellProfileActivity.startProfileActivity(mContext, replier);
			}
		});
        holder.nameTv.setText(message.nickName);
        // The reply-to line is hidden for every row in this adapter.
        holder.replyToTv.setVisibility(View.GONE);
        holder.contentTv.setText(message.content);
        // time2 is passed on to Date(long), which takes milliseconds since the epoch.
        long time = ModelUtils.parseLong(message.time2);
        holder.timeTv.setText(mDateFormat.format(new Date(time)));
        return convertView;
    }

	static class ViewHolder {
		@InjectView(R.id.image1) ImageView portraitImageView;
		@InjectView(R.id.text1) TextView nameTv;
		@InjectView(R.id.text2) TextView replyToTv;
		@InjectView(R.id.text3) TextView contentTv;
		@InjectView(R.id.text4) TextView timeTv;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
    
}
