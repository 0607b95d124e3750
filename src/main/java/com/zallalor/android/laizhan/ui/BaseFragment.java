/*
 * Fragment base that reaches the support action bar through its host, which must be a
 * BaseActivity.
 */
package com.zallalor.android.laizhan.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

public class BaseFragment extends Fragment {
    public ActionBar getActionBar() {
        return ((BaseActivity)getActivity()).getSupportActionBar();
    }
}
