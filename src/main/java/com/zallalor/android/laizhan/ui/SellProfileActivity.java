/*
 * Opens a seller profile screen for a given account. startProfileActivity puts the account into
 * the intent as a serializable extra. newFragment reads it back, uses its username as the title
 * and builds a SellerProfileFrag for it, with true as the second argument.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zallalor.android.laizhan.model.SAccountModel;

public class SellProfileActivity extends OneFragmentActivity {

    private static final String PARAM_ACCOUNT = "SellProfileActivity:account";

    public static void startProfileActivity(Context context, SAccountModel account) {
        Intent i = new Intent(context, SellProfileActivity.class);
        i.putExtra(PARAM_ACCOUNT, account);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    Fragment newFragment() {
        // Requires the extra set by startProfileActivity; without it, account is null and reading
        // username throws.
        SAccountModel account = (SAccountModel) getIntent().getSerializableExtra(PARAM_ACCOUNT);
        setTitle(account.username);
        return SellerProfileFrag.newInstance(account, true);
    }
}
