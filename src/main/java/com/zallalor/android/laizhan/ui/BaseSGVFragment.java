package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.widget.PullToRefreshStaggeredGridView;

/**
 * BaseListFragment's counterpart for a pull-to-refresh staggered grid. The views are looked up
 * in onViewCreated, so a subclass may inflate its own layout with the same ids.
 */
public class BaseSGVFragment extends BaseFragment {

    PullToRefreshStaggeredGridView mPullRefreshGridView;
    TextView mStandardEmptyView;
    View mProgressContainer;
    View mListContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sgv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullRefreshGridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.pull_refresh_list);
        mStandardEmptyView = (TextView) view.findViewById(R.id.internalEmpty);
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mListContainer = view.findViewById(R.id.listContainer);
        mPullRefreshGridView.setEmptyView(mStandardEmptyView);
        mPullRefreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((StaggeredGridView) parent, v, position, id);
            }
        });
    }

    @Override
    public void onDestroyView() {
        mPullRefreshGridView = null;
        mStandardEmptyView = null;
        mProgressContainer = null;
        mListContainer = null;
        super.onDestroyView();
    }

    public PullToRefreshStaggeredGridView getPullRefreshStaggeredGridView() {
        return mPullRefreshGridView;
    }

    public StaggeredGridView getStaggeredGridView() {
        return mPullRefreshGridView == null ? null : mPullRefreshGridView.getRefreshableView();
    }

    public void setListShown(boolean shown) {
        if (mProgressContainer != null && mListContainer != null) {
            mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
            mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public void onListItemClick(StaggeredGridView l, View v, int position, long id) {
    }
}
