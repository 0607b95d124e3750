/*
 * Binds the comment dialog's EditText and RatingBar into an OperationDialogFrag by id, requiring
 * both to exist in the inflated view; reset sets both fields back to null.
 */
package com.zallalor.android.laizhan.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class OperationDialogFrag$$ViewInjector<T extends OperationDialogFrag> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming mEditText if edit_text1 is not in the view.
    view = finder.findRequiredView(source, R.id.edit_text1, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text1, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
    target.mRatingBar = finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
  }

  @Override public void reset(T target) {
    target.mEditText = null;
    target.mRatingBar = null;
  }
}
