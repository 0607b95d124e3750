/*
 * Binds RecommendFrag's lottery bar. inject finds the lottery_bar view, stores it in mLotteryBar
 * and sends its clicks to gotoShake, then sends btn_close clicks to closeLotteryBar. reset clears
 * only mLotteryBar, because no field keeps the close button.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class RecommendFrag$$ViewInjector<T extends com.zallalor.android.laizhan.ui.RecommendFrag> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lottery_bar, "field 'mLotteryBar' and method 'gotoShake'");
    target.mLotteryBar = view;
    // DebouncingOnClickListener drops a click that follows another one too closely.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.gotoShake();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_close, "method 'closeLotteryBar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.closeLotteryBar();
        }
      });
  }

  @Override public void reset(T target) {
    target.mLotteryBar = null;
  }
}
