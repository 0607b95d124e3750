/*
 * Binds the two views PostActivity uses from its layout. inject looks up each id through the
 * Finder, which fails if the view is absent, then casts it and stores it in the target field.
 * reset sets both fields back to null.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class PostActivity$$ViewInjector<T extends PostActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text1, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text1, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.gridview, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridview, "field 'mGridView'");
  }

  @Override public void reset(T target) {
    target.mEditText = null;
    target.mGridView = null;
  }
}
