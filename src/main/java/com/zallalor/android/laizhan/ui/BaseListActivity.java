/*
 * Base screen that builds its layout through the overridable setContentView() hook, then finds the
 * list, empty text and two containers by fixed ids. Item clicks are passed on to onListItemClick
 * for subclasses. setListShown swaps the progress container and the list container.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallalor.android.laizhan.R;

/**
 * A screen around a pull-to-refresh list, like ListActivity: a progress view or the list, an
 * empty text, and item clicks. The views are looked up right after setContentView(), so
 * subclasses may use the list as soon as super.onCreate returns.
 */
public class BaseListActivity extends BaseActivity {

    PullToRefreshListView mPullRefreshListView;
    TextView mStandardEmptyView;
    View mProgressContainer;
    View mListContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses may override this hook with another layout. That layout must still have
        // pull_refresh_list and internalEmpty, or the lookups below return null and setEmptyView
        // fails.
        setContentView();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mStandardEmptyView = (TextView) findViewById(R.id.internalEmpty);
        mProgressContainer = findViewById(R.id.progressContainer);
        mListContainer = findViewById(R.id.listContainer);
        mPullRefreshListView.setEmptyView(mStandardEmptyView);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the inner ListView from getListView rather than the adapter view, to keep
                // ListActivity's signature.
                onListItemClick(getListView(), view, position, id);
            }
        });
    }

    public void setContentView() {
        setContentView(R.layout.activity_list);
    }

    public PullToRefreshListView getPullRefreshListView() {
        return mPullRefreshListView;
    }

    public ListView getListView() {
        // The pull-to-refresh widget wraps a plain ListView, and getRefreshableView returns that
        // inner list.
        return mPullRefreshListView.getRefreshableView();
    }

    public void setListShown(boolean shown) {
        // A layout without the two containers makes this a no-op rather than a crash.
        if (mProgressContainer != null && mListContainer != null) {
            mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
            mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty by default; override to handle taps.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
