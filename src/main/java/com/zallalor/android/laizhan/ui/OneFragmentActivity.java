/*
 * Hosts a single fragment, supplied by the subclass through newFragment, in R.id.container of a
 * shared layout.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zallalor.android.laizhan.R;

public abstract class OneFragmentActivity extends BaseActivity {
    Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // After recreation the fragment manager restores the fragment tagged "content", so it is
        // reused here; creating another would stack a second copy.
        mFragment = getSupportFragmentManager().findFragmentByTag("content");
        if (mFragment == null) {
            mFragment = newFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    mFragment, "content").commit();
        }
    }

    abstract Fragment newFragment();
}
