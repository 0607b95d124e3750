/*
 * Builds one ImageView page per item of a mixed list for a ViewPager and returns that view itself
 * as the page key, so isViewFromObject only has to compare the view with the key. An SMatchInfo
 * item shows its background and opens the competition screen on a tap. Any other item is treated
 * as an SAccountModel: it shows its first photo and opens the seller's home screen.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.ui.CompetitionActivity;
import com.zallalor.android.laizhan.ui.SellerHomeActivity;

import java.util.List;

/**
 * The special recommendations, one picture a page: a match's background or a companion's photo;
 * a tap opens the match or the companion.
 */
public class RecommendPagerAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * The list is kept by reference. After changing it a caller must call notifyDataSetChanged,
     * and because getItemPosition answers POSITION_NONE, every page is then rebuilt.
     */
    private final List<Object> mItems;

    public RecommendPagerAdapter(Context context, List<Object> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_image, container, false);
        final Object item = mItems.get(position);
        // Anything that is not an SMatchInfo is cast to SAccountModel, so an item of a third type
        // throws ClassCastException here.
        String url = item instanceof SMatchInfo ? ((SMatchInfo) item).background : ((SAccountModel) item).photo1;
        ImageLoader.getInstance().displayImage(url, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof SMatchInfo) {
                    CompetitionActivity.startCompetitionActivity(mContext, (SMatchInfo) item);
                } else {
                    SellerHomeActivity.startSellerActivity(mContext, (SAccountModel) item);
                }
            }
        });
        // The page must be added to the container before it is returned, and destroyItem later
        // removes that same object.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
