/*
 * Shows accounts from GodnessLoader in a pull-to-refresh staggered grid, starting with the cached
 * goddess list until the first load returns. Every request goes through one shared mSearchBundle.
 * Its keyWord, searchType, ordertype and game keys hold the current search or filter, and
 * start-index chooses between a fresh page from 0 and a page appended after the users already
 * held. Pull-down, pull-up, reaching the last item, the search view and the options menu each
 * update that bundle and restart loader 0. onLoadFinished then replaces or extends mUsers by the
 * loader's start index and records whether more pages exist.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.godnesslistmanager.GodnessListManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.adapter.UserAdapter2;
import com.zallalor.android.laizhan.ui.loader.GodnessLoader;
import com.zallalor.android.laizhan.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GodnessListFrag extends BaseSGVFragment implements LoaderManager.LoaderCallbacks<List<SAccountModel>> {

    private static final String TAG = "GodnessListFrag";
    /**
     * Seeded from the cache in onCreate and kept across view re-creation. The adapter wraps this
     * same list.
     */
    final List<SAccountModel> mUsers = new ArrayList<SAccountModel>();
    //有更多
    boolean mHasMore = true;


    UserAdapter2 mAdapter;

    /**
     * The same bundle is passed to every restart, so keys persist between requests. Paging changes
     * only start-index and keeps the current search or filter.
     */
    Bundle mSearchBundle;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hitting the home option in MainActivity expands the hidden search item. The cast
        // requires MainActivity to be the host.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setOnHomeOptionSelectListener(new MainActivity.OnHomeOptionSelectListener() {
            @Override
            public void onHomeOptionSelected() {
                if (mSearchMenuItem != null) {
                    MenuItemCompat.expandActionView(mSearchMenuItem);
                }
            }
        });

    }

    void initCacheData() {
        mUsers.clear();
        // Copies the cached list so the grid has content before the first load finishes.
        mUsers.addAll(GodnessListManager.getInstance().getGoddessListCache().list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than with the view, so the filter keys survive view
        // re-creation.
        mSearchBundle = new Bundle();
        initCacheData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new UserAdapter2(getActivity(), mUsers);
        getStaggeredGridView().setAdapter(mAdapter);

        // BOTH enables pull-down to reload and pull-up to load more.
        getPullRefreshStaggeredGridView().setMode(PullToRefreshBase.Mode.BOTH);
        //下拉Label
        getPullRefreshStaggeredGridView()
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<StaggeredGridView>() {
                    @Override
                    public void onPullEvent(
                            PullToRefreshBase<StaggeredGridView> refreshView,
                            PullToRefreshBase.State state,
                            PullToRefreshBase.Mode direction) {
                        // The label shows the no-network text only when no connection is
                        // available, and is cleared otherwise.
                        if (Utils.isNetworkConnected(getActivity())) {
                            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
                        } else {
                            refreshView
                                    .getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(
                                            getString(R.string.error_no_network));
                        }
                    }
                });
//下拉刷新监听
        getPullRefreshStaggeredGridView()
                .setOnRefreshListener(
                        new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
                            @Override
                            public void onPullDownToRefresh(
                                    PullToRefreshBase<StaggeredGridView> refreshView) {
                                Log.d(TAG, GodnessListFrag.this + " refresh data");
                                // Index 0 makes onLoadFinished replace the list.
                                mSearchBundle.putInt("start-index", 0);
                                getLoaderManager().restartLoader(0, mSearchBundle,
                                        GodnessListFrag.this);
                                // This is set right away, but onLoadFinished overwrites it with
                                // the loader's answer.
                                mHasMore = true;
                            }

                            @Override
                            public void onPullUpToRefresh(
                                    PullToRefreshBase<StaggeredGridView> refreshView) {
                                Log.d(TAG, GodnessListFrag.this + " load more data");
                                // The next page starts after the users held. For example, with 20
                                // users the loader asks from index 20 and the results are
                                // appended.
                                mSearchBundle.putInt("start-index", mUsers.size());
                                getLoaderManager().restartLoader(0, mSearchBundle,
                                        GodnessListFrag.this);
                                // The load is still requested when no more pages are expected. The
                                // toast only tells the user.
                                if (!mHasMore) {
                                    Toast.makeText(getActivity(),
                                            R.string.no_more_godness_toast, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });

        getPullRefreshStaggeredGridView().setOnLastItemVisibleListener(
                new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // An empty list is skipped because its size would be index 0, which would
                        // reload instead of append.
                        if (mHasMore && !mUsers.isEmpty()) {
                            Log.d(TAG, GodnessListFrag.this + " load more data");
                            mSearchBundle.putInt("start-index", mUsers.size());
                            getLoaderManager().restartLoader(0, mSearchBundle, GodnessListFrag.this);
                        }
                    }
                });


        // Pauses image loading while the grid scrolls and while it flings.
        getStaggeredGridView().setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(),
                        true, true));
        // The first request carries only start-index, so the loader gets searchType and ordertype
        // as 0 and keyWord and game as null.
        mSearchBundle.putInt("start-index", 0);
        getLoaderManager().initLoader(0, mSearchBundle, this);

        Log.d(TAG, GodnessListFrag.this + " init data");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home button shows a search icon only while this fragment is resumed. onPause hides
        // it again.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_search);

    }

    @Override
    public void onPause() {
        super.onPause();
        getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onListItemClick(StaggeredGridView l, View v, int position,
            long id) {
        SAccountModel user = (SAccountModel) l.getItemAtPosition(position);
        if (user != null) {
            SellerHomeActivity.startSellerActivity(getActivity(), user);
        }
    }

    @Override
    public Loader<List<SAccountModel>> onCreateLoader(int id, Bundle args) {
        // Missing keys read as 0 or null from the bundle.
        int index = args.getInt("start-index");

        String searchWord = args.getString("keyWord");
        int searchType = args.getInt("searchType");
        int ordertype = args.getInt("ordertype");
        String game = args.getString("game");

        Log.d(TAG, "onCreateLoader " + index);
        return new GodnessLoader(getActivity(), searchWord, searchType, index, ordertype, game);

    }

    @Override
    public void onLoadFinished(Loader<List<SAccountModel>> loader,
            List<SAccountModel> data) {
        Log.d(TAG, "onLoadFinished " + data);
        // The cast is safe because onCreateLoader only creates GodnessLoader instances.
        GodnessLoader godnessLoader = (GodnessLoader) loader;
        // The latest load decides, so a new search or filter turns paging back on.
        mHasMore = godnessLoader.isHasMore();
        // A failed load leaves mUsers untouched; an answered search from index 0 that found
        // nobody empties it.
        if (!data.isEmpty()) {
            // Index 0 means a fresh search or refresh, so the list is replaced. Any other index
            // appends, so 20 users plus a page of 10 gives 30.
            int index = godnessLoader.getStartIndex();
            if (index == 0) {
                mUsers.clear();
                mUsers.addAll(0, data);
            } else {
                mUsers.addAll(data);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (godnessLoader.getStartIndex() == 0 && godnessLoader.getLoadResult().errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                mUsers.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        // The pull indicator is ended only when the view still exists.
        if (getPullRefreshStaggeredGridView() != null) {
            getPullRefreshStaggeredGridView().onRefreshComplete();
        }

        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<SAccountModel>> loader) {

    }

    /**
     * Non-null only between onCreateOptionsMenu and onDestroyOptionsMenu. Users of this field
     * check for null.
     */
    MenuItem mSearchMenuItem;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.godness, menu);
        mSearchMenuItem = menu.findItem(R.id.menu_search);
        // The search item starts hidden and is only opened through the home option.
        mSearchMenuItem.setVisible(false);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        // Submitting and every text change both restart from index 0 with searchType 1, so each
        // typed character starts a new load.
        final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                mSearchBundle.putString("keyWord", s);
                mSearchBundle.putInt("searchType",1);
                mSearchBundle.putInt("ordertype",-1);
                mSearchBundle.putString("game",null);
                mSearchBundle.putInt("start-index", 0);
                getLoaderManager().restartLoader(0, mSearchBundle, GodnessListFrag.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mSearchBundle.putString("keyWord", s);
                mSearchBundle.putInt("searchType",1);
                mSearchBundle.putInt("ordertype",-1);
                mSearchBundle.putString("game",null);
                mSearchBundle.putInt("start-index", 0);
                getLoaderManager().restartLoader(0, mSearchBundle, GodnessListFrag.this);
                return true;
            }
        };
        searchView.setOnQueryTextListener(listener);

        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        // The city filter appears only for a signed-in user with a non-empty city.
        if (user != null && !TextUtils.isEmpty(user.city)) {
            menu.findItem(R.id.menu_filter_by_city).setVisible(true);
        } else {
            menu.findItem(R.id.menu_filter_by_city).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu choice closes an open search first.
        if (mSearchMenuItem != null) {
            MenuItemCompat.collapseActionView(mSearchMenuItem);
        }

        // Clears the keyword, filter and game, and reloads from index 0 with searchType and
        // ordertype set to -1.
        if (id == R.id.menu_all) {
            mSearchBundle.putString("keyWord", null);
            mSearchBundle.putInt("ordertype",-1);
            mSearchBundle.putInt("searchType",-1);
            mSearchBundle.putString("game",null);
            mSearchBundle.putInt("start-index", 0);
            getLoaderManager().restartLoader(0, mSearchBundle, this);

        } else if (id == R.id.menu_filter_by_city) {
            // The user's city is sent as the keyword with searchType 2.
            SAccountModel user = AccountInfo.getInstance().getCurrentUser();
            if (user != null) {

                mSearchBundle.putString("keyWord", user.city);
                mSearchBundle.putInt("searchType",2);
                mSearchBundle.putInt("ordertype",-1);
                mSearchBundle.putString("game",null);
                mSearchBundle.putInt("start-index", 0);
                getLoaderManager().restartLoader(0, mSearchBundle, this);

            }

        } else if (id == R.id.menu_sort_by_rating) {
            // The rating choice sets ordertype 1, and the time choice sets ordertype 2. Both drop
            // any keyword or filter.
            mSearchBundle.putInt("ordertype",1);
            mSearchBundle.putString("keyWord", null);
            mSearchBundle.putInt("searchType",-1);
            mSearchBundle.putString("game",null);
            mSearchBundle.putInt("start-index", 0);
            getLoaderManager().restartLoader(0, mSearchBundle, this);

        } else if (id == R.id.menu_sort_by_time) {
            mSearchBundle.putInt("ordertype",2);
            mSearchBundle.putString("keyWord", null);
            mSearchBundle.putInt("searchType",-1);
            mSearchBundle.putString("game",null);

            mSearchBundle.putInt("start-index", 0);
            getLoaderManager().restartLoader(0, mSearchBundle, this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Dropping the item stops the home listener and menu handling from touching a destroyed
        // menu.
        mSearchMenuItem = null;
    }

}
