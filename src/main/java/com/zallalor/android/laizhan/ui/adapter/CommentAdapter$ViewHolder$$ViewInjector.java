/*
 * Binds a review row's portrait, name, rating bar, content and time views into
 * CommentAdapter.ViewHolder, and nulls them again on reset. findRequiredView fails when image1,
 * text1, rating_bar, text3 or text4 is missing from the row. castView converts each view to the
 * holder's declared type.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class CommentAdapter$ViewHolder$$ViewInjector<T extends com.zallalor.android.laizhan.ui.adapter.CommentAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'portraitImageView'");
    target.portraitImageView = (ImageView) finder.castView(view, R.id.image1, "field 'portraitImageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
    target.nameTv = (TextView) finder.castView(view, R.id.text1, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
    target.ratingBar = (RatingBar) finder.castView(view, R.id.rating_bar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.text3, "field 'contentTv'");
    target.contentTv = (TextView) finder.castView(view, R.id.text3, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.text4, "field 'timeTv'");
    target.timeTv = (TextView) finder.castView(view, R.id.text4, "field 'timeTv'");
  }

  /**
   * Clears each of the five fields that inject assigns.
   */
  @Override public void reset(T target) {
    target.portraitImageView = null;
    target.nameTv = null;
    target.ratingBar = null;
    target.contentTv = null;
    target.timeTv = null;
  }
}
