/*
 * Binds the eight view fields of DynamicAdapter.ViewHolder to the views of a list row, and clears
 * them again. inject finds each id in the source, casts the view to the field's type and stores it
 * on the target; reset nulls the same fields.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

// Generated code from Butter Knife. Do not modify!
public class DynamicAdapter$ViewHolder$$ViewInjector<T extends com.zallalor.android.laizhan.ui.adapter.DynamicAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout that lacks any of these ids fails here
   * with an error naming the field. Without that, getView would hit a null field later. castView
   * fits each view to its declared type, and for imageView that type is DynamicHeightImageView.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'portraitImageView'");
    target.portraitImageView = finder.castView(view, R.id.image1, "field 'portraitImageView'");
    view = finder.findRequiredView(source, R.id.image2, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image2, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.text1, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.text2, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.text3, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.text_b1, "field 'replyTv'");
    target.replyTv = finder.castView(view, R.id.text_b1, "field 'replyTv'");
    view = finder.findRequiredView(source, R.id.text_b2, "field 'giftTv'");
    target.giftTv = finder.castView(view, R.id.text_b2, "field 'giftTv'");
    view = finder.findRequiredView(source, R.id.text_b3, "field 'favoriteTv'");
    target.favoriteTv = finder.castView(view, R.id.text_b3, "field 'favoriteTv'");
  }

  /**
   * Drops the view references so the holder no longer holds on to the row's views.
   */
  @Override public void reset(T target) {
    target.portraitImageView = null;
    target.imageView = null;
    target.nameTv = null;
    target.timeTv = null;
    target.contentTv = null;
    target.replyTv = null;
    target.giftTv = null;
    target.favoriteTv = null;
  }
}
