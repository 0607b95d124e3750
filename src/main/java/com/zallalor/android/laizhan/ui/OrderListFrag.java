/*
 * Pages through the user's orders with pull-to-refresh in both directions. Each load restarts
 * loader 0 with a "start-index" argument. The index is 0 for a full refresh (view creation,
 * onResume, pull down) and the current list size for the next page (pull up or reaching the last
 * item). onLoadFinished reads the index and a has-more flag back from the OrderLoader, replaces
 * mOrders when the index is 0 and appends otherwise, then updates the adapter and ends the refresh
 * animation. Tapping an order opens OrderActivity.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.ui.adapter.OrderAdapter;
import com.zallalor.android.laizhan.ui.loader.OrderLoader;
import com.zallalor.android.laizhan.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.List;

public class OrderListFrag extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<SOrderModel>> {
    private static final String TAG = "OrderListFrag";
    /**
     * Shared with OrderAdapter by reference and always changed in place.
     */
    List<SOrderModel> mOrders = new ArrayList<SOrderModel>();
    OrderAdapter mAdapter;
    /**
     * Set from the loader after each load; it gates the last-item-visible path but not pull up.
     */
    boolean mHasMore = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setBackgroundColor(getResources().getColor(R.color.list_item_normal));
        mAdapter = new OrderAdapter(getActivity(), mOrders);

        getPullRefreshListView().setAdapter(mAdapter);
        // BOTH enables pull down and pull up, which OnRefreshListener2 routes to the two methods
        // below.
        getPullRefreshListView().setMode(Mode.BOTH);

        getPullRefreshListView().setOnPullEventListener(
                new PullToRefreshBase.OnPullEventListener<ListView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                            PullToRefreshBase.State state,
                                            Mode direction) {
                        // While pulling offline, the no-network message appears as the
                        // last-updated label; it is cleared when connected.
                        if (Utils.isNetworkConnected(getActivity())) {
                            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
                        } else {
                            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                    getString(R.string.error_no_network));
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
                Log.d(TAG, OrderListFrag.this + " load more data");
                Bundle b = new Bundle();
                // For example, with 20 orders shown, the next page is requested from index 20.
                b.putInt("start-index", mOrders.size());
                getLoaderManager().restartLoader(0, b, OrderListFrag.this);
            }
        });

        getPullRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The isEmpty check keeps an empty list from starting a second load from index 0.
                if (mHasMore && !mOrders.isEmpty()) {
                    Log.d(TAG, OrderListFrag.this + " load more data");
                    Bundle b = new Bundle();
                    b.putInt("start-index", mOrders.size());
                    getLoaderManager().restartLoader(0, b, OrderListFrag.this);
                }
            }
        });

        Bundle b = new Bundle();
        b.putInt("start-index", 0);
        // initLoader keeps an existing loader 0 and its data after recreation instead of starting
        // a new load.
        getLoaderManager().initLoader(0, b, this);
        Log.d(TAG, OrderListFrag.this + " init data");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page each time the fragment resumes, so changes made in
        // OrderActivity appear.
        refreshData();
    }

    public void refreshData() {
        Log.d(TAG, OrderListFrag.this + " refresh data");
        Bundle b = new Bundle();
        b.putInt("start-index", 0);
        getLoaderManager().restartLoader(0, b, OrderListFrag.this);
    }

    @Override
    public Loader<List<SOrderModel>> onCreateLoader(int id, Bundle args) {
        // args is never null here, because every initLoader and restartLoader call in this class
        // passes a bundle.
        int index = args.getInt("start-index");
        Log.d(TAG, "onCreateLoader " + index);
        return new OrderLoader(getActivity(), index);
    }

    @Override
    public void onLoadFinished(Loader<List<SOrderModel>> listLoader, List<SOrderModel> sOrderModels) {
        Log.d(TAG, "onLoadFinished " + sOrderModels);
        mHasMore = ((OrderLoader) listLoader).isHasMore();
        // The index is taken from the loader rather than the request bundle, so each result is
        // applied as the page that was actually loaded.
        int index = ((OrderLoader) listLoader).getStartIndex();
        if (index == 0) {
            mOrders.clear();
            mOrders.addAll(sOrderModels);
        } else {
            mOrders.addAll(sOrderModels);
        }

        // These checks keep a result that arrives without an adapter or pull list from causing a
        // crash.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (getPullRefreshListView() != null) {
            getPullRefreshListView().onRefreshComplete();
        }

        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<SOrderModel>> listLoader) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition resolves through the list's own adapter, so positions shifted by
        // header views still map to the right order; positions with no order give null and are
        // ignored.
        SOrderModel orderModel = (SOrderModel) l.getItemAtPosition(position);
        if (orderModel != null) {
            OrderActivity.startOrderActivity(getActivity(), orderModel);
        }
    }
}
