/*
 * Binds BillsActivity's view pager and tab indicator to their layout views by id. inject looks up
 * each required view in the source and casts it into the target field. reset clears both fields so
 * they no longer hold the views.
 */
package com.zallalor.android.laizhan.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;
import com.viewpagerindicator.TabPageIndicator;

public class BillsActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.BillsActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    }

    @Override
    public void reset(T target) {
        target.mViewPager = null;
        target.mIndicator = null;
    }

}
