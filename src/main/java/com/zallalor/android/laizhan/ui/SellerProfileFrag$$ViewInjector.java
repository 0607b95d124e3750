/*
 * Binds the ten view fields of a SellerProfileFrag to views found in a given source, and clears
 * them again. ButterKnife.inject and ButterKnife.reset, which the fragment calls from
 * onViewCreated and onDestroyView, reach these two methods. inject looks up each id with
 * findRequiredView and then casts the view to the field's declared type. reset drops the same
 * references so the fragment holds no views once its view hierarchy is gone.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class SellerProfileFrag$$ViewInjector<T extends com.zallalor.android.laizhan.ui.SellerProfileFrag> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string given with each id labels the field in the error raised when the view is missing,
    // and castView uses it the same way when the view's type does not match the field.
    view = finder.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
    target.mPhotoContainer = finder.castView(view, R.id.photo_container, "field 'mPhotoContainer'");
    view = finder.findRequiredView(source, R.id.text_signature, "field 'mSignatureTv'");
    target.mSignatureTv = finder.castView(view, R.id.text_signature, "field 'mSignatureTv'");
    view = finder.findRequiredView(source, R.id.text_games, "field 'mGamesTv'");
    target.mGamesTv = finder.castView(view, R.id.text_games, "field 'mGamesTv'");
    view = finder.findRequiredView(source, R.id.text_stores, "field 'mStoresTv'");
    target.mStoresTv = finder.castView(view, R.id.text_stores, "field 'mStoresTv'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
    target.mRatingBar = finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
    view = finder.findRequiredView(source, R.id.text_occupation, "field 'mOccupationTv'");
    target.mOccupationTv = finder.castView(view, R.id.text_occupation, "field 'mOccupationTv'");
    view = finder.findRequiredView(source, R.id.text_city, "field 'mCityTv'");
    target.mCityTv = finder.castView(view, R.id.text_city, "field 'mCityTv'");
    view = finder.findRequiredView(source, R.id.text_constellation, "field 'mConstellationTv'");
    target.mConstellationTv = finder.castView(view, R.id.text_constellation, "field 'mConstellationTv'");
    view = finder.findRequiredView(source, R.id.text_hobbies, "field 'mHobbiesTv'");
    target.mHobbiesTv = finder.castView(view, R.id.text_hobbies, "field 'mHobbiesTv'");
    view = finder.findRequiredView(source, R.id.text_height, "field 'mHeightTv'");
    target.mHeightTv = finder.castView(view, R.id.text_height, "field 'mHeightTv'");
  }

  /**
   * Nulls every field that inject set; no listeners were attached, so nothing else needs undoing.
   */
  @Override public void reset(T target) {
    target.mPhotoContainer = null;
    target.mSignatureTv = null;
    target.mGamesTv = null;
    target.mStoresTv = null;
    target.mRatingBar = null;
    target.mOccupationTv = null;
    target.mCityTv = null;
    target.mConstellationTv = null;
    target.mHobbiesTv = null;
    target.mHeightTv = null;
  }
}
