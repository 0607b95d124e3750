/*
 * Binds GiftActivity's view pager and tab indicator fields by id. Each lookup throws if the view
 * is absent, and reset clears both references.
 */
package com.zallalor.android.laizhan.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;
import com.viewpagerindicator.TabPageIndicator;

public class GiftActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.GiftActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = (View) finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (TabPageIndicator) finder.castView(view, R.id.indicator, "field 'mIndicator'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mIndicator = null;
  }
}
