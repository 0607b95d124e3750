/*
 * Shows one account's dynamics as a pull-to-refresh list. It starts from DynamicManager's cached
 * entries, then pages through a single loader with id 0. refreshData and loadMoreData both restart
 * that loader with a start index: 0, or the current list size. onCreateLoader turns that index
 * into a DynamicLoader. onLoadFinished replaces mDynamics when the index is 0, appends otherwise,
 * and updates mHasMore. Gift and favorite clicks arrive from the adapter and first require a
 * logged-in user; FavoriteTask sends the praise in the background and bumps the shown count on
 * success.
 */
package com.zallalor.android.laizhan.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.dynamicmanager.DynamicManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.adapter.DynamicAdapter;
import com.zallalor.android.laizhan.ui.dialog.AlertDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.zallalor.android.laizhan.ui.loader.DynamicLoader;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.zallalor.android.laizhan.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class SellerDynamicFrag extends BaseListFragment implements DynamicAdapter.ActionListener, LoaderManager.LoaderCallbacks<List<DynamicModel>> {
    /**
     * Argument key under which newInstance stores the user, so onCreate can read it back.
     */
    private static final String KEY_USER = "SellerDynamicFrag:user";
    private static final String TAG = "SellerDynamicFrag";
    DynamicAdapter mAdapter;
    SAccountModel mUser;

    /**
     * The same list object given to DynamicAdapter is cleared and refilled, never reassigned, so
     * loads change what that reference sees.
     */
    final List<DynamicModel> mDynamics = new ArrayList<>();
    /**
     * Starts true and is overwritten by every finished load; it gates paging from the last-item
     * listener.
     */
    boolean mHasMore = true;

    public static SellerDynamicFrag newInstance(SAccountModel user) {
        SellerDynamicFrag fragment = new SellerDynamicFrag();
        // Set directly for a fresh instance and also saved in the arguments. When the framework
        // recreates the fragment, mUser is null and onCreate reads it back from the arguments.
        fragment.mUser = user;
        Bundle b = new Bundle();
        b.putSerializable(KEY_USER, user);

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mUser == null) {
            mUser = (SAccountModel) getArguments().getSerializable(KEY_USER);
        }
        mDynamics.clear();
        // Seeds the list with the cached dynamics for this user's serverid, so content can appear
        // before any load finishes; mUser must be non-null here.
        mDynamics.addAll(DynamicManager.getInstance().findDynamicCache(mUser.serverid).list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int margin = getResources().getDimensionPixelOffset(R.dimen.common_margin);

        //set left and right margins
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getListView().getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);
        getListView().setLayoutParams(lp);
        //set divider
        getListView().setDivider(getResources().getDrawable(R.color.divider));
        getListView().setDividerHeight(margin);

        // Only pull-down is enabled, so paging goes through the last-item listener rather than a
        // pull-up gesture.
        getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The adapter survives view recreation, so it is reused instead of rebuilt around the same
        // mDynamics.
        if (mAdapter == null) {
            mAdapter = new DynamicAdapter(getActivity(), mUser, mDynamics);
            mAdapter.setActionListener(this);
        }

        getPullRefreshListView().setAdapter(mAdapter);

        getPullRefreshListView().setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // While offline, the pull header shows the no-network text; otherwise the
                // last-updated label is cleared.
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
                loadMoreData();
            }
        });
        getPullRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips paging when the last load reported no more items, or when the list is
                // empty, where the start index would be 0 and would act as a refresh.
                if (mHasMore && !mDynamics.isEmpty()) {
                    loadMoreData();
                }
            }
        });

        Bundle args = new Bundle();
        args.putInt("start-index", 0);
        // Reuses loader 0 if it already exists, else creates it from index 0; onResume then
        // restarts it anyway.
        getLoaderManager().initLoader(0, args, this);

        Log.d(TAG, this + " init data");
        // Picks one of two empty-list messages depending on ModelUtils.isFemale for the shown
        // user.
        if (!ModelUtils.isFemale(mUser.sex)) {
            setEmptyText("大神很神秘，期待他的第一个动态");
        } else {
            setEmptyText("女神很神秘，期待她的第一个动态");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    void refreshData() {
        Log.d(TAG, this + " refresh data");
        Bundle args = new Bundle();
        args.putInt("start-index", 0);
        // Restarting the same id 0 replaces any load in flight, so only the latest request's
        // results reach onLoadFinished.
        getLoaderManager().restartLoader(0, args, this);
    }

    void loadMoreData() {
        Log.d(TAG, this + " load more data");
        Bundle args = new Bundle();
        // For example, with 20 items shown, the next load starts at index 20 and its results are
        // appended.
        args.putInt("start-index", mDynamics.size());
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DynamicModel dynamic = (DynamicModel) l.getItemAtPosition(position);
        if (dynamic != null) {
            DynamicActivity.startDynamicActivity(getActivity(), mUser, dynamic);
        }
    }

    @Override
    public void onGiftClick(View view, DynamicModel dynamic) {
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (null == account) {
            NoUserDialogFrag fragment = NoUserDialogFrag.newInstance();
            fragment.show(getFragmentManager(), "no-user");
            return;
        }
        // Blocks tipping oneself with an alert instead of opening the gift screen.
        if (mUser.equals(account)) {
            AlertDialogFrag.showAlert(getFragmentManager(), "您不能向自己打赏");
            return;
        }
        // Identifies the tipped dynamic by its time, together with the owner account.
        GiftActivity.startGiftActivity(getActivity(), mUser, dynamic.time);
    }

    @Override
    public void onFavoriteClick(View view, DynamicModel dynamic) {
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (null == account) {
            NoUserDialogFrag fragment = NoUserDialogFrag.newInstance();
            fragment.show(getFragmentManager(), "no-user");
            return;
        }
        // The dynamic is given both to the constructor and as the execute argument. doInBackground
        // uses the argument, onPostExecute uses the field, and here both are the same object.
        FavoriteTask task = new FavoriteTask(dynamic);
        task.execute(dynamic);
    }

    public class FavoriteTask extends AsyncTask<DynamicModel, Void, SResponseModel> {
        DynamicModel mDynamic;

        public FavoriteTask(DynamicModel dynamic) {
            mDynamic = dynamic;
        }

        @Override
        protected SResponseModel doInBackground(DynamicModel... params) {
            SAccountModel account = AccountInfo.getInstance().getCurrentUser();
            // Sends the praise for the dynamic's serverid and time on behalf of the logged-in
            // account's serverid.
            return DynamicManager.getInstance().praise(params[0].serverid, params[0].time, account.serverid);
        }

        @Override
        protected void onPostExecute(SResponseModel responseModel) {
            // Stops when the fragment is no longer attached, since the Toasts need an activity.
            if (getActivity() == null) return;
            int retCode = responseModel.errorcode;
            // 102: praise accepted, 122: already praised
            if (retCode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                // Updates the count locally without reloading, e.g. praise "5" becomes "6", then
                // redraws the list.
                int count = ModelUtils.parseInteger(mDynamic.praise);
                mDynamic.praise = String.valueOf(count + 1);
                mAdapter.notifyDataSetChanged();

                Toast.makeText(getActivity(), R.string.success_praise, Toast.LENGTH_SHORT).show();
            } else if (retCode == ErrorCodeDefine.KPRAISE_ERROR) {
                Toast.makeText(getActivity(), R.string.error_praise_again, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), responseModel.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Loader<List<DynamicModel>> onCreateLoader(int id, Bundle args) {
        // The index is 0 for a refresh, or the current list size when paging.
        int index = args.getInt("start-index");
        Log.d(TAG, "onCreateLoader " + index);
        return new DynamicLoader(getActivity(), mUser.serverid, index);
    }

    @Override
    public void onLoadFinished(Loader<List<DynamicModel>> loader, List<DynamicModel> data) {
        Log.d(TAG, "onLoadFinished " + data);
        // The latest load decides, so a refresh from index 0 turns paging back on.
        mHasMore = ((DynamicLoader) loader).isHasMore();
        // An empty result leaves the list as it is, even for a refresh from index 0. A refresh
        // returning 10 items replaces the list; a page from index 20 appends after the existing
        // 20.
        if (!data.isEmpty()) {
            int index = ((DynamicLoader) loader).getStartIndex();
            if (index == 0) {
                mDynamics.clear();
                mDynamics.addAll(0, data);
            } else {
                mDynamics.addAll(data);
            }
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }

        // Runs whether or not data arrived, so the refresh spinner always stops and the list, or
        // its empty text, is shown.
        if (null != getPullRefreshListView()) {
            getPullRefreshListView().onRefreshComplete();
        }
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<DynamicModel>> loader) {
    }
}
