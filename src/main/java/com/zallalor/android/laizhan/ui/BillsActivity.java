/*
 * Screen with two tabs: a view pager whose pages come from MyAdapter, and a tab indicator that
 * shows each page title and follows the pager.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.viewpagerindicator.TabPageIndicator;

public class BillsActivity extends BaseListActivity {
    private static final String TAG = "BillsActivity";

    private static final String[] CONTENT = new String[] { "我的订单", "打赏记录"};

    @InjectView(R.id.view_pager) ViewPager mViewPager;
    @InjectView(R.id.indicator) TabPageIndicator mIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, which looks up the pager and the
        // indicator in it.
        setContentView(R.layout.activity_tab_pager);
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // The indicator reads titles and the page count from the adapter, so the pager must have
        // its adapter first.
        mIndicator.setViewPager(mViewPager);
    }

    MyAdapter mAdapter;

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the order list and position 1 the gratuity list; getCount limits
            // positions to these two.
            BaseListFragment fragment = null;
            switch (position) {
                case 0 :
                    fragment = new OrderListFrag();
                    break;

                case 1 :
                    fragment = new GratuityListFrag();
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from CONTENT, whose length also sets the page count, so the titles and
            // pages stay in step.
            return CONTENT[position];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

}
