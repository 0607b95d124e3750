/*
 * Binds RedDetailAdapter.ViewHolder's name, description and status text fields by id, failing with
 * the field name if an id is missing, and nulls them on reset.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

// Generated code from Butter Knife. Do not modify!
public class RedDetailAdapter$ViewHolder$$ViewInjector<T extends com.zallalor.android.laizhan.ui.adapter.RedDetailAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.text1, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'descTv'");
    target.descTv = finder.castView(view, R.id.text2, "field 'descTv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'statusTv'");
    target.statusTv = finder.castView(view, R.id.text3, "field 'statusTv'");
  }

  /**
   * Releases the three view references.
   */
  @Override public void reset(T target) {
    target.nameTv = null;
    target.descTv = null;
    target.statusTv = null;
  }
}
