/*
 * Binds DynamicActivity's layout views to its fields and wires its click handlers, then clears
 * those fields again on reset. inject looks up each id in source through the finder, casts the
 * view to the field's type and, for clickable views, attaches a DebouncingOnClickListener that
 * calls the matching method on the target. reset nulls the ten view fields that inject assigned
 * and leaves the listeners on the views.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class DynamicActivity$$ViewInjector<T extends DynamicActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so a
    // layout lacking any of these ids stops injection at that point.
    view = finder.findRequiredView(source, R.id.edit_text1, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text1, "field 'mEditText'");
    // One lookup serves both the field and the click handler, so the listener below lands on the
    // same view object that mSendButton holds.
    view = finder.findRequiredView(source, R.id.button1, "field 'mSendButton' and method 'sendReply'");
    target.mSendButton = finder.castView(view, R.id.button1, "field 'mSendButton'");
    // The debouncing listener passes doClick only one of several clicks arriving in quick
    // succession, so a double tap does not call sendReply twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sendReply();
        }
      });
    view = finder.findRequiredView(source, R.id.image1, "field 'mPortraitImageView'");
    target.mPortraitImageView = finder.castView(view, R.id.image1, "field 'mPortraitImageView'");
    view = finder.findRequiredView(source, R.id.image2, "field 'mImageView' and method 'gotoImagePreview'");
    target.mImageView = finder.castView(view, R.id.image2, "field 'mImageView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.gotoImagePreview();
        }
      });
    view = finder.findRequiredView(source, R.id.text1, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.text1, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.text2, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'mContentTv'");
    target.mContentTv = finder.castView(view, R.id.text3, "field 'mContentTv'");
    view = finder.findRequiredView(source, R.id.favorite_divider, "field 'mFavoriteDivider'");
    // No cast is needed because mFavoriteDivider is declared as a plain View.
    target.mFavoriteDivider = view;
    view = finder.findRequiredView(source, R.id.favorite_container, "field 'mFavoriteContainer'");
    target.mFavoriteContainer = finder.castView(view, R.id.favorite_container, "field 'mFavoriteContainer'");
    view = finder.findRequiredView(source, R.id.btn_favorite, "field 'mFavoriteBtn' and method 'toggleFavorite'");
    target.mFavoriteBtn = finder.castView(view, R.id.btn_favorite, "field 'mFavoriteBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.toggleFavorite();
        }
      });
    // btn_gift is bound only for its click handler and has no field, which is why reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_gift, "method 'giveGift'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.giveGift();
        }
      });
  }

  /**
   * Only the fields are nulled; views and their listeners are not touched, so a click after reset
   * can still reach the target.
   */
  @Override public void reset(T target) {
    target.mEditText = null;
    target.mSendButton = null;
    target.mPortraitImageView = null;
    target.mImageView = null;
    target.mNameTv = null;
    target.mTimeTv = null;
    target.mContentTv = null;
    target.mFavoriteDivider = null;
    target.mFavoriteContainer = null;
    target.mFavoriteBtn = null;
  }
}
