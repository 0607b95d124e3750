/*
 * Builds a role application from the current user and sends it to the server. The title and the
 * number of price spinners shown depend on ModelUtils.isFemale for the user's sex, and the price
 * choices are read from the local database by type. An action sheet lets the user pick an image
 * and crop it; the cropped file's path is kept in mChosenImage. The done menu item runs applyRole,
 * which validates the alipay fields, the agreement and the prices, copies them onto a clone of the
 * current user, and sends the clone through ApplyTask. On success the result is RESULT_OK and the
 * screen closes. A non-null mApplyTask blocks repeat submissions.
 */
package com.zallalor.android.laizhan.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SPriceModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.FileUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ApplyRoleActivity extends BaseActivity implements
    ActionSheet.ActionSheetListener {
  private static final String TAG = "ApplyRoleActivity";

  @InjectView(R.id.input_alipay)
  EditText mAlipayInput;
  @InjectView(R.id.input_alipayname)
  EditText mAlipayNameInput;
  @InjectView(R.id.checkbox_agree)
  CheckBox mAgreeInput;

  @InjectView(R.id.row1)
  View mRow1;
  @InjectView(R.id.row2)
  View mRow2;
  @InjectView(R.id.row3)
  View mRow3;
  @InjectView(R.id.row4)
  View mRow4;

  @InjectView(R.id.spinner1)
  Spinner mSpinner1;
  @InjectView(R.id.spinner2)
  Spinner mSpinner2;
  @InjectView(R.id.spinner3)
  Spinner mSpinner3;
  @InjectView(R.id.spinner4)
  Spinner mSpinner4;

  @InjectView(R.id.image1)
  ImageView mImageView;

  ChosenImage mChosenImage;
  ProgressDialogFrag mProgressDialog;

  /**
   * Maps each database row of the given type to an SPriceModel through its id, type and price
   * columns. An empty query gives an empty list and an empty spinner, which applyRole reports as
   * no price selected.
   */
  List<SPriceModel> queryPricesByType(String type) {
    List<ContentValues> list = DBTools.queryOneKindByType(type);
    List<SPriceModel> ret = new ArrayList<SPriceModel>();
    for (ContentValues item : list) {
      SPriceModel priceModel = new SPriceModel();
      priceModel.id = item.getAsString("id");
      priceModel.type = item.getAsString("type");
      priceModel.price = item.getAsString("price");
      ret.add(priceModel);
    }
    Log.d(TAG, "queryPricesByType " + ret);
    return ret;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apply_role);
    ButterKnife.inject(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    SAccountModel user = AccountInfo.getInstance().getCurrentUser();
    // A current user is required here, since user.sex is read with no null check.
    final boolean isGodness = ModelUtils.isFemale(user.sex);
    // Female users get price type "5" in the first spinner only, and rows two to four are hidden.
    // Other users get types "1" to "4" across the four spinners.
    if (isGodness) {
      setTitle(R.string.activity_apply_godness);
      ArrayAdapter<SPriceModel> adapter1 = new ArrayAdapter<SPriceModel>(
          this,
          R.layout.simple_spinner_item, queryPricesByType("5"));
      adapter1.setDropDownViewResource(android.R.layout.simple_list_item_1);
      mSpinner1.setAdapter(adapter1);
      mRow2.setVisibility(View.GONE);
      mRow3.setVisibility(View.GONE);
      mRow4.setVisibility(View.GONE);
    } else {
      setTitle(R.string.activity_apply_master);
      ArrayAdapter<SPriceModel> adapter1 = new ArrayAdapter<SPriceModel>(
          this,
          R.layout.simple_spinner_item, queryPricesByType("1"));
      adapter1.setDropDownViewResource(android.R.layout.simple_list_item_1);
      mSpinner1.setAdapter(adapter1);
      ArrayAdapter<SPriceModel> adapter2 = new ArrayAdapter<SPriceModel>(
          this,
          R.layout.simple_spinner_item, queryPricesByType("2"));
      adapter2.setDropDownViewResource(android.R.layout.simple_list_item_1);
      mSpinner2.setAdapter(adapter2);
      ArrayAdapter<SPriceModel> adapter3 = new ArrayAdapter<SPriceModel>(
          this,
          R.layout.simple_spinner_item, queryPricesByType("3"));
      adapter3.setDropDownViewResource(android.R.layout.simple_list_item_1);
      mSpinner3.setAdapter(adapter3);
      ArrayAdapter<SPriceModel> adapter4 = new ArrayAdapter<SPriceModel>(
          this,
          R.layout.simple_spinner_item, queryPricesByType("4"));
      adapter4.setDropDownViewResource(android.R.layout.simple_list_item_1);
      mSpinner4.setAdapter(adapter4);
    }
  }

  @OnClick(R.id.text_aggrement)
  void gotoAgreement() {
    // Opens the agreement page, under the server base address, in the in-app web view.
    WebViewActivity.startWebViewActivity(this, "用户许可协议",
        PublicDefine.KSERVERIP + "app/agreement.htm");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy");
  }

  private static final int REQUEST_SOCIETY = 98;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the extras are read for this request code; nothing on screen changes.
    if (requestCode == REQUEST_SOCIETY) {
      if (resultCode == RESULT_OK) {
        data.getStringExtra("society");
        data.getStringExtra("society_name");
      }
    }
    // A successful crop shows the output image and records its file path; the URI is the output
    // file chosen in startCropImage.
    if (requestCode == Crop.REQUEST_CROP) {
      if (resultCode == RESULT_OK) {
        Uri uri = Crop.getOutput(data);
        mImageView.setImageURI(uri);
        mChosenImage = new ChosenImage();
        mChosenImage.setFilePathOriginal(uri.getPath());
      }
    }
    // Every request code, handled here or not, is still passed on to the superclass.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @OnClick(R.id.image1)
  void chooseImage() {
    ActionSheet
        .createBuilder(this, getSupportFragmentManager())
        .setTag("add-photo")
        .setCancelButtonTitle(R.string.btn_cancel)
        .setOtherButtonTitles(getString(R.string.take_photo),
            getString(R.string.pick_photo)).setCancelableOnTouchOutside(true)
        .setListener(this).show();
  }

  @Override
  public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

  }

  @Override
  public void onOtherButtonClick(ActionSheet actionSheet, int index) {
    // The tag set in chooseImage identifies the sheet; only "add-photo" leads to an image request.
    String tag = (String) actionSheet.getTag();
    if (tag.equals("add-photo")) {
      // first button takes a photo, the second picks one from the gallery
      chooseImage(index == 0 ? 294 : 291);
    }
  }

  @Override
  public void onImageChosen(final ChosenImage image) {
    // Switches to the UI thread because startCropImage reads the image view's size and starts the
    // crop activity.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Uri uri = Uri.fromFile(new File(image.getFilePathOriginal()));
        int width = ModelUtils.parseInteger(image.getMediaWidth());
        int height = ModelUtils.parseInteger(image.getMediaHeight());
        startCropImage(uri, width, height);
      }
    });
  }

  void startCropImage(Uri uri, int imageWidth, int imageHeight) {
    // an unknown size (0) falls back to 800
    int mw = (imageWidth == 0 ? 800 : Math.min(imageWidth, 800));
    int mh = (imageHeight == 0 ? 800 : Math.min(imageHeight, 800));
    // The crop aspect follows the image view's on-screen size, scaled down to fit within mw by mw
    // while keeping its ratio. For example, a 1000x500 view and a 2000x3000 image give mw=mh=800;
    // the width is over 800, so dh=500*800/1000=400 and dw=800, and the height already fits,
    // giving an aspect of 800:400.
    int dw = mImageView.getWidth();
    int dh = mImageView.getHeight();
    if (dw > mw) {
      dh = (int) (((float) dh) * mw / dw);
      dw = mw;
    }
    // The second pass works on the result of the width pass. For example, a 300x1200 view with
    // limits of 800: the width fits, the height is over 800, so dw=300*800/1200=200 and dh=800.
    if (dh > mh) {
      dw = (int) (((float) dw) * mh / dh);
      dh = mh;
    }
    // The output file is named by the current time in milliseconds, so each crop writes a new file
    // in the app directory.
    String file = FileUtils.getDirectory(".laizhan_app") + File.separator
        + Calendar.getInstance().getTimeInMillis() + ".jpg";
    Crop.of(uri, Uri.fromFile(new File(file))).withAspect(dw, dh)
        .start(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.done, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The done item starts the application, and the superclass still receives every item.
    if (item.getItemId() == R.id.menu_done) {
      applyRole();
    }
    return super.onOptionsItemSelected(item);
  }

  void applyRole() {
    // A running task makes this a no-op, so tapping done twice sends one application.
    if (mApplyTask != null) {
      return;
    }
    String alipay = mAlipayInput.getText().toString();
    String alipayname = mAlipayNameInput.getText().toString();
    // Validation order: both alipay fields non-empty, the alipay value an email or a phone number
    // per PublicDefine, the agreement checked, then the prices. The first failure shows a toast
    // and returns before anything is sent.
    if (TextUtils.isEmpty(alipay) || TextUtils.isEmpty(alipayname)) {
      Toast.makeText(this, R.string.pls_input_alipay,
          Toast.LENGTH_SHORT).show();
      return;
    }
    if (!PublicDefine.isEmail(alipay) && !PublicDefine.isCellphone(alipay)) {
      Toast.makeText(this, R.string.pls_input_valid_alipay,
          Toast.LENGTH_SHORT).show();
      return;
    }
    boolean agree = mAgreeInput.isChecked();
    if (!agree) {
      Toast.makeText(this, R.string.pls_agree_user_protocol,
          Toast.LENGTH_SHORT).show();
      return;
    }

    SAccountModel user = AccountInfo.getInstance().getCurrentUser();
    // The fields below are set on a clone of the current user, not on the user object itself.
    SAccountModel application = user.clone();
    SPriceModel hourPrice = (SPriceModel) mSpinner1.getSelectedItem();
    // getSelectedItem returns null when the spinner's list is empty, for example when the database
    // has no prices of that type.
    if (hourPrice == null) {
      Toast.makeText(this, R.string.pls_select_price, Toast.LENGTH_SHORT)
          .show();
      return;
    }
    application.hourPrice = hourPrice.price;

    // only males also set day, week and month prices
    if (!ModelUtils.isFemale(user.sex)) {
      SPriceModel dayPrice = (SPriceModel) mSpinner2.getSelectedItem();
      if (dayPrice == null) {
        Toast.makeText(this, R.string.pls_select_price,
            Toast.LENGTH_SHORT).show();
        return;
      }
      application.dayPrice = dayPrice.price;
      SPriceModel weekPrice = (SPriceModel) mSpinner3.getSelectedItem();
      if (weekPrice == null) {
        Toast.makeText(this, R.string.pls_select_price,
            Toast.LENGTH_SHORT).show();
        return;
      }
      application.weekPrice = weekPrice.price;
      SPriceModel monthPrice = (SPriceModel) mSpinner4.getSelectedItem();
      if (monthPrice == null) {
        Toast.makeText(this, R.string.pls_select_price,
            Toast.LENGTH_SHORT).show();
        return;
      }
      application.monthPrice = monthPrice.price;
    }

    application.alipay = alipay;
    application.alipayName = alipayname;
    // The society fields are always cleared to null in the application.
    application.society = null;
    application.societyName = null;
    mApplyTask = new ApplyTask();
    // The clone is the single execute parameter and is read back as params[0].
    mApplyTask.execute(application);
  }

  /**
   * Non-null from applyRole until onPostExecute or onCancelled clears it.
   */
  ApplyTask mApplyTask;

  private class ApplyTask extends
      AsyncTask<SAccountModel, Void, SResponseModel> {

    @Override
    protected void onPreExecute() {
      mProgressDialog = ProgressDialogFrag.newInstance();
      mProgressDialog.show(getSupportFragmentManager(), "progress");
    }

    @Override
    protected SResponseModel doInBackground(SAccountModel... params) {
      SAccountModel model = params[0];
      return AccountManager.getInstance().applyFor(params[0]);
    }

    @Override
    protected void onPostExecute(SResponseModel result) {
      // Cleared before the result is checked, so a failed application can be sent again.
      mApplyTask = null;
      mProgressDialog.dismissAllowingStateLoss();
      // Only KOPERATIONSUCCESS reports RESULT_OK to the caller and closes the screen; any other
      // code shows the server message and leaves the form filled in.
      if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
        setResult(RESULT_OK);
        finish();
      } else {
        Toast.makeText(ApplyRoleActivity.this, result.message,
            Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onCancelled() {
      // Cancelling also clears the task and dismisses the dialog, so the user can submit again.
      mApplyTask = null;
      mProgressDialog.dismissAllowingStateLoss();
    }
  }
}
