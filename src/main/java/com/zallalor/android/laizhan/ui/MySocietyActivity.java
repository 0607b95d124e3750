/*
 * Shows the current user's society: a list header holds the society name and wallet balance, taken
 * from the logged-in account, above a list of member accounts. onCreate builds the header and an
 * adapter over mMembers and fills the header straight away. It then starts loader 0, and
 * SocietyMemberLoader delivers the members to onLoadFinished, which refills that same list and
 * notifies the adapter.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.adapter.SocietyMemberAdapter;
import com.zallalor.android.laizhan.ui.loader.SocietyMemberLoader;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.util.ArrayList;
import java.util.List;

public class MySocietyActivity extends BaseListActivity
        implements LoaderManager.LoaderCallbacks<List<SAccountModel>> {
    /**
     * Shared with the adapter by reference, so it is refilled in place rather than replaced.
     */
    final List<SAccountModel> mMembers = new ArrayList<SAccountModel>();
    SocietyMemberAdapter mAdapter;
    TextView mNameTv;
    TextView mIncomeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.list_header_society, null);
        mNameTv = (TextView) view.findViewById(R.id.text1);
        mIncomeTv = (TextView) view.findViewById(R.id.text_blance);
        // The header is added before setAdapter, which older ListView versions require for a
        // header to appear.
        getListView().addHeaderView(view);
        mAdapter = new SocietyMemberAdapter(this, mMembers);

        getListView().setAdapter(mAdapter);
        // The empty view is hidden and detached because the header always shows, even when there
        // are no members.
        mStandardEmptyView.setVisibility(View.GONE);
        getPullRefreshListView().setEmptyView(null);
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        mNameTv.setText(user.societyName);
        mIncomeTv.setText(getString(R.string.price_x, ModelUtils.parsePrice(user.societyWallet)));

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<SAccountModel>> onCreateLoader(int i, Bundle bundle) {
        return new SocietyMemberLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<SAccountModel>> listLoader, List<SAccountModel> sAccountModels) {
        // Clearing before addAll makes a reload replace the members instead of appending
        // duplicates.
        mMembers.clear();
        mMembers.addAll(sAccountModels);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<SAccountModel>> listLoader) {

    }
}
