/*
 * Binds ApplyRoleActivity's views by id: the image view, two text inputs, the agreement checkbox,
 * four row containers and four spinners, each required to exist. The image view and the agreement
 * text also get debouncing click listeners that call chooseImage and gotoAgreement on the
 * activity. reset clears every bound field.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

public class ApplyRoleActivity$$ViewInjector<T extends ApplyRoleActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click binding, so the listener lands on the same
    // view stored in mImageView.
    view = finder.findRequiredView(source, R.id.image1, "field 'mImageView' and method 'chooseImage'");
    target.mImageView = finder.castView(view, R.id.image1, "field 'mImageView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.chooseImage();
        }
      });
    // The inputs and checkbox are cast by castView to their field types, EditText and CheckBox.
    view = finder.findRequiredView(source, R.id.input_alipay, "field 'mAlipayInput'");
    target.mAlipayInput = finder.castView(view, R.id.input_alipay, "field 'mAlipayInput'");
    view = finder.findRequiredView(source, R.id.input_alipayname, "field 'mAlipayNameInput'");
    target.mAlipayNameInput = finder.castView(view, R.id.input_alipayname, "field 'mAlipayNameInput'");
    view = finder.findRequiredView(source, R.id.checkbox_agree, "field 'mAgreeInput'");
    target.mAgreeInput = finder.castView(view, R.id.checkbox_agree, "field 'mAgreeInput'");
    view = finder.findRequiredView(source, R.id.row1, "field 'mRow1'");
    // Rows are stored as plain View, matching their field type, so no cast is needed.
    target.mRow1 = view;
    view = finder.findRequiredView(source, R.id.row2, "field 'mRow2'");
    target.mRow2 = view;
    view = finder.findRequiredView(source, R.id.row3, "field 'mRow3'");
    target.mRow3 = view;
    view = finder.findRequiredView(source, R.id.row4, "field 'mRow4'");
    target.mRow4 = view;
    view = finder.findRequiredView(source, R.id.spinner1, "field 'mSpinner1'");
    target.mSpinner1 = finder.castView(view, R.id.spinner1, "field 'mSpinner1'");
    view = finder.findRequiredView(source, R.id.spinner2, "field 'mSpinner2'");
    target.mSpinner2 = finder.castView(view, R.id.spinner2, "field 'mSpinner2'");
    view = finder.findRequiredView(source, R.id.spinner3, "field 'mSpinner3'");
    target.mSpinner3 = finder.castView(view, R.id.spinner3, "field 'mSpinner3'");
    view = finder.findRequiredView(source, R.id.spinner4, "field 'mSpinner4'");
    target.mSpinner4 = finder.castView(view, R.id.spinner4, "field 'mSpinner4'");
    // The agreement text is not kept in a field; only its listener refers to the target.
    view = finder.findRequiredView(source, R.id.text_aggrement, "method 'gotoAgreement'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.gotoAgreement();
        }
      });
  }

  /**
   * Clears all twelve bound fields; the two click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mAlipayInput = null;
    target.mAlipayNameInput = null;
    target.mAgreeInput = null;
    target.mRow1 = null;
    target.mRow2 = null;
    target.mRow3 = null;
    target.mRow4 = null;
    target.mSpinner1 = null;
    target.mSpinner2 = null;
    target.mSpinner3 = null;
    target.mSpinner4 = null;
  }
}
