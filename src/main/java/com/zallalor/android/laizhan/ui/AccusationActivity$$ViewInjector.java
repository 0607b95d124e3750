/*
 * Binds the accusation screen's views by id: the radio group and text field go into the activity's
 * fields, and the submit button gets a debouncing click listener that calls submit on the
 * activity. reset clears the two fields but leaves the listener on the button.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class AccusationActivity$$ViewInjector<T extends AccusationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radio_group, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radio_group, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.edit_text1, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text1, "field 'mEditText'");
    // The button is required but not stored in a field; only its listener refers to the target.
    view = finder.findRequiredView(source, R.id.button1, "method 'submit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.submit();
        }
      });
  }

  @Override public void reset(T target) {
    target.mRadioGroup = null;
    target.mEditText = null;
  }
}
