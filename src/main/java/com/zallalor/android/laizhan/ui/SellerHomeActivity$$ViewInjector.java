/*
 * Binds SellerHomeActivity's views and click handlers. inject finds each required view by id, then
 * either casts and stores it in the matching field or attaches a debouncing click listener that
 * calls the activity's handler. reset clears the three stored view fields.
 */
package com.zallalor.android.laizhan.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;
import com.viewpagerindicator.TabPageIndicator;

public class SellerHomeActivity$$ViewInjector<T extends SellerHomeActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing; the description string names the field in
        // that error.
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
        view = finder.findRequiredView(source, R.id.bottom_container, "field 'mBottomContainer'");
        target.mBottomContainer = view;
        view = finder.findRequiredView(source, R.id.button1, "method 'onChatClick'");
        // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession
        // before calling the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(android.view.View p0) {
                target.onChatClick();
            }
        });
        view = finder.findRequiredView(source, R.id.button2, "method 'onOrderClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(android.view.View p0) {
                target.onOrderClick();
            }
        });
        view = finder.findRequiredView(source, R.id.button3, "method 'onAccusationClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(android.view.View p0) {
                target.onAccusationClick();
            }
        });
    }

    @Override
    public void reset(T target) {
        // Only the field references are cleared; the click listeners stay on the buttons.
        target.mViewPager = null;
        target.mIndicator = null;
        target.mBottomContainer = null;
    }
}
