/*
 * Binds the seven view fields of EnrollMatchActivity and wires the enroll button's click to
 * enrollCompetition. inject looks up each id through the Finder, which throws when a required view
 * is absent. It casts the view to the field's type and stores it on the target. reset sets the
 * same seven fields back to null.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.zallalor.android.laizhan.R;

public class EnrollMatchActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.EnrollMatchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.image1, "field 'mImageView'");
    target.mImageView = (DynamicHeightImageView) finder.castView(view, R.id.image1, "field 'mImageView'");
    view = (View) finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = (LinearLayout) finder.castView(view, R.id.container, "field 'mContainer'");
    view = (View) finder.findRequiredView(source, R.id.spinner1, "field 'mCitySpinner'");
    target.mCitySpinner = (Spinner) finder.castView(view, R.id.spinner1, "field 'mCitySpinner'");
    view = (View) finder.findRequiredView(source, R.id.spinner2, "field 'mStoreSpinner'");
    target.mStoreSpinner = (Spinner) finder.castView(view, R.id.spinner2, "field 'mStoreSpinner'");
    view = (View) finder.findRequiredView(source, R.id.edit_text1, "field 'mNameInput'");
    target.mNameInput = (EditText) finder.castView(view, R.id.edit_text1, "field 'mNameInput'");
    // The button1 view backs both the mButton field and the click binding, so its description
    // names both for the error raised when it is missing.
    view = (View) finder.findRequiredView(source, R.id.button1, "field 'mButton' and method 'enrollCompetition'");
    target.mButton = (Button) finder.castView(view, R.id.button1, "field 'mButton'");
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a double tap on
    // the button normally reaches enrollCompetition once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.enrollCompetition();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.team_name, "field 'mTeamName'");
    target.mTeamName = (TextView) finder.castView(view, R.id.team_name, "field 'mTeamName'");
  }

  /**
   * Only the field references are cleared here; the click listener stays attached to the view.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mContainer = null;
    target.mCitySpinner = null;
    target.mStoreSpinner = null;
    target.mNameInput = null;
    target.mButton = null;
    target.mTeamName = null;
  }
}
