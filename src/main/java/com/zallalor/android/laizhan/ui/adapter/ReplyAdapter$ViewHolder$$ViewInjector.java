/*
 * Binds the five views of a ReplyAdapter.ViewHolder from a reply list row and clears them again.
 * inject looks up each view by id in the source, casts it to the type of the holder field and
 * stores it there. reset sets every one of those fields back to null.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class ReplyAdapter$ViewHolder$$ViewInjector<T extends ReplyAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is absent, so the row
   * layout must contain image1 and text1 to text4.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image1, "field 'portraitImageView'");
    target.portraitImageView = finder.castView(view, R.id.image1, "field 'portraitImageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.text1, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'replyToTv'");
    target.replyToTv = finder.castView(view, R.id.text2, "field 'replyToTv'");
    view = finder.findRequiredView(source, R.id.text3, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.text3, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.text4, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.text4, "field 'timeTv'");
  }

  @Override public void reset(T target) {
    target.portraitImageView = null;
    target.nameTv = null;
    target.replyToTv = null;
    target.contentTv = null;
    target.timeTv = null;
  }
}
