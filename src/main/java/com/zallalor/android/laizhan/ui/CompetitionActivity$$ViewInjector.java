/*
 * Binds the four view fields of CompetitionActivity by resource id and routes clicks on the enroll
 * button to enrollCompetition. The view found for the button is reused for both the field cast and
 * the listener. reset sets those four fields back to null.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class CompetitionActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.CompetitionActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image1, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.image2, "field 'mBgImageView'");
    target.mBgImageView = finder.castView(view, R.id.image2, "field 'mBgImageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mContentTv'");
    target.mContentTv = finder.castView(view, R.id.text1, "field 'mContentTv'");
    // The description names both the field and the method, because one lookup serves both
    // bindings; it fails if the layout has no such view.
    view = finder.findRequiredView(source, R.id.button1, "field 'mButton' and method 'enrollCompetition'");
    target.mButton = finder.castView(view, R.id.button1, "field 'mButton'");
    // Clicks go through ButterKnife's debouncing listener, so a quick double tap calls
    // enrollCompetition once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.enrollCompetition();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listener stays on the button view.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mBgImageView = null;
    target.mContentTv = null;
    target.mButton = null;
  }
}
