/*
 * Binds the profile-edit layout's views into an activity's fields and unbinds them again. inject
 * looks up each view by id in the given source through the finder, casts it to the field's type
 * and stores it on the target. The portrait image view also gets a debounced click listener that
 * calls the target's chooseImage. reset nulls every field that inject sets, so after reset the
 * target holds no references to the old view tree.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallalor.android.laizhan.R;

/**
 * Bound to ProfileEditActivity or a subclass of it, and writes the target's fields directly, so
 * those fields cannot be private in the activity.
 */
public class ProfileEditActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.ProfileEditActivity> implements ButterKnife.Injector<T> {
  /**
   * Every view is fetched with findRequiredView, so an id missing from the layout makes injection
   * fail at once instead of leaving a null field; the quoted text only names the field and method
   * for that failure's message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This one lookup feeds both the mImageView field and the click listener below, which is why
    // its description names both.
    view = finder.findRequiredView(source, R.id.image1, "field 'mImageView' and method 'chooseImage'");
    target.mImageView = finder.castView(view, R.id.image1, "field 'mImageView'");
    // DebouncingOnClickListener swallows clicks that arrive right after another, so a quick double
    // tap calls chooseImage once and opens one action sheet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseImage();
      }
    });
    // The grid and the name, signature, real name and card number inputs follow the same two-step
    // pattern: a required lookup, then a cast to the declared field type.
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridView, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.input_name, "field 'mInputName'");
    target.mInputName = finder.castView(view, R.id.input_name, "field 'mInputName'");
    view = finder.findRequiredView(source, R.id.input_signature, "field 'mInputSignature'");
    target.mInputSignature = finder.castView(view, R.id.input_signature, "field 'mInputSignature'");
    view = finder.findRequiredView(source, R.id.input_real_name, "field 'mInputRealName'");
    target.mInputRealName = finder.castView(view, R.id.input_real_name, "field 'mInputRealName'");
    view = finder.findRequiredView(source, R.id.input_cardno, "field 'mInputCardNo'");
    target.mInputCardNo = finder.castView(view, R.id.input_cardno, "field 'mInputCardNo'");
    // The day, week and month prices each bind three views, an input, a "_view" entry and a
    // "_textview" label; the activity shows or hides the three together.
    view = finder.findRequiredView(source, R.id.input_hourprice, "field 'mInputHourPrice'");
    target.mInputHourPrice = finder.castView(view, R.id.input_hourprice, "field 'mInputHourPrice'");
    view = finder.findRequiredView(source, R.id.input_dayprice, "field 'mInputDayPrice'");
    target.mInputDayPrice = finder.castView(view, R.id.input_dayprice, "field 'mInputDayPrice'");
    // Assigned without castView because the target field is declared as a plain View, so no cast
    // check is needed.
    view = finder.findRequiredView(source, R.id.input_dayprice_view, "field 'mInputDayPriceView'");
    target.mInputDayPriceView = view;
    view = finder.findRequiredView(source, R.id.input_dayprice_textview, "field 'mInputDayPriceTextView'");
    target.mInputDayPriceTextView = finder.castView(view, R.id.input_dayprice_textview, "field 'mInputDayPriceTextView'");
    view = finder.findRequiredView(source, R.id.input_weekprice, "field 'mInputWeekPrice'");
    target.mInputWeekPrice = finder.castView(view, R.id.input_weekprice, "field 'mInputWeekPrice'");
    view = finder.findRequiredView(source, R.id.input_weekprice_view, "field 'mInputWeekPriceView'");
    target.mInputWeekPriceView = view;
    view = finder.findRequiredView(source, R.id.input_weekprice_textview, "field 'mInputWeekPriceTextView'");
    target.mInputWeekPriceTextView = finder.castView(view, R.id.input_weekprice_textview, "field 'mInputWeekPriceTextView'");
    view = finder.findRequiredView(source, R.id.input_monthprice, "field 'mInputMonthPrice'");
    target.mInputMonthPrice = finder.castView(view, R.id.input_monthprice, "field 'mInputMonthPrice'");
    view = finder.findRequiredView(source, R.id.input_monthprice_view, "field 'mInputMonthPriceView'");
    target.mInputMonthPriceView = view;
    view = finder.findRequiredView(source, R.id.input_monthprice_textview, "field 'mInputMonthPriceTextView'");
    target.mInputMonthPriceTextView = finder.castView(view, R.id.input_monthprice_textview, "field 'mInputMonthPriceTextView'");
    // The remaining inputs are all EditText fields; the activity fills them, and for birthday,
    // city, games and stores replaces their keyboard input with its own click handling.
    view = finder.findRequiredView(source, R.id.input_sex, "field 'mInputSex'");
    target.mInputSex = finder.castView(view, R.id.input_sex, "field 'mInputSex'");
    view = finder.findRequiredView(source, R.id.input_occupation, "field 'mInputOccupation'");
    target.mInputOccupation = finder.castView(view, R.id.input_occupation, "field 'mInputOccupation'");
    view = finder.findRequiredView(source, R.id.input_city, "field 'mInputCity'");
    target.mInputCity = finder.castView(view, R.id.input_city, "field 'mInputCity'");
    view = finder.findRequiredView(source, R.id.input_birthday, "field 'mInputBirthday'");
    target.mInputBirthday = finder.castView(view, R.id.input_birthday, "field 'mInputBirthday'");
    view = finder.findRequiredView(source, R.id.input_age, "field 'mInputAge'");
    target.mInputAge = finder.castView(view, R.id.input_age, "field 'mInputAge'");
    view = finder.findRequiredView(source, R.id.input_constellation, "field 'mInputConstellation'");
    target.mInputConstellation = finder.castView(view, R.id.input_constellation, "field 'mInputConstellation'");
    view = finder.findRequiredView(source, R.id.input_hobbies, "field 'mInputHobbies'");
    target.mInputHobbies = finder.castView(view, R.id.input_hobbies, "field 'mInputHobbies'");
    view = finder.findRequiredView(source, R.id.input_height, "field 'mInputHeight'");
    target.mInputHeight = finder.castView(view, R.id.input_height, "field 'mInputHeight'");
    view = finder.findRequiredView(source, R.id.input_games, "field 'mInputGames'");
    target.mInputGames = finder.castView(view, R.id.input_games, "field 'mInputGames'");
    view = finder.findRequiredView(source, R.id.input_stores, "field 'mInputStores'");
    target.mInputStores = finder.castView(view, R.id.input_stores, "field 'mInputStores'");
  }

  /**
   * Clears every field in the same order as inject assigns them, so the target keeps no references
   * to a detached view hierarchy; each field must be cleared here whenever one is added to inject.
   */
  @Override public void reset(T target) {
    target.mImageView = null;
    target.mGridView = null;
    target.mInputName = null;
    target.mInputSignature = null;
    target.mInputRealName = null;
    target.mInputCardNo = null;
    target.mInputHourPrice = null;
    target.mInputDayPrice = null;
    target.mInputDayPriceView = null;
    target.mInputDayPriceTextView = null;
    target.mInputWeekPrice = null;
    target.mInputWeekPriceView = null;
    target.mInputWeekPriceTextView = null;
    target.mInputMonthPrice = null;
    target.mInputMonthPriceView = null;
    target.mInputMonthPriceTextView = null;
    target.mInputSex = null;
    target.mInputOccupation = null;
    target.mInputCity = null;
    target.mInputBirthday = null;
    target.mInputAge = null;
    target.mInputConstellation = null;
    target.mInputHobbies = null;
    target.mInputHeight = null;
    target.mInputGames = null;
    target.mInputStores = null;
  }
}
