package com.zallalor.android.laizhan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;

/**
 * The user's own posts, with the entry to write a new one.
 */
public class MyDynamicActivity extends OneFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.activity_my_dymaic);
    }

    @Override
    Fragment newFragment() {
        return SellerDynamicFrag.newInstance(AccountInfo.getInstance().getCurrentUser());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            startActivity(new Intent(this, PostActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
