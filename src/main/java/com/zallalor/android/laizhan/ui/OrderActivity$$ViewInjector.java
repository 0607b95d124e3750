/*
 * Binds OrderActivity's views for ButterKnife. inject looks up each view by id in source, casts it
 * to the field's type and assigns it, then routes clicks on button1 to submit; reset clears the
 * same fields. The target's fields must not be private for these direct assignments, and inject
 * must run after the layout is set.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class OrderActivity$$ViewInjector<T extends OrderActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is missing from the
    // layout, so every id listed here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.image1, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image1, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.text1, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mStateTv'");
    target.mStateTv = finder.castView(view, R.id.text2, "field 'mStateTv'");
    view = finder.findRequiredView(source, R.id.text_game, "field 'mGameTv'");
    target.mGameTv = finder.castView(view, R.id.text_game, "field 'mGameTv'");
    view = finder.findRequiredView(source, R.id.text_store, "field 'mStoreTv'");
    target.mStoreTv = finder.castView(view, R.id.text_store, "field 'mStoreTv'");
    view = finder.findRequiredView(source, R.id.text_time, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.text_time, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.text_unit, "field 'mUnitTv'");
    target.mUnitTv = finder.castView(view, R.id.text_unit, "field 'mUnitTv'");
    view = finder.findRequiredView(source, R.id.text_price, "field 'mPriceTv'");
    target.mPriceTv = finder.castView(view, R.id.text_price, "field 'mPriceTv'");
    view = finder.findRequiredView(source, R.id.text_total_price, "field 'mTotalPriceTv'");
    target.mTotalPriceTv = finder.castView(view, R.id.text_total_price, "field 'mTotalPriceTv'");
    view = finder.findRequiredView(source, R.id.button1, "field 'mButton' and method 'submit'");
    target.mButton = finder.castView(view, R.id.button1, "field 'mButton'");
    // The debouncing listener ignores a second click that arrives before the main thread
    // re-enables clicks, so a fast double tap opens only one operation dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
  }

  /**
   * Nulls every field that inject set so the views can be released; a field added to inject must
   * also be cleared here.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mNameTv = null;
    target.mStateTv = null;
    target.mGameTv = null;
    target.mStoreTv = null;
    target.mTimeTv = null;
    target.mUnitTv = null;
    target.mPriceTv = null;
    target.mTotalPriceTv = null;
    target.mButton = null;
  }
}
