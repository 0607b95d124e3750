/*
 * Binds GratuityAdapter.ViewHolder's image, name, time and price fields to row views by id, and
 * clears them on reset.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

// Generated code from Butter Knife. Do not modify!
public class GratuityAdapter$ViewHolder$$ViewInjector<T extends com.zallalor.android.laizhan.ui.adapter.GratuityAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * If an id is missing, findRequiredView fails with the field's name in the message. castView
   * fits each view to the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image1, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.text1, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.text2, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.text3, "field 'priceTv'");
  }

  /**
   * Drops the four view references held by the holder.
   */
  @Override public void reset(T target) {
    target.imageView = null;
    target.nameTv = null;
    target.timeTv = null;
    target.priceTv = null;
  }
}
