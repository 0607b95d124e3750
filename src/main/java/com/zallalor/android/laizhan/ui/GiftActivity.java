/*
 * Shows gift categories as swipeable tabs, one page per gift type. startGiftActivity packs the
 * account and a time string into the intent. onCreate reads them, attaches an initially empty
 * pager adapter and indicator, and starts the type loader. Its result replaces mTypes and
 * refreshes both the adapter and the tabs. Each page is a GiftListFrag built from that type's id
 * and the time string.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGratuitypeModel;
import com.zallalor.android.laizhan.ui.loader.GiftTypeLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<List<SGratuitypeModel>> {
    /**
     * The keys are private, so startGiftActivity is the only way shown to build a matching intent.
     */
    private static final String PARAM_USER = "GiftActivity:user";
    private static final String PARAM_TIME = "GiftActivity:time";

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;
    @InjectView(R.id.indicator)
    TabPageIndicator mIndicator;
    List<SGratuitypeModel> mTypes = new ArrayList<SGratuitypeModel>();
    MyAdapter mAdapter;
    SAccountModel mAccount;
    String mTime;

    public static void startGiftActivity(Context context, SAccountModel account, String time) {
        Intent intent = new Intent(context, GiftActivity.class);
        intent.putExtra(PARAM_USER, account);
        intent.putExtra(PARAM_TIME, time);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The time was stored as a String extra; reading it as Serializable works because String
        // is serializable.
        mTime = (String) getIntent().getSerializableExtra(PARAM_TIME);
        mAccount = (SAccountModel) getIntent().getSerializableExtra(PARAM_USER);

        mAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

        // A single loader, so id 0 is enough and onCreateLoader ignores it.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<SGratuitypeModel>> onCreateLoader(int id, Bundle args) {
        return new GiftTypeLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<SGratuitypeModel>> loader, List<SGratuitypeModel> data) {
        mTypes.clear();
        mTypes.addAll(data);
        mAdapter.notifyDataSetChanged();
        // The tab strip keeps its own tab views and needs its own refresh to show the new titles.
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SGratuitypeModel>> loader) {

    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions with no existing fragment, so
            // pages created before a reload keep the type they were built with.
            return GiftListFrag.newInstance(mTypes.get(position).itmeId, mTime);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTypes.get(position).name;
        }

        @Override
        public int getCount() {
            // Zero pages until the loader delivers the gift types.
            return mTypes.size();
        }
    }
}
