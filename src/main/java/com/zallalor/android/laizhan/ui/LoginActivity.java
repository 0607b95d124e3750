/*
 * Collects a phone-number account and a password, checks them locally, then logs in on a
 * background LoginTask and closes itself on success. Registration and password recovery both open
 * RegisterActivity0 with request code 1. onActivityResult closes this screen when that flow
 * returns OK and a user is logged in afterwards.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.loginmanager.LoginManager;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;

public class LoginActivity extends BaseActivity {
    @InjectView(R.id.edit_text1)
    EditText mUserInput;
    @InjectView(R.id.edit_text2)
    EditText mPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Must run after setContentView, because the injector looks up the input fields and
        // buttons in the inflated layout.
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.btn_login)
    void login() {
        String userName = mUserInput.getText().toString();
        String password = mPasswordInput.getText().toString();

        // Checks run in order and stop at the first failure: empty account, then length, then
        // empty password. For example, a 10-digit "1380013800" only gets the 11-digit toast, and
        // the password is never checked.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.pls_input_account, Toast.LENGTH_SHORT).show();
        } else if (userName.length() != 11) {
            Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.pls_input_password, Toast.LENGTH_SHORT).show();
        } else {
            // A running task blocks a second login until it finishes or is cancelled.
            if (mLoginTask == null) {
                mLoginTask = new LoginTask();
                mLoginTask.execute(userName, password);
            }
        }

    }

    @OnClick(R.id.btn_register)
    void gotoRegister() {
        Intent intent = new Intent(this, RegisterActivity0.class);
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.btn_forget_pwd)
    void retrievePassword() {
        Intent intent = new Intent(this, RegisterActivity0.class);
        // Opens the same screen as registration; this boolean extra tells it to run the
        // password-reset flow.
        intent.putExtra("RegisterActivity:reset_passwrod", true);
        startActivityForResult(intent, 1);
    }

    LoginTask mLoginTask;
    ProgressDialogFrag mProgressDialog;

    /**
     * Sends the two strings given to execute, account first and password second, to LoginManager
     * on a background thread.
     */
    private class LoginTask extends AsyncTask<String, Void, SResponseModel> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(String... params) {
            return LoginManager.getInstance().login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            mLoginTask = null;
            mProgressDialog.dismissAllowingStateLoss();
            int code = result.errorcode;
            // Success closes the screen. An unknown-account code shows the local failure message,
            // and any other code shows the server's message.
            if (code == ErrorCodeDefine.KOPERATIONSUCCESS) {
                finish();
            } else if (code == ErrorCodeDefine.KLOGINFAILEDFORUNKNOWNACCOUNTNAME) {
                Toast.makeText(LoginActivity.this, R.string.error_login_fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            mLoginTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by both the register and the password-reset launches. The
        // screen closes only if that flow also left a current user.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (AccountInfo.getInstance().getCurrentUser() != null) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
