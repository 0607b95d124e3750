/*
 * Shows one user's reviews in a pull-to-refresh list and loads them page by page through a
 * ReviewLoader. Every load uses loader id 0 with a "start-index" argument. That argument is 0 for
 * the first load and for pull-down, and the current review count for pull-up and for reaching the
 * last item. onLoadFinished replaces mReviews when the start index is 0 and appends otherwise,
 * then refreshes the adapter built on that same list and ends the refresh animation. The loader's
 * has-more flag decides whether reaching the last item fetches again.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SReviewsModel;
import com.zallalor.android.laizhan.ui.adapter.CommentAdapter;
import com.zallalor.android.laizhan.ui.loader.ReviewLoader;
import com.zallalor.android.laizhan.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class SellerCommentFrag extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<List<SReviewsModel>> {

    private static final String TAG = "SellerCommentFrag";
    /**
     * The user is also stored in the arguments, so a fragment recreated without newInstance can
     * restore it in onCreate.
     */
    private static final String KEY_USER = "SellerCommentFrag:user";

    /**
     * Final and handed to the adapter, so it is changed in place and never reassigned; otherwise
     * the adapter would keep showing a stale list.
     */
    final List<SReviewsModel> mReviews = new ArrayList<>();

    SAccountModel mUser;
    CommentAdapter mAdapter;

    /**
     * Starts true, so the first last-item event may load; each finished load overwrites it.
     */
    boolean mHasMore = true;

    public static SellerCommentFrag newInstance(SAccountModel user) {
        SellerCommentFrag frag = new SellerCommentFrag();
        frag.mUser = user;
        Bundle b = new Bundle();
        b.putSerializable(KEY_USER, user);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment recreated from its arguments reaches this branch; one from newInstance
        // already has mUser.
        if (mUser == null)
            mUser = (SAccountModel) getArguments().getSerializable(KEY_USER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int margin = getResources().getDimensionPixelOffset(R.dimen.common_margin);
        // The cast assumes the list's parent lays it out with FrameLayout parameters.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getListView().getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);
        getListView().setLayoutParams(lp);

        getListView().addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.list_divider, null));
        getListView().addFooterView(getActivity().getLayoutInflater().inflate(R.layout.list_divider, null));

        mAdapter = new CommentAdapter(getActivity(), mReviews);
        getPullRefreshListView().setAdapter(mAdapter);

        getPullRefreshListView().setAdapter(mAdapter);
        // BOTH enables pull-down for reload and pull-up for the next page.
        getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);

        getPullRefreshListView().setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                // Show a no-network hint in the pull label while offline.
                if (Utils.isNetworkConnected(getActivity())) {
                    // A null label clears any earlier no-network hint once the connection is back.
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
                } else
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.error_no_network));
            }
        });

        getPullRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, SellerCommentFrag.this + " refresh data");
                Bundle b = new Bundle();
                b.putInt("start-index", 0);
                // restartLoader drops the existing loader, so the new start index takes effect;
                // initLoader would reuse the old one.
                getLoaderManager().restartLoader(0, b, SellerCommentFrag.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, SellerCommentFrag.this + " load more data");
                Bundle b = new Bundle();
                // The next page starts after what is already loaded; e.g. with 20 reviews shown it
                // requests from index 20.
                b.putInt("start-index", mReviews.size());
                getLoaderManager().restartLoader(0, b, SellerCommentFrag.this);
            }
        });

        getPullRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // An empty list means nothing has loaded yet, so this path never requests from
                // index 0.
                if (!mHasMore || mReviews.isEmpty())
                    return;
                Log.d(TAG, SellerCommentFrag.this + " load more data");
                Bundle b = new Bundle();
                b.putInt("start-index", mReviews.size());
                getLoaderManager().restartLoader(0, b, SellerCommentFrag.this);
            }
        });

        Bundle b = new Bundle();
        b.putInt("start-index", 0);
        // initLoader reuses a loader that already exists, so this bundle only matters the first
        // time.
        getLoaderManager().initLoader(0, b, this);
        Log.d(TAG, SellerCommentFrag.this + " init data");

        // Sets the message the list shows when there are no reviews.
        setEmptyText("还没有点评哦，赶快下单吧~");
    }

    @Override
    public Loader<List<SReviewsModel>> onCreateLoader(int id, Bundle args) {
        // getInt yields 0 when the key is absent, which means load from the start.
        int startIndex = args.getInt("start-index");
        Log.d(TAG, "onCreateLoader " + startIndex);
        return new ReviewLoader(getActivity(), mUser, startIndex);
    }

    @Override
    public void onLoadFinished(Loader<List<SReviewsModel>> loader, List<SReviewsModel> data) {
        Log.d(TAG, "onLoadFinished " + data);
        // The latest load decides, so a reload from 0 turns last-item loading back on.
        mHasMore = ((ReviewLoader) loader).isHasMore();
        // The start index is read from the finished loader, so replace or append follows the
        // request that produced this data.
        int startIndex = ((ReviewLoader) loader).getStartIndex();
        if (startIndex == 0) {
            // Reload replaces the list: with 20 shown, a pull-down returning 10 leaves 10; a later
            // page of 10 appends instead, giving 30.
            mReviews.clear();
            mReviews.addAll(data);
        } else {
            mReviews.addAll(data);
        }

        // mAdapter is set only in onViewCreated, so it may still be null here.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        if (getPullRefreshListView() != null)
            getPullRefreshListView().onRefreshComplete();
        // Shows the list, or its empty text, once data has arrived.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<SReviewsModel>> loader) {

    }
}
