/*
 * Binds OrderAdapter.ViewHolder's two title fields, time field and state field to row views by id,
 * and nulls them on reset.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

// Generated code from Butter Knife. Do not modify!
public class OrderAdapter$ViewHolder$$ViewInjector<T extends com.zallalor.android.laizhan.ui.adapter.OrderAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the field name when an id is missing. castView returns each view
   * as the field's TextView type.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'title1Tv'");
    target.title1Tv = finder.castView(view, R.id.text1, "field 'title1Tv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'title2Tv'");
    target.title2Tv = finder.castView(view, R.id.text2, "field 'title2Tv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.text3, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.text4, "field 'stateTv'");
    target.stateTv = finder.castView(view, R.id.text4, "field 'stateTv'");
  }

  @Override public void reset(T target) {
    target.title1Tv = null;
    target.title2Tv = null;
    target.timeTv = null;
    target.stateTv = null;
  }
}
