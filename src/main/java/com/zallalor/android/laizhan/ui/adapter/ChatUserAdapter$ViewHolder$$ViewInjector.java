/*
 * Binds the five views of a chat-list row into ChatUserAdapter.ViewHolder and nulls them on reset.
 * findRequiredView fails if the row lacks image1, text1, text2, text3 or badge. castView then
 * converts each view to its field's type: ImageView, TextView or BadgeView.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;
import com.readystatesoftware.viewbadger.BadgeView;

public class ChatUserAdapter$ViewHolder$$ViewInjector<T extends com.zallalor.android.laizhan.ui.adapter.ChatUserAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image1, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
    target.nameTv = (TextView) finder.castView(view, R.id.text1, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'timeTv'");
    target.timeTv = (TextView) finder.castView(view, R.id.text2, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'messageTv'");
    target.messageTv = (TextView) finder.castView(view, R.id.text3, "field 'messageTv'");
    view = finder.findRequiredView(source, R.id.badge, "field 'badgeView'");
    target.badgeView = (BadgeView) finder.castView(view, R.id.badge, "field 'badgeView'");
  }

  /**
   * Clears the same five fields that inject assigns.
   */
  @Override public void reset(T target) {
    target.imageView = null;
    target.nameTv = null;
    target.timeTv = null;
    target.messageTv = null;
    target.badgeView = null;
  }
}
