/*
 * Binds the order-submission screen's views and click handlers onto an OrderSubmitActivity
 * instance. inject looks up each view by resource id in the source and casts it into the matching
 * target field. It also attaches debouncing click listeners that call the target's showDatePicker,
 * focusUnitInput and submit methods. reset later nulls the ten view fields. inject can only run
 * once the layout holding these ids is in place, because every lookup is required.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class OrderSubmitActivity$$ViewInjector<T extends OrderSubmitActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the description string names the field or method that needs the
    // view so ButterKnife can report which one is absent.
    view = finder.findRequiredView(source, R.id.image1, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image1, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.text1, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.spinner1, "field 'mGameSpinner'");
    target.mGameSpinner = finder.castView(view, R.id.spinner1, "field 'mGameSpinner'");
    view = finder.findRequiredView(source, R.id.spinner2, "field 'mStoreSpinner'");
    target.mStoreSpinner = finder.castView(view, R.id.spinner2, "field 'mStoreSpinner'");
    // text_time is both the mTimeTv field and the click source for the date picker, so one lookup
    // feeds both the cast and the listener.
    view = finder.findRequiredView(source, R.id.text_time, "field 'mTimeTv' and method 'showDatePicker'");
    target.mTimeTv = finder.castView(view, R.id.text_time, "field 'mTimeTv'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // opens the picker once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showDatePicker();
        }
      });
    view = finder.findRequiredView(source, R.id.input_unit, "field 'mUnitInput'");
    target.mUnitInput = finder.castView(view, R.id.input_unit, "field 'mUnitInput'");
    view = finder.findRequiredView(source, R.id.text_unit, "field 'mUnitTextView'");
    target.mUnitTextView = finder.castView(view, R.id.text_unit, "field 'mUnitTextView'");
    view = finder.findRequiredView(source, R.id.group_unit, "field 'mUnitRadioGroup'");
    target.mUnitRadioGroup = finder.castView(view, R.id.group_unit, "field 'mUnitRadioGroup'");
    view = finder.findRequiredView(source, R.id.text_price, "field 'mPriceTv'");
    target.mPriceTv = finder.castView(view, R.id.text_price, "field 'mPriceTv'");
    view = finder.findRequiredView(source, R.id.text_total_price, "field 'mTotalPriceTv'");
    target.mTotalPriceTv = finder.castView(view, R.id.text_total_price, "field 'mTotalPriceTv'");
    // shishi and button1 are only click sources and no field keeps them, which is why reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.shishi, "method 'focusUnitInput'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.focusUnitInput();
        }
      });
    view = finder.findRequiredView(source, R.id.button1, "method 'submit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit();
        }
      });
  }

  /**
   * Nulls only the fields inject assigned; the click listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mNameTv = null;
    target.mGameSpinner = null;
    target.mStoreSpinner = null;
    target.mTimeTv = null;
    target.mUnitInput = null;
    target.mUnitTextView = null;
    target.mUnitRadioGroup = null;
    target.mPriceTv = null;
    target.mTotalPriceTv = null;
  }
}
