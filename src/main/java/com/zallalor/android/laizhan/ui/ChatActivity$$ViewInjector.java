/*
 * Binds ChatActivity's views: inject looks up each required view by id, casts it into the matching
 * field, and attaches debounced click listeners that call sendMessage and onGiftClick; reset
 * clears those fields again.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class ChatActivity$$ViewInjector<T extends ChatActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text1, "field 'mEditText'");
    target.mEditText = (EditText) finder.castView(view, R.id.edit_text1, "field 'mEditText'");
    // One lookup serves both the field and the click binding, so the listener goes on the same
    // view that is stored in mSendButton.
    view = finder.findRequiredView(source, R.id.button1, "field 'mSendButton' and method 'sendMessage'");
    target.mSendButton = (Button) finder.castView(view, R.id.button1, "field 'mSendButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendMessage();
        }
      });
    view = finder.findRequiredView(source, R.id.imageButton1, "field 'mImageButton' and method 'onGiftClick'");
    target.mImageButton = (ImageButton) finder.castView(view, R.id.imageButton1, "field 'mImageButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onGiftClick();
        }
      });
  }

  /**
   * Drops the view references held by target; the click listeners set in inject are not removed
   * and stay on the views.
   */
  @Override public void reset(T target) {
    target.mEditText = null;
    target.mSendButton = null;
    target.mImageButton = null;
  }
}
