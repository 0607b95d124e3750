/*
 * Shows the records GratuityLoader returns in a pull-refresh list. onViewCreated wraps mRecords in
 * a GratuityAdapter and starts loader 0. onLoadFinished replaces the list contents in place and
 * reveals the list.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.zallalor.android.laizhan.model.SGratuityRecordModel;
import com.zallalor.android.laizhan.ui.adapter.GratuityAdapter;
import com.zallalor.android.laizhan.ui.loader.GratuityLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * someone's gratuity list Fragment
 */
public class GratuityListFrag extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<SGratuityRecordModel>> {

    /**
     * The adapter keeps this list, so results refill it instead of replacing it.
     */
    List<SGratuityRecordModel> mRecords = new ArrayList<SGratuityRecordModel>();
    GratuityAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new GratuityAdapter(getActivity(), mRecords);
        getPullRefreshListView().setAdapter(mAdapter);

        // initLoader reuses an existing loader 0, so a re-created view gets its last result
        // without a new fetch.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<SGratuityRecordModel>> onCreateLoader(int id, Bundle args) {
        return new GratuityLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<SGratuityRecordModel>> loader, List<SGratuityRecordModel> data) {
        // Each result replaces all records. Clearing and refilling keeps the adapter's reference
        // valid.
        mRecords.clear();
        mRecords.addAll(data);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<SGratuityRecordModel>> loader) {

    }
}
