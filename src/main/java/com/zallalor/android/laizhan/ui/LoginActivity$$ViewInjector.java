/*
 * Binds LoginActivity's two input fields and three click handlers to views found in the given
 * source by numeric id. reset clears the field references again. Each lookup goes through
 * findRequiredView, so a missing view makes the whole injection fail. Clicks pass through
 * ButterKnife's debouncing listener, which drops a click that comes too soon after another.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131296384, "field 'mUserInput'");
    target.mUserInput = finder.castView(view, 2131296384, "field 'mUserInput'");
    view = finder.findRequiredView(source, 2131296385, "field 'mPasswordInput'");
    target.mPasswordInput = finder.castView(view, 2131296385, "field 'mPasswordInput'");
    view = finder.findRequiredView(source, 2131296388, "method 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, 2131296386, "method 'gotoRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0) {
        target.gotoRegister();
      }
    });
    view = finder.findRequiredView(source, 2131296387, "method 'retrievePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0) {
        target.retrievePassword();
      }
    });
  }

  /**
   * Only the two fields are set back to null; the click listeners set in inject stay on their
   * views.
   */
  @Override public void reset(T target) {
    target.mUserInput = null;
    target.mPasswordInput = null;
  }
}
