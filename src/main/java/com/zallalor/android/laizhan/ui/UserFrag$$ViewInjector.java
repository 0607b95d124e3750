/*
 * Binds the views of a UserFrag's layout to its fields and wires its click handlers, then undoes
 * the binding. inject finds each required id inside source through the finder, casts it where the
 * field is narrower than View, and attaches debouncing listeners that call editProfile or
 * gotoLogin. reset sets the five view fields back to null.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class UserFrag$$ViewInjector<T extends UserFrag> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method that need this id, so a missing view fails
    // with a message saying what required it.
    view = finder.findRequiredView(source, R.id.layout_login, "field 'mLoginContainer' and method 'editProfile'");
    target.mLoginContainer = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_unlogin, "field 'mUnLoginContainer'");
    target.mUnLoginContainer = view;
    view = finder.findRequiredView(source, R.id.image1, "field 'mPortraitImageView'");
    target.mPortraitImageView = finder.castView(view, R.id.image1, "field 'mPortraitImageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.text1, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mSignatureTv'");
    target.mSignatureTv = finder.castView(view, R.id.text2, "field 'mSignatureTv'");
    // btn_login has no field and only gets a listener, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_login, "method 'gotoLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.gotoLogin();
        }
      });
  }

  @Override public void reset(T target) {
    target.mLoginContainer = null;
    target.mUnLoginContainer = null;
    target.mPortraitImageView = null;
    target.mNameTv = null;
    target.mSignatureTv = null;
  }
}
