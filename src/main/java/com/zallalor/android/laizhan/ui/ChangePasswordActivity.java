/*
 * Lets the user change the password. The done menu item checks the three fields and, if they pass,
 * starts a background task that sends the old and new password. A progress dialog covers the
 * request. On success the local session is logged out and a dialog offers to log in again or go to
 * the main screen; otherwise a toast reports the failure. mChangePwdTask is non-null while a
 * request runs, so repeated taps on done do nothing.
 */
package com.zallalor.android.laizhan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.logoutmanager.LogoutManager;
import com.zallalor.android.laizhan.manager.updatepersoninfomanager.UpdatePersonInfoManager;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.util.Utils;

public class ChangePasswordActivity extends BaseActivity {
    @InjectView(R.id.input_pwd_old) EditText mOldPwdInput;
    @InjectView(R.id.input_pwd_new) EditText mNewPwdInput;
    @InjectView(R.id.input_pwd_new2) EditText mNewPwd2Input;

    ProgressDialogFrag mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            changePassword();
        }
        // The superclass still gets every item, so the home button goes back; its result is
        // returned as is.
        return super.onOptionsItemSelected(item);
    }

    ChangePwdTask mChangePwdTask;
    void changePassword() {
        // A running task blocks a second submission; the field is cleared in onPostExecute and
        // onCancelled.
        if (mChangePwdTask == null) {
            String oldPwd = mOldPwdInput.getText().toString();
            String newPwd = mNewPwdInput.getText().toString();
            String newPwd2 = mNewPwd2Input.getText().toString();

            // Checks run in order and only the first one that fails shows a toast. For example, an
            // empty old password is reported even when the two new ones differ. The task starts
            // only when all checks pass.
            if (TextUtils.isEmpty(oldPwd)) {
                Toast.makeText(this, R.string.pls_input_old_password, Toast.LENGTH_SHORT).show();
            } else if (!Utils.isValidPassword(newPwd) || !Utils.isValidPassword(newPwd2)) {
                Toast.makeText(this, R.string.pls_input_valid_password, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newPwd)) {
                Toast.makeText(this, R.string.pls_input_new_password, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.equals(newPwd, newPwd2)) {
                Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(newPwd, oldPwd)) {
                Toast.makeText(this, R.string.password_old_new_same, Toast.LENGTH_SHORT).show();
            } else {
                mChangePwdTask = new ChangePwdTask();
                // Parameters are positional: doInBackground reads p[0] as the old password and
                // p[1] as the new one.
                mChangePwdTask.execute(oldPwd, newPwd);
            }
        }
    }

    private class ChangePwdTask extends AsyncTask<String, Void, SResponseModel> {

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request; both completion paths dismiss it.
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(String... p) {
            // Runs off the UI thread, so only the network call happens here and no views are
            // touched.
            return UpdatePersonInfoManager.getInstance().updatePassword(p[0], p[1]);
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            mChangePwdTask = null;
            // Dismissing and committing with state loss allowed keeps these calls from throwing if
            // the activity has already saved its state when the task finishes.
            mProgressDialog.dismissAllowingStateLoss();
            // On success the user is logged out locally and then offered a login with the new
            // password. Every other result shows the toast below.
            if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                new LogoutManager().logout();

                InvalidateDialogFrag dialog = new InvalidateDialogFrag();
                getSupportFragmentManager().beginTransaction().add(dialog, "invalidate").commitAllowingStateLoss();

            } else {
                Toast.makeText(ChangePasswordActivity.this, R.string.error_origin_password_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Releases the guard so a new attempt can start after cancellation.
            mChangePwdTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Static with a no-argument constructor so the framework can recreate it. Each button finishes
     * the current screen and starts another: login or main.
     */
    public static class InvalidateDialogFrag extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.account_invalidate)
                    .setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            startActivity(new Intent(getActivity(), MainActivity.class));
                        }
                    })
                    .create();
        }
    }
}
