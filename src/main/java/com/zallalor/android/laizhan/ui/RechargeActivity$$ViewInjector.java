/*
 * Binds RechargeActivity's six price buttons and balance text by id, casting each view and storing
 * it in its field. It also attaches a click handler to button1 that calls charge(). reset nulls
 * the seven fields.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class RechargeActivity$$ViewInjector<T extends RechargeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.price_30, "field 'mPrice30'");
    target.mPrice30 = finder.castView(view, R.id.price_30, "field 'mPrice30'");
    view = finder.findRequiredView(source, R.id.price_50, "field 'mPrice50'");
    target.mPrice50 = finder.castView(view, R.id.price_50, "field 'mPrice50'");
    view = finder.findRequiredView(source, R.id.price_100, "field 'mPrice100'");
    target.mPrice100 = finder.castView(view, R.id.price_100, "field 'mPrice100'");
    view = finder.findRequiredView(source, R.id.price_200, "field 'mPrice200'");
    target.mPrice200 = finder.castView(view, R.id.price_200, "field 'mPrice200'");
    view = finder.findRequiredView(source, R.id.price_500, "field 'mPrice500'");
    target.mPrice500 = finder.castView(view, R.id.price_500, "field 'mPrice500'");
    view = finder.findRequiredView(source, R.id.price_1000, "field 'mPrice1000'");
    target.mPrice1000 = finder.castView(view, R.id.price_1000, "field 'mPrice1000'");
    view = finder.findRequiredView(source, R.id.text_blance, "field 'mBalanceTv'");
    target.mBalanceTv = finder.castView(view, R.id.text_blance, "field 'mBalanceTv'");
    // button1 is not kept in a field; only its listener is set. DebouncingOnClickListener
    // suppresses repeated clicks that arrive in quick succession.
    view = finder.findRequiredView(source, R.id.button1, "method 'charge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.charge();
        }
      });
  }

  /**
   * button1 is absent here because no field holds it; its listener remains on the view.
   */
  @Override public void reset(T target) {
    target.mPrice30 = null;
    target.mPrice50 = null;
    target.mPrice100 = null;
    target.mPrice200 = null;
    target.mPrice500 = null;
    target.mPrice1000 = null;
    target.mBalanceTv = null;
  }
}
