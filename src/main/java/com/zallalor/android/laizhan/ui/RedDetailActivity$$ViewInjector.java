/*
 * Binds RedDetailActivity's four views. inject looks up each id, casts the view to the field's
 * type and assigns it, and reset nulls all four fields so the activity stops holding the views.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class RedDetailActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.RedDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView and castView each carry a description of the field, which goes into the error
   * when the view is absent or of the wrong type.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_title2, "field 'mTitleImageView'");
    target.mTitleImageView = (ImageView) finder.castView(view, R.id.image_title2, "field 'mTitleImageView'");
    view = finder.findRequiredView(source, R.id.image_prize2, "field 'mImageView'");
    target.mImageView = (ImageView) finder.castView(view, R.id.image_prize2, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.text_title2, "field 'mTitleTv'");
    target.mTitleTv = (TextView) finder.castView(view, R.id.text_title2, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.text_desc2, "field 'mDescTv'");
    target.mDescTv = (TextView) finder.castView(view, R.id.text_desc2, "field 'mDescTv'");
  }

  @Override public void reset(T target) {
    target.mTitleImageView = null;
    target.mImageView = null;
    target.mTitleTv = null;
    target.mDescTv = null;
  }
}
