/*
 * Collects a nickname, a gender and an optional photo, then registers the account in the
 * background. Tapping the photo opens an action sheet, and the chosen option goes to
 * chooseImage(int). The picked image comes back through onImageChosen, which stores it and shows
 * its thumbnail. The done menu item runs register, which checks the input, fills the shared static
 * account and starts RegisterTask. That task uploads the photo first if there is one, then
 * registers. On success the account becomes the current one and MainActivity is started.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.registermanager.RegisterManager;
import com.zallalor.android.laizhan.manager.uploadmanager.UploadManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.kbeanie.imagechooser.api.ChosenImage;

public class RegisterActivity2 extends BaseActivity implements ActionSheet.ActionSheetListener {

    @SuppressWarnings("unused")
    private static final String TAG = "RegisterActivity2";

    public static String sDynamicPwd = null;
    /**
     * Shared across the process; register writes into it, the task replaces photo1 in place, and
     * on success the same object is handed to AccountInfo.
     */
    public static SAccountModel sRegisterAccount = new SAccountModel();

    @InjectView(R.id.image1)
    ImageView mImageView;

    @InjectView(R.id.input_name)
    EditText mNameInput;

    @InjectView(R.id.group_gender)
    RadioGroup mGenderGroup;

    /**
     * Null until an image is picked; register copies its original path and its size from here.
     */
    ChosenImage mChosenImage;

    ProgressDialogFrag mProgressDialog;
    /**
     * Non-null while a registration runs; register starts no second task while it is set, and
     * onPostExecute and onCancelled clear it.
     */
    RegisterTask mRegisterTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // Must follow setContentView, since injection looks the views up in the inflated layout.
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.image1)
    void chooseImage() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setTag("add-photo")
                .setCancelButtonTitle(R.string.btn_cancel)
                .setOtherButtonTitles(getString(R.string.take_photo), getString(R.string.pick_photo))
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Only the photo sheet, tagged in chooseImage(), maps option indexes to a source.
        if (actionSheet.getTag().equals("add-photo")) {
            // 294: take a photo with the camera, 291: pick from the gallery
            chooseImage(index == 0 ? 294 : 291);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Posting to the UI thread keeps the field write and the view update on that thread,
        // whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChosenImage = image;
                // Decodes the small thumbnail file for display; the original path is what register
                // sends.
                Bitmap bitmap = BitmapFactory.decodeFile(image.getFileThumbnail());
                mImageView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done)
            register();
        // Still defers to super, so home/up handling keeps working.
        return super.onOptionsItemSelected(item);
    }

    void register() {
        String nickname = mNameInput.getText().toString();
        int selectId = mGenderGroup.getCheckedRadioButtonId();

        // Checks stop at the first failure, in this order: empty name, name longer than 10
        // characters (e.g. 11 letters fails), no gender picked, then a task already running.
        if (TextUtils.isEmpty(nickname))
            Toast.makeText(this, R.string.pls_input_nickname, Toast.LENGTH_SHORT).show();
        else if (!TextUtils.isEmpty(nickname) && nickname.length() > 10)
            Toast.makeText(this, R.string.pls_input_valid_name, Toast.LENGTH_SHORT).show();
        else if (selectId != R.id.gender_male && selectId != R.id.gender_female)
            Toast.makeText(this, R.string.pls_select_gender, Toast.LENGTH_SHORT).show();
        else if (mRegisterTask == null) {
            sRegisterAccount.username = nickname;
            // The earlier check leaves only the two gender ids, so female gives "0" and male gives
            // "1".
            sRegisterAccount.sex = selectId == R.id.gender_female ? "0" : "1";
            // Photo fields are set only when an image was picked; otherwise whatever the static
            // account already holds is kept.
            if (mChosenImage != null) {
                sRegisterAccount.photo1 = mChosenImage.getFilePathOriginal();
                sRegisterAccount.width1 = mChosenImage.getMediaWidth();
                sRegisterAccount.height1 = mChosenImage.getMediaHeight();
            }
            mRegisterTask = new RegisterTask();
            mRegisterTask.execute(sRegisterAccount);
        }
    }

    private class RegisterTask extends AsyncTask<SAccountModel, Void, SResponseModel> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(SAccountModel... params) {
            SAccountModel registerAccount = params[0];
            SResponseModel respModel;

            if (!TextUtils.isEmpty(registerAccount.photo1)) {
                // Uploads with the account id as it currently stands in the model.
                respModel = UploadManager.getInstance().uploadPhoto(registerAccount.accountid, registerAccount.photo1);
                if (respModel.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                    // The first list entry replaces the local file path, so registration sends the
                    // uploaded value; if the upload fails, its response is returned and register
                    // is never called.
                    registerAccount.photo1 = (String) respModel.list.get(0);
                } else
                    return respModel;
            }
            return RegisterManager.getInstance().register(registerAccount);
        }

        @Override
        protected void onPostExecute(SResponseModel respModel) {
            // Cleared first so that register can start a new task after any outcome.
            mRegisterTask = null;
            // Allows state loss because the task may finish after the activity has saved its
            // state.
            mProgressDialog.dismissAllowingStateLoss();

            int errCode = respModel.errorcode;
            if (errCode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                setResult(RESULT_OK);
                // The same static object, now holding the uploaded photo value rather than the
                // local path.
                AccountInfo.getInstance().sAccountModel = sRegisterAccount;
                Intent i = new Intent(RegisterActivity2.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else if (errCode == ErrorCodeDefine.KREGISTERFAILED) {
                Toast.makeText(RegisterActivity2.this, R.string.error_register_fail, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(RegisterActivity2.this, respModel.message, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            // Mirrors onPostExecute's cleanup, so a cancelled run also unblocks register and hides
            // the dialog.
            mRegisterTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }
}
