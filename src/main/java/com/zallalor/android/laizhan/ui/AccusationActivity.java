/*
 * Collects a reason and free text about the account passed in the intent and sends them to the
 * server. Reasons come from an AccusationLoader and become radio buttons whose tags carry each
 * reason's value. submit checks for a logged-in user, a checked reason and non-empty text, then
 * starts a SubmitTask. The task shows a progress dialog, calls AccountManager.saveInform off the
 * UI thread, and on success shows a toast and closes the screen. mSubmitTask stays non-null while
 * a submission runs, which blocks a second one.
 */
package com.zallalor.android.laizhan.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SInformTypeModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.ui.loader.AccusationLoader;

import java.util.List;

public class AccusationActivity extends BaseActivity implements
    LoaderManager.LoaderCallbacks<List<SInformTypeModel>> {

  /**
   * Intent extra key for the SAccountModel whose serverid is sent as the second id; the caller
   * must supply it for submit to work.
   */
  public static final String PARAM_USER = "AccusationActivity:user";

  SAccountModel mUser;

  @InjectView(R.id.radio_group)
  RadioGroup mRadioGroup;
  @InjectView(R.id.edit_text1)
  EditText mEditText;

  ProgressDialogFrag mProgressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_accusation);
    ButterKnife.inject(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mUser = (SAccountModel) getIntent().getSerializableExtra(PARAM_USER);
    // onCreateLoader ignores the loader id 0 and the null args, and always returns a new
    // AccusationLoader.
    getSupportLoaderManager().initLoader(0, null, this);
  }

  @Override
  public Loader<List<SInformTypeModel>> onCreateLoader(int id, Bundle args) {
    return new AccusationLoader(this);
  }

  @Override
  public void onLoadFinished(Loader<List<SInformTypeModel>> loader,
      List<SInformTypeModel> data) {
    // Buttons are built only when the radio group is bound.
    if (mRadioGroup != null) {
      LayoutInflater inflater = LayoutInflater.from(this);
      // Each reason gets its own id, starting at 999, so getCheckedRadioButtonId can name it;
      // three reasons get 999, 1000 and 1001. The tag keeps the reason value that is later sent as
      // the code.
      int i = 999;
      for (SInformTypeModel item : data) {
        RadioButton btn = (RadioButton) inflater
            .inflate(R.layout.item_radio, mRadioGroup, false);
        btn.setId(i++);
        btn.setTag(item.value);
        btn.setText(item.name);
        mRadioGroup.addView(btn);
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<List<SInformTypeModel>> loader) {

  }

  @OnClick(R.id.button1)
  void submit() {
    // With nothing checked the id is -1, no view matches, and cur is null, which the checks below
    // report.
    RadioButton cur = (RadioButton) mRadioGroup
        .findViewById(mRadioGroup.getCheckedRadioButtonId());
    String content = mEditText.getText().toString();
    SAccountModel user = AccountInfo.getInstance().getCurrentUser();
    if (user == null) {
      NoUserDialogFrag f = NoUserDialogFrag.newInstance();
      f.show(getSupportFragmentManager(), "no-user");
    } else if (cur == null) {
      Toast.makeText(this, "请选择原因", Toast.LENGTH_SHORT).show();
    } else if (TextUtils.isEmpty(content)) {
      Toast.makeText(this, "请输入举报证据", Toast.LENGTH_SHORT).show();
    } else {
      // Taps while a submission is running are ignored.
      if (mSubmitTask == null) {
        mSubmitTask = new SubmitTask(user.serverid, mUser.serverid,
            (String) cur.getTag(), content);
        mSubmitTask.execute();
      }
    }
  }

  SubmitTask mSubmitTask;

  private class SubmitTask extends AsyncTask<String, Void, SResponseModel> {

    /**
     * id1 is the current user's serverid, id2 the intent account's serverid, code the reason value
     * and content the text; execute() passes no params, so doInBackground uses these fields.
     */
    String id1;
    String id2;
    String code;
    String content;

    public SubmitTask(String id1, String id2, String code, String content) {
      this.id1 = id1;
      this.id2 = id2;
      this.code = code;
      this.content = content;
    }

    @Override
    protected void onPreExecute() {
      mProgressDialog = ProgressDialogFrag.newInstance();
      mProgressDialog
          .show(getSupportFragmentManager(), "progress");
    }

    @Override
    protected SResponseModel doInBackground(String... params) {
      return AccountManager.getInstance()
          .saveInform(id1, id2, code, content);
    }

    @Override
    protected void onPostExecute(SResponseModel result) {
      // Cleared first so a failed submission can be retried. Only KOPERATIONSUCCESS closes the
      // screen; any other code shows the server message and keeps the input.
      mSubmitTask = null;
      mProgressDialog.dismissAllowingStateLoss();
      if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
        Toast.makeText(AccusationActivity.this,
            R.string.submit_accusation_success, Toast.LENGTH_SHORT)
            .show();
        finish();
      } else {
        Toast.makeText(AccusationActivity.this, result.message,
            Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onCancelled() {
      mSubmitTask = null;
      mProgressDialog.dismissAllowingStateLoss();
    }
  }

}
