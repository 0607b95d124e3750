/*
 * Shows a paged list of matches held in mCompetitions. The list is first filled from
 * MatchManager's cache for the current account, then refreshed through CompetitionLoader. Every
 * load restarts loader id 0 with a "start-index" argument. Index 0 comes from pull-down and
 * onResume and replaces the list; the current list size comes from pull-up or reaching the last
 * item and appends to it. onLoadFinished updates mHasMore, merges the page, notifies the adapter
 * and ends the refresh indicator. Tapping an item opens CompetitionActivity.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.matchmanager.MatchManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.ui.adapter.CompetitionAdapter;
import com.zallalor.android.laizhan.ui.loader.CompetitionLoader;
import com.zallalor.android.laizhan.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class CompetitionListFrag extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<List<SMatchInfo>> {

    private static final String TAG = "CompetitionListFrag";

    CompetitionAdapter mAdapter;
    /**
     * The adapter holds this same list, so it is only ever mutated in place and never reassigned.
     */
    final List<SMatchInfo> mCompetitions = new ArrayList<SMatchInfo>();
    /**
     * Set by every finished load; it gates only the last-item auto load, not a manual pull-up.
     */
    boolean mHasMore = true;

    //生命周期
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    //界面
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //分割线
        int margin = getResources().getDimensionPixelOffset(R.dimen.common_margin);
        // The cast requires the list view's parent layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getListView().getLayoutParams();
        layoutParams.setMargins(margin, 0, margin, 0);
        getListView().setLayoutParams(layoutParams);

        // The margin size also serves as the divider height between rows.
        getListView().setDivider(getResources().getDrawable(R.color.divider));
        getListView().setDividerHeight(margin);

        //初始化数据
        mCompetitions.clear();

        //set cache data
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        // With no signed-in user, a null account id is passed. The returned list must be non-null,
        // because addAll throws on null.
        List<SMatchInfo> data = MatchManager.getInstance().findByAccountCache(user == null ? null : user.accountid).list;
        Log.d(TAG, "findByAccountCache " + data);
        mCompetitions.addAll(data);

        //列表适配器与下拉刷新
        mAdapter = new CompetitionAdapter(getActivity(), mCompetitions);
        getPullRefreshListView().setAdapter(mAdapter);
        getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
        getPullRefreshListView().setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Only the label changes: offline shows the no-network text, online clears it, and
                // the pull itself still proceeds.
                if (Utils.isNetworkConnected(getActivity())) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
                } else {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.error_no_network));
                }
            }
        });
        getPullRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, CompetitionListFrag.this + " load more data");
                Bundle args = new Bundle();
                // The next page starts at the current size; for example, with 20 items loaded, the
                // request asks from index 20.
                args.putInt("start-index", mCompetitions.size());
                // Restarting id 0 replaces any load still running, so only the latest request
                // delivers its result.
                getLoaderManager().restartLoader(0, args, CompetitionListFrag.this);
            }
        });
        getPullRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mHasMore) return;
                // An empty list never triggers paging from here; the first page comes only from
                // refreshData.
                if (!mCompetitions.isEmpty()) {
                    Log.d(TAG, CompetitionListFrag.this + " load more data");
                    Bundle args = new Bundle();
                    args.putInt("start-index", mCompetitions.size());
                    getLoaderManager().restartLoader(0, args, CompetitionListFrag.this);
                }
            }
        });
    }

    //数据加载
    void refreshData() {
        Log.d(TAG, CompetitionListFrag.this + " refresh data");
        Bundle args = new Bundle();
        args.putInt("start-index", 0);
        getLoaderManager().restartLoader(0, args, CompetitionListFrag.this);
    }

    //事件处理
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SMatchInfo competition = (SMatchInfo) l.getItemAtPosition(position);
        if (competition != null) {
            CompetitionActivity.startCompetitionActivity(getActivity(), competition);
        }
    }

    @Override
    public Loader<List<SMatchInfo>> onCreateLoader(int id, Bundle args) {
        // Args are read without a null check; every restartLoader call in this class supplies
        // them.
        int startIndex = args.getInt("start-index");
        Log.d(TAG, "onCreateLoader " + startIndex);
        return new CompetitionLoader(getActivity(), startIndex);
    }

    @Override
    public void onLoadFinished(Loader<List<SMatchInfo>> loader, List<SMatchInfo> data) {
        Log.d(TAG, "onLoadFinished " + data);
        // mHasMore is updated even when the page is empty, which stops further last-item loads.
        mHasMore = ((CompetitionLoader) loader).isHasMore();
        // An empty result leaves the list untouched even for index 0, so a refresh that returns
        // nothing keeps the cached items.
        if (!data.isEmpty()) {
            int startIndex = ((CompetitionLoader) loader).getStartIndex();
            if (startIndex == 0) {
                mCompetitions.clear();
                mCompetitions.addAll(data);
            } else {
                mCompetitions.addAll(data);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // The null check guards the case where the view is gone when the load finishes.
        if (getPullRefreshListView() != null) {
            getPullRefreshListView().onRefreshComplete();
        }
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<SMatchInfo>> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setIcon(R.drawable.ic_menu_none);

        // Reloading on every resume picks up changes, such as an enrollment made in
        // CompetitionActivity.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the home display set in onResume.
        getActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.none, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
