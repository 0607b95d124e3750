/*
 * Lists red details. onViewCreated attaches a RedDetailAdapter over mRedDetails and starts loader
 * 0. onLoadFinished copies the loader's list into mRedDetails and refreshes the adapter, and a tap
 * on an item opens RedDetailActivity for it.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.zallalor.android.laizhan.model.SRedDetailModel;
import com.zallalor.android.laizhan.ui.adapter.RedDetailAdapter;
import com.zallalor.android.laizhan.ui.loader.RedDetailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * mRedDetails is shared with the adapter, so each load clears and refills it in place.
 */
public class RedDetailListFrag extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<SRedDetailModel>> {

    List<SRedDetailModel> mRedDetails = new ArrayList<SRedDetailModel>();
    RedDetailAdapter mAdapter;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps mRedDetails itself, so later loads need only call
        // notifyDataSetChanged.
        mAdapter = new RedDetailAdapter(getActivity(), mRedDetails);
        getPullRefreshListView().setAdapter(mAdapter);

        // initLoader reuses a loader 0 that survives a view rebuild and delivers its last result
        // again instead of loading anew.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<SRedDetailModel>> onCreateLoader(int id, Bundle args) {
        return new RedDetailLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<SRedDetailModel>> loader, List<SRedDetailModel> data) {
        mRedDetails.clear();
        mRedDetails.addAll(data);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<SRedDetailModel>> loader) {
        //Do nothing
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The cast matches the element type of the list the adapter was given. A null item opens
        // nothing.
        SRedDetailModel red = (SRedDetailModel) l.getItemAtPosition(position);
        if (red != null) {
            RedDetailActivity.startRedDetailActivity(getActivity(), red);
        }
    }


}
