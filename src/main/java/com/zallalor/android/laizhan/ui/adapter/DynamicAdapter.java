/*
 * Fills a list with one user's posts. Every row shows the same user's portrait and name, followed
 * by the post's age, text, counts and picture. getView reuses a recycled row through the
 * ViewHolder stored as its tag, binds the item at that position and wires the gift and favorite
 * buttons to the optional ActionListener. The picture's height is first set from the post's stored
 * dimensions, then corrected to the real ratio of the loaded bitmap.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.zallalor.android.laizhan.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class DynamicAdapter extends ArrayAdapter<DynamicModel> {
    Context mContext;
    LayoutInflater mInflater;

    /**
     * Receives gift and favorite clicks. It may be null, or set after rows are built, because the
     * click handlers read it only at click time.
     */
    ActionListener mActionListener;

    /**
     * Author shown on every row. getView reads its photo1 and username without a null check, so it
     * must not be null.
     */
    SAccountModel mUser;

    public DynamicAdapter(Context context, SAccountModel user, List<DynamicModel> objects) {
        super(context, 0, objects);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mUser = user;
    }

    public ActionListener getActionListener() {
        return mActionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and gets its holder once. After that, the recycled row's tag
        // returns the same holder, so setTag must stay in the inflate branch.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_dynamic, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DynamicModel item = getItem(position);
        ImageLoader.getInstance().displayImage(mUser.photo1,
                holder.portraitImageView, Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
        holder.nameTv.setText(mUser.username);
        long time = ModelUtils.parseLong(item.time);
        // The parsed time goes to Utils.formatTimeIntervalSinceNow, which renders it relative to
        // the current moment.
        holder.timeTv.setText(Utils.formatTimeIntervalSinceNow(getContext(), time));
        holder.contentTv.setText(item.content);
        // Posts with null or empty content hide the text view, so the row collapses instead of
        // keeping a blank gap.
        holder.contentTv.setVisibility(TextUtils.isEmpty(item.content)?View.GONE : View.VISIBLE);
        holder.replyTv.setText(String.valueOf(ModelUtils.parseInteger(item.commentNum)));
        holder.giftTv.setText(String.valueOf(ModelUtils.parseInteger(item.awardNum)));
        holder.favoriteTv.setText(String.valueOf(ModelUtils.parseInteger(item.praise)));
        holder.favoriteTv.setSelected(true);

        // Sets a provisional height from the stored photo1w and photo1h, so the row reserves space
        // before the image arrives. Without it, a recycled row would keep the previous post's
        // ratio until the load completes.
        holder.imageView.setHeightRatio(ModelUtils.getImageRatio(item.photo1w, item.photo1h));
        ImageLoader.getInstance().displayImage(item.photo1,
                holder.imageView, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Adjust to the actual ratio of the loaded bitmap
                if (loadedImage != null) {
                    DynamicHeightImageView imageView = (DynamicHeightImageView) view;
                    // The ratio is height over width. A bitmap 300 wide and 600 high gives 2.0, so
                    // the view is drawn twice as tall as it is wide. The double cast keeps 450/300
                    // at 1.5 instead of 1.
                    double heightRatio = (double) loadedImage.getHeight() / loadedImage.getWidth();
                    imageView.setHeightRatio(heightRatio);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Listeners are set on every bind, not only on inflate. item is captured here, and a
        // recycled row must report the post it currently shows.
        holder.giftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionListener != null) {
                    mActionListener.onGiftClick(view, item);
                }
            }
        });

        holder.favoriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionListener != null) {
                    mActionListener.onFavoriteClick(view, item);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views. ButterKnife.inject fills the fields through the injector for this
     * class.
     */
    static class ViewHolder {
        @InjectView(R.id.image1)
        ImageView portraitImageView;
        @InjectView(R.id.image2)
        DynamicHeightImageView imageView;
        @InjectView(R.id.text1)
        TextView nameTv;
        @InjectView(R.id.text2)
        TextView timeTv;
        @InjectView(R.id.text3)
        TextView contentTv;

        @InjectView(R.id.text_b1)
        TextView replyTv;
        @InjectView(R.id.text_b2)
        TextView giftTv;
        @InjectView(R.id.text_b3)
        TextView favoriteTv;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Callbacks for the row buttons. Each receives the clicked view and the post of that row.
     */
    public static interface ActionListener {
        public void onGiftClick(View view, DynamicModel dynamic);

        public void onFavoriteClick(View view, DynamicModel dynamic);
    }
}
