/*
 * Binds the six views of a UserAdapter.ViewHolder from a user list row, five image or text views
 * plus a RatingBar, and clears them on reset. Each view is found by id in the source, checked as
 * required, cast to its field's type and assigned.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class UserAdapter$ViewHolder$$ViewInjector<T extends UserAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * A missing id, such as rating_bar absent from the row layout, makes findRequiredView fail with
   * a message naming that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image1, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.text1, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'descTv'");
    target.descTv = finder.castView(view, R.id.text2, "field 'descTv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'gameTv'");
    target.gameTv = finder.castView(view, R.id.text3, "field 'gameTv'");
    view = finder.findRequiredView(source, R.id.text4, "field 'commentTv'");
    target.commentTv = finder.castView(view, R.id.text4, "field 'commentTv'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.rating_bar, "field 'ratingBar'");
  }

  /**
   * Nulls every bound field so the holder no longer refers to the row's views.
   */
  @Override public void reset(T target) {
    target.imageView = null;
    target.nameTv = null;
    target.descTv = null;
    target.gameTv = null;
    target.commentTv = null;
    target.ratingBar = null;
  }
}
