/*
 * Profile screen for an account, passed in as a serialized SAccountModel extra. onCreate titles
 * the screen with the username and hides the bottom bar when the shown account equals the
 * logged-in one. It then hosts three tabs through a ViewPager and TabPageIndicator, each tab a
 * fragment built from mUser. The bottom buttons open chat, ordering or an accusation form; chat
 * and ordering first require a logged-in user.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.viewpagerindicator.TabPageIndicator;

public class SellerHomeActivity extends BaseActivity {
    private static final String PARAM_USER = "SellerHomeActivity:user";

    /**
     * Tab titles: their count sets the page count, and their order must match the positions in
     * MyAdapter.getItem.
     */
    private static final String[] CONTENT = new String[]{"动态", "资料", "点评"};

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;
    @InjectView(R.id.indicator)
    TabPageIndicator mIndicator;

    @InjectView(R.id.bottom_container)
    View mBottomContainer;

    MyAdapter mAdapter;

    SAccountModel mUser;

    /**
     * Puts the user in the intent under PARAM_USER, the key onCreate reads back.
     */
    public static void startSellerActivity(Context context, SAccountModel user) {
        Intent intent = new Intent(context, SellerHomeActivity.class);
        intent.putExtra(PARAM_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller);
        // Must follow setContentView so the generated injector can find the views in the inflated
        // layout.
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mUser = (SAccountModel) getIntent().getSerializableExtra(PARAM_USER);
        setTitle(mUser.username);
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        // Viewing one's own page hides the chat, order and accusation buttons.
        if (mUser.equals(account)) {
            mBottomContainer.setVisibility(View.GONE);
        }

        FragmentPagerAdapter adapter = new MyAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(adapter);
        // Attached after the pager has its adapter, so the indicator can read the titles from
        // getPageTitle.
        mIndicator.setViewPager(mViewPager);
    }

    @OnClick(R.id.button1)
    void onChatClick() {
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (null == account) {
            NoUserDialogFrag fragment = NoUserDialogFrag.newInstance();
            fragment.show(getSupportFragmentManager(), "no-user");
            return;
        }
        ChatActivity.startChatActivity(this, mUser);
    }

    @OnClick(R.id.button2)
    void onOrderClick() {
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (null == account) {
            NoUserDialogFrag fragment = NoUserDialogFrag.newInstance();
            fragment.show(getSupportFragmentManager(), "no-user");
            return;
        }
        OrderSubmitActivity.startOrderActivity(this, mUser);
    }

    @OnClick(R.id.button3)
    void onAccusationClick() {
        // Unlike chat and ordering, the accusation form opens without checking for a logged-in
        // user.
        Intent intent = new Intent(this, AccusationActivity.class);
        intent.putExtra(AccusationActivity.PARAM_USER, mUser);
        startActivity(intent);
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to the dynamics, profile and comment tabs; getCount limits
            // requests to those three.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = SellerDynamicFrag.newInstance(mUser);
                    break;
                case 1:
                    fragment = SellerProfileFrag.newInstance(mUser);
                    break;
                case 2:
                    fragment = SellerCommentFrag.newInstance(mUser);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come straight from CONTENT, so the position must be below its length.
            return CONTENT[position];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
