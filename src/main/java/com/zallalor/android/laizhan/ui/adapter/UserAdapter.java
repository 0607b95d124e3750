/*
 * Fills each row of a list of User objects that ArrayAdapter holds. getView inflates a new row or
 * reuses one and reads its ViewHolder from the row's tag. It then writes the portrait, name,
 * distance, preferred games, comment count and rating into the holder's views.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.zallalor.android.laizhan.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserAdapter extends ArrayAdapter<User> {
	LayoutInflater mInflater;
    public UserAdapter(Context context, List<User> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and gets a new holder; a recycled row keeps the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = getItem(position);
        ImageLoader.getInstance().displayImage(user.getPortrait().getUrl(),
                holder.imageView, Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
        holder.nameTv.setText(user.getUserName());
        // getDistance() is divided by 100 and printed with two decimals, so 250 becomes "2.50km".
        holder.descTv.setText(String.format("%.2fkm", (user.getDistance() / 100f)));
        // The preferred games are joined with single spaces, so ["A", "B"] shows as "A B".
        holder.gameTv.setText(TextUtils.join(" ", 
        		user.getPreferredGames()));
        // The comment count is appended to a fixed label prefix.
        holder.commentTv.setText("评论：" + user.getCommentNum());
        holder.ratingBar.setRating(user.getRating());
        return convertView;
    }
    
	static class ViewHolder {
		@InjectView(R.id.image1) ImageView imageView;
		@InjectView(R.id.text1) TextView nameTv;
		@InjectView(R.id.text2) TextView descTv;
		@InjectView(R.id.text3) TextView gameTv;
		@InjectView(R.id.text4) TextView commentTv;
		@InjectView(R.id.rating_bar) RatingBar ratingBar;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
