package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zallalor.android.laizhan.R;

/**
 * The red packets the user has claimed.
 */
public class RedDetailListActivity extends OneFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.activity_reddetails);
    }

    @Override
    Fragment newFragment() {
        return new RedDetailListFrag();
    }
}
