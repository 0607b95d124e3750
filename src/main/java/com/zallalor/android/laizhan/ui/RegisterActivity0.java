package com.zallalor.android.laizhan.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.registermanager.RegisterManager;
import com.zallalor.android.laizhan.manager.updatepersoninfomanager.UpdatePersonInfoManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.util.Utils;

/**
 * First step of registering: the mobile, the SMS code sent to it and a password; then
 * RegisterActivity2 asks for the rest. With "RegisterActivity:reset_passwrod" it resets the
 * password of an existing account instead.
 */
public class RegisterActivity0 extends BaseActivity implements View.OnClickListener {

    EditText mPhoneInput;
    EditText mCodeInput;
    EditText mPasswordInput;
    boolean mResetPassword;
    AsyncTask<String, Void, SResponseModel> mTask;
    ProgressDialogFrag mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mResetPassword = getIntent().getBooleanExtra("RegisterActivity:reset_passwrod", false);
        RegisterActivity2.sRegisterAccount = new SAccountModel();
        setTitle(mResetPassword ? R.string.activity_reset_passworc0 : R.string.activity_register0);
        mPhoneInput = (EditText) findViewById(R.id.edit_text1);
        mCodeInput = (EditText) findViewById(R.id.edit_text2);
        mPasswordInput = (EditText) findViewById(R.id.edit_text3);
        findViewById(R.id.text_get_sms_pwd).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mTask != null) {
            return;
        }
        String phone = mPhoneInput.getText().toString().trim();
        String code = mCodeInput.getText().toString().trim();
        String password = mPasswordInput.getText().toString();
        if (!PublicDefine.isCellphone(phone)) {
            Toast.makeText(this, R.string.pls_input_account, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.text_get_sms_pwd) {
            mTask = new SmsTask();
            mTask.execute(phone);
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.pls_input_dynamic_password, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidPassword(password)) {
            Toast.makeText(this, R.string.pls_input_valid_password, Toast.LENGTH_SHORT).show();
        } else {
            mTask = new VerifyTask();
            mTask.execute(phone, code, password);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    abstract class Task extends AsyncTask<String, Void, SResponseModel> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            mTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }

        @Override
        protected void onCancelled() {
            mTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /** Checks whether the mobile is taken (it must be, to reset), then has a code sent to it. */
    class SmsTask extends Task {
        int mRefusal;

        @Override
        protected SResponseModel doInBackground(String... params) {
            SResponseModel exist = RegisterManager.getInstance().checkMobileExist(params[0]);
            if (!mResetPassword && exist.errorcode == ErrorCodeDefine.KMOBILEEXISTFAILED) {
                mRefusal = R.string.error_account_exist_fail;
            } else if (mResetPassword && exist.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                mRefusal = R.string.error_account_not_exist;
            } else if (exist.errorcode != ErrorCodeDefine.KOPERATIONSUCCESS && exist.errorcode != ErrorCodeDefine.KMOBILEEXISTFAILED) {
                return exist;
            } else {
                return RegisterManager.getInstance().authCode(params[0]);
            }
            return exist;
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            super.onPostExecute(result);
            if (mRefusal != 0) {
                Toast.makeText(RegisterActivity0.this, mRefusal, Toast.LENGTH_SHORT).show();
            } else if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                Toast.makeText(RegisterActivity0.this, R.string.get_dynamic_pwd_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegisterActivity0.this, R.string.error_get_dynamic_pwd, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Checks the code; then registers on (RegisterActivity2) or sets the new password. */
    class VerifyTask extends Task {
        String[] mParams;
        boolean mVerified;

        @Override
        protected SResponseModel doInBackground(String... params) {
            mParams = params;
            SResponseModel result = RegisterManager.getInstance().verifyAuthCode(params[0], params[1]);
            mVerified = result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS;
            if (mVerified && mResetPassword) {
                result = UpdatePersonInfoManager.getInstance().resetPassword(params[0], params[2]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            super.onPostExecute(result);
            if (!mVerified) {
                Toast.makeText(RegisterActivity0.this, R.string.error_verify_account, Toast.LENGTH_SHORT).show();
            } else if (mResetPassword) {
                if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                    Toast.makeText(RegisterActivity0.this, R.string.reset_password_success, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(RegisterActivity0.this, result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                RegisterActivity2.sRegisterAccount.accountid = mParams[0];
                RegisterActivity2.sRegisterAccount.mobileno = mParams[0];
                RegisterActivity2.sRegisterAccount.password = mParams[2];
                RegisterActivity2.sDynamicPwd = mParams[1];
                startActivityForResult(new Intent(RegisterActivity0.this, RegisterActivity2.class), 1);
            }
        }
    }
}
