/*
 * Lists reviews, each with a portrait, nickname, star rating, text and day, and opens the
 * reviewer's profile when the portrait is tapped. getView reuses rows through a ViewHolder kept in
 * the row's tag. It then fills the row from the SReviewsModel at that position, converting the
 * string star and time fields through ModelUtils.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SReviewsModel;
import com.zallalor.android.laizhan.ui.SellProfileActivity;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<SReviewsModel>{
    Context mContext;
    LayoutInflater mInflater;
    DateFormat mDateFormat;

    public CommentAdapter(Context context, List<SReviewsModel> objects) {
        super(context, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Built once per adapter and used only from getView. The pattern is day-level, so the hour
        // and minute are dropped.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below can capture this row's review.
        final SReviewsModel comment = getItem(position);
        ImageLoader.getInstance().displayImage(comment.photo, holder.portraitImageView, Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row opens the right profile.
        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a minimal SAccountModel from serverid2, photo and nickName for the
                // profile screen; its other fields stay at their defaults.
                SAccountModel account = new SAccountModel();
                account.serverid = comment.serverid2;
                account.photo1 = comment.photo;
                account.username = comment.nickName;
                SellProfileActivity.startProfileActivity(mContext, account);
            }
        });
        holder.nameTv.setText(comment.nickName);
        // star arrives as a string, and its parsed float goes straight to the rating bar.
        holder.ratingBar.setRating(ModelUtils.parseFloat(comment.star));
        holder.contentTv.setText(comment.content);
        // The parsed value is treated as milliseconds since the epoch, which is what new
        // Date(long) expects.
        long time = ModelUtils.parseLong(comment.time);
        holder.timeTv.setText(mDateFormat.format(new Date(time)));
        return convertView;
    }

    /**
     * One holder per inflated row, filled by ButterKnife and kept in the row's tag.
     */
    static class ViewHolder{


        @InjectView(R.id.image1)        ImageView   portraitImageView ;
        @InjectView(R.id.text1)         TextView    nameTv ;
        @InjectView(R.id.rating_bar)    RatingBar   ratingBar;
        @InjectView(R.id.text3)         TextView    contentTv ;
        @InjectView(R.id.text4)         TextView    timeTv;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
