/*
 * Binds the ShakeActivity view fields to views found in a source and wires the get button to the
 * activity's pickRedDetail. inject finds each id with findRequiredView; most results are cast to
 * the field type, while the three panel fields declared as plain View take the found view
 * directly. The button view is looked up but kept in no field; it only receives a click listener.
 * reset nulls the eleven fields and leaves that listener in place on the button.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class ShakeActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.ShakeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shakeImgUp, "field 'mImgUp'");
    target.mImgUp = finder.castView(view, R.id.shakeImgUp, "field 'mImgUp'");
    view = finder.findRequiredView(source, R.id.shakeImgDown, "field 'mImgDown'");
    target.mImgDown = finder.castView(view, R.id.shakeImgDown, "field 'mImgDown'");
    view = finder.findRequiredView(source, R.id.view_prize, "field 'mPrizeView'");
    // No cast is needed because the field is declared as View.
    target.mPrizeView = view;
    view = finder.findRequiredView(source, R.id.view_unprize, "field 'mUnprizeView'");
    target.mUnprizeView = view;
    view = finder.findRequiredView(source, R.id.view_prize_picked, "field 'mPrizePickedView'");
    target.mPrizePickedView = view;
    view = finder.findRequiredView(source, R.id.image_prize, "field 'mAwardImageView'");
    target.mAwardImageView = finder.castView(view, R.id.image_prize, "field 'mAwardImageView'");
    view = finder.findRequiredView(source, R.id.text_title, "field 'mAwardTitleTv'");
    target.mAwardTitleTv = finder.castView(view, R.id.text_title, "field 'mAwardTitleTv'");
    view = finder.findRequiredView(source, R.id.text_desc, "field 'mAwardDescTv'");
    target.mAwardDescTv = finder.castView(view, R.id.text_desc, "field 'mAwardDescTv'");
    view = finder.findRequiredView(source, R.id.image_prize2, "field 'mAwardImageView2'");
    target.mAwardImageView2 = finder.castView(view, R.id.image_prize2, "field 'mAwardImageView2'");
    view = finder.findRequiredView(source, R.id.text_title2, "field 'mAwardTitleTv2'");
    target.mAwardTitleTv2 = finder.castView(view, R.id.text_title2, "field 'mAwardTitleTv2'");
    view = finder.findRequiredView(source, R.id.text_desc2, "field 'mAwardDescTv2'");
    target.mAwardDescTv2 = finder.castView(view, R.id.text_desc2, "field 'mAwardDescTv2'");
    // The description names the method rather than a field since the view is only needed to attach
    // the listener.
    view = finder.findRequiredView(source, R.id.btn_get, "method 'pickRedDetail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.pickRedDetail();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener set in inject stays on the button view.
   */
  @Override public void reset(T target) {
    target.mImgUp = null;
    target.mImgDown = null;
    target.mPrizeView = null;
    target.mUnprizeView = null;
    target.mPrizePickedView = null;
    target.mAwardImageView = null;
    target.mAwardTitleTv = null;
    target.mAwardDescTv = null;
    target.mAwardImageView2 = null;
    target.mAwardTitleTv2 = null;
    target.mAwardDescTv2 = null;
  }
}
