/*
 * Binds the registration screen's photo view, name input and gender group into the activity's
 * fields, and makes clicks on the photo view call chooseImage through a debounced listener. Every
 * lookup is required, so inject must run after the layout holding these ids is set.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class RegisterActivity2$$ViewInjector<T extends RegisterActivity2> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'mImageView' and method 'chooseImage'");
    target.mImageView = finder.castView(view, R.id.image1, "field 'mImageView'");
    // The listener goes on the photo view itself, because view is reassigned only after this call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.chooseImage();
        }
      });
    view = finder.findRequiredView(source, R.id.input_name, "field 'mNameInput'");
    target.mNameInput = finder.castView(view, R.id.input_name, "field 'mNameInput'");
    view = finder.findRequiredView(source, R.id.group_gender, "field 'mGenderGroup'");
    target.mGenderGroup = finder.castView(view, R.id.group_gender, "field 'mGenderGroup'");
  }

  /**
   * Clears exactly the three fields that inject assigned.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mNameInput = null;
    target.mGenderGroup = null;
  }
}
