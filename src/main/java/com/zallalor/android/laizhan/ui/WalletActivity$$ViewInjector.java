/*
 * Binds the wallet screen's views into WalletActivity's fields and connects three rows to its
 * click handlers; reset clears those fields again. For each id, inject finds the view in source
 * through the finder, and findRequiredView fails when the layout lacks that id. castView then
 * converts the view to the field's type. Clicks go through ButterKnife's
 * DebouncingOnClickListener, whose doClick calls target.gotoBonusList, gotoAlipay or gotoWithdraw.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class WalletActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.WalletActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description goes with each lookup and cast, so a missing view or a wrong type can
    // name the field, and the method where there is one.
    view = finder.findRequiredView(source, R.id.text_blance, "field 'mBalanceTv'");
    target.mBalanceTv = finder.castView(view, R.id.text_blance, "field 'mBalanceTv'");
    view = finder.findRequiredView(source, R.id.sub_balances, "field 'mSubBalanceContainer'");
    // The sub-balance container is stored as a plain View, so it needs no cast.
    target.mSubBalanceContainer = view;
    view = finder.findRequiredView(source, R.id.PartyMoney, "field 'mPartyTv'");
    target.mPartyTv = finder.castView(view, R.id.PartyMoney, "field 'mPartyTv'");
    view = finder.findRequiredView(source, R.id.InputMoney, "field 'mInputTv'");
    target.mInputTv = finder.castView(view, R.id.InputMoney, "field 'mInputTv'");
    view = finder.findRequiredView(source, R.id.item_lucky, "field 'mLuckMenu' and method 'gotoBonusList'");
    target.mLuckMenu = view;
    // The same row view is both stored in the field and given the click listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoBonusList();
      }
    });
    view = finder.findRequiredView(source, R.id.item_alipay, "field 'mAlipayMenu' and method 'gotoAlipay'");
    target.mAlipayMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoAlipay();
      }
    });
    view = finder.findRequiredView(source, R.id.text_alipay, "field 'mAlipayTv'");
    target.mAlipayTv = finder.castView(view, R.id.text_alipay, "field 'mAlipayTv'");
    view = finder.findRequiredView(source, R.id.item_withdraw, "field 'mWithdrawMenu' and method 'gotoWithdraw'");
    target.mWithdrawMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoWithdraw();
      }
    });
    view = finder.findRequiredView(source, R.id.item_withdraw_divider, "field 'mWithdrawDivider'");
    target.mWithdrawDivider = view;
  }

  /**
   * Nulls the same nine fields that inject assigns. Only the references are cleared; the click
   * listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.mBalanceTv = null;
    target.mSubBalanceContainer = null;
    target.mPartyTv = null;
    target.mInputTv = null;
    target.mLuckMenu = null;
    target.mAlipayMenu = null;
    target.mAlipayTv = null;
    target.mWithdrawMenu = null;
    target.mWithdrawDivider = null;
  }
}
