/*
 * Base fragment that inflates frag_list and binds the list, empty text and containers in
 * onViewCreated. It forwards item clicks to onListItemClick. It drops all view references in
 * onDestroyView, after which every getter and setter here is null-safe.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallalor.android.laizhan.R;

/**
 * A fragment around a pull-to-refresh list, like ListFragment. Once its view is gone, the list
 * getter returns null and setListShown does nothing, so late loads can't touch it.
 */
public class BaseListFragment extends BaseFragment {

    PullToRefreshListView mPullRefreshListView;
    TextView mStandardEmptyView;
    View mProgressContainer;
    View mListContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass that inflates its own layout must keep the same ids, because onViewCreated
        // looks them up.
        return inflater.inflate(R.layout.frag_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fields are set only after this, so subclasses read them after calling
        // super.onViewCreated.
        super.onViewCreated(view, savedInstanceState);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mStandardEmptyView = (TextView) view.findViewById(R.id.internalEmpty);
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mListContainer = view.findViewById(R.id.listContainer);
        mPullRefreshListView.setEmptyView(mStandardEmptyView);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The parent here is the inner ListView that raised the click, so the cast holds.
                onListItemClick((ListView) parent, v, position, id);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clearing the references lets a fragment kept on the back stack release its old view
        // tree. getPullRefreshListView then returns null.
        mPullRefreshListView = null;
        mStandardEmptyView = null;
        mProgressContainer = null;
        mListContainer = null;
        super.onDestroyView();
    }

    public PullToRefreshListView getPullRefreshListView() {
        return mPullRefreshListView;
    }

    public ListView getListView() {
        // Returns null once the view is destroyed, instead of throwing.
        return mPullRefreshListView == null ? null : mPullRefreshListView.getRefreshableView();
    }

    public void setListShown(boolean shown) {
        if (mProgressContainer != null && mListContainer != null) {
            mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
            mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public void setEmptyText(CharSequence text) {
        // Ignored while no view exists, so a late load can call it safely.
        if (mStandardEmptyView != null) {
            mStandardEmptyView.setText(text);
        }
    }

    /**
     * Empty by default; override to handle taps.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
