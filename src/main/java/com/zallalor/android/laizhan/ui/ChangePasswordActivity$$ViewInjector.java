/*
 * Binds ChangePasswordActivity's old, new and repeated new password fields to their views by id.
 * inject looks up each required view in the source and casts it into the matching target field in
 * turn. reset sets all three fields back to null so they no longer hold the views.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class ChangePasswordActivity$$ViewInjector<T extends com.zallalor.android.laizhan.ui.ChangePasswordActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.input_pwd_old, "field 'mOldPwdInput'");
        target.mOldPwdInput = finder.castView(view, R.id.input_pwd_old, "field 'mOldPwdInput'");
        view = finder.findRequiredView(source, R.id.input_pwd_new, "field 'mNewPwdInput'");
        target.mNewPwdInput = finder.castView(view, R.id.input_pwd_new, "field 'mNewPwdInput'");
        view = finder.findRequiredView(source, R.id.input_pwd_new2, "field 'mNewPwd2Input'");
        target.mNewPwd2Input = finder.castView(view, R.id.input_pwd_new2, "field 'mNewPwd2Input'");
    }

    @Override
    public void reset(T target) {
        target.mOldPwdInput = null;
        target.mNewPwdInput = null;
        target.mNewPwd2Input = null;
    }

}
