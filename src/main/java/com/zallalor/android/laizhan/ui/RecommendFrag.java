/*
 * Shows recommendations as a staggered grid under a header pager: special recommends fill the
 * pager and normal recommends fill the grid. onViewCreated seeds both lists from
 * RecommendListManager's caches, wires the adapters and pull-to-refresh, and starts loader 0 with
 * a refreshing flag. Pull-down restarts the loader with that flag, while pull-up and reaching the
 * last item restart it without args. Both lists are shared by reference with the adapters and with
 * mLoadInfo, which every RecommendLoader receives, and onLoadFinished refills them in place. A
 * lottery bar is shown or hidden with a height animation.
 */
package com.zallalor.android.laizhan.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.etsy.android.grid.StaggeredGridView;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.recommendlistmanager.RecommendListManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.ui.adapter.RecommendPagerAdapter;
import com.zallalor.android.laizhan.ui.adapter.UserAdapter2;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.zallalor.android.laizhan.ui.loader.RecommendLoader;
import com.zallalor.android.laizhan.util.Utils;
import com.zallalor.android.laizhan.widget.ChangeYSizeAnimation;
import com.zallalor.android.laizhan.widget.HeadViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RecommendFrag extends BaseSGVFragment implements LoaderManager.LoaderCallbacks<RecommendLoader.RecommendInfo> {

    private static final String TAG = "RecommendFrag";

    /**
     * The pager header is inflated in onCreateView but only added to the grid in onViewCreated.
     * These three views are nulled in onDestroyView and rebuilt on the next onCreateView.
     */
    View mHeader;
    HeadViewPager mViewPager;
    CirclePageIndicator mIndicator;

    UserAdapter2 mAdapter;

    RecommendPagerAdapter mPagerAdapter;

    /**
     * Created once in onCreate and pointed at the two lists below, so each loader built in
     * onCreateLoader sees the lists as they are currently displayed.
     */
    RecommendLoader.RecommendInfo mLoadInfo;

    /**
     * Keeps the pager at half its width, e.g. width 720 gives height 360, and changes layout
     * params only when the height differs. The listener removes itself after the first pass with a
     * positive width, so every layout pass rechecks until then.
     */
    final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onGlobalLayout() {
            if (mViewPager != null) {
                int width = mViewPager.getWidth();
                Log.e(TAG, "pager listener " + mViewPager.getWidth());
                if (width > 0) {
                    int height = width / 2;
                    if (height != mViewPager.getHeight()) {
                        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
                        lp.height = height;
                        mViewPager.setLayoutParams(lp);
                    }
                    // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN, hence
                    // @TargetApi), so older releases need the deprecated
                    // removeGlobalOnLayoutListener.
                    if (Utils.hasJellyBean()) {
                        mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        }
    };
    /**
     * Final and refilled with clear/addAll, never replaced, because the pager adapter, the grid
     * adapter and mLoadInfo all hold these same instances.
     */
    final List<Object> mSpecialRecommends = new ArrayList<Object>();
    final List<Object> mNormalRecommends = new ArrayList<Object>();

    /**
     * Set from each load, so automatic paging stops while the latest load reports no more.
     */
    boolean mHasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wiring happens before onViewCreated starts any loader, so the first loader already
        // sees these lists.
        mLoadInfo = new RecommendLoader.RecommendInfo();
        mLoadInfo.specialRecommends = mSpecialRecommends;
        mLoadInfo.normalRecommends = mNormalRecommends;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        // Inflated with a null parent because the grid adopts it later as a header view.
        mHeader = inflater.inflate(R.layout.list_header_pager, null);
        mViewPager = (HeadViewPager) mHeader.findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) mHeader.findViewById(R.id.indicator);
        return inflater.inflate(R.layout.frag_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before anything touches mLotteryBar, which stays null until injection.
        ButterKnife.inject(this, view);

        // Seeds from cache slot 0 (special) and slot 1 (normal), so cached content shows before
        // the first load finishes.
        mSpecialRecommends.clear();
        mSpecialRecommends.addAll(RecommendListManager.getInstance().getRecommendsCache(0).list);
        mNormalRecommends.clear();
        mNormalRecommends.addAll(RecommendListManager.getInstance().getRecommendsCache(1).list);

        mPagerAdapter = new RecommendPagerAdapter(getActivity(), mSpecialRecommends);
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mViewPager);

        getStaggeredGridView().addHeaderView(mHeader);
        mAdapter = new UserAdapter2(getActivity(), mNormalRecommends);
        getStaggeredGridView().setAdapter(mAdapter);

        // Sizes the pager once it has a width. The listener is removed either by itself or in
        // onDestroyView.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        // BOTH enables pull-down and pull-up, which are dispatched to the two methods of the
        // OnRefreshListener2 below.
        getPullRefreshStaggeredGridView().setMode(PullToRefreshBase.Mode.BOTH);

        getPullRefreshStaggeredGridView().setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<StaggeredGridView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<StaggeredGridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                // Runs on pull state changes: it clears the last-updated label when online and
                // otherwise shows the no-network text there.
                if (Utils.isNetworkConnected(getActivity())) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
                } else {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.error_no_network));
                }
            }
        });
        getPullRefreshStaggeredGridView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {

                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                Log.d(TAG, RecommendFrag.this + " load more data");
                // With no args, onCreateLoader builds the new loader with refreshing false.
                // restartLoader also drops any loader still running.
                getLoaderManager().restartLoader(0, null, RecommendFrag.this);
            }
        });

        getPullRefreshStaggeredGridView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Automatic paging waits until the last load reported more data and the grid holds
                // items, so an empty list never triggers a load-more.
                if (mHasMore && !mNormalRecommends.isEmpty()) {
                    Log.d(TAG, RecommendFrag.this + " load more data");
                    getLoaderManager().restartLoader(0, null, RecommendFrag.this);
                }
            }

        });

        // Pauses image loading while the grid scrolls and while it flings, which is what the two
        // true flags select.
        getStaggeredGridView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // initLoader reuses a loader 0 that survives a view rebuild. In that case these args are
        // ignored and its last result is delivered again.
        Bundle b = new Bundle();
        b.putBoolean("refreshing", true);
        getLoaderManager().initLoader(0, b, this);
        Log.d(TAG, this + " init data");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by pull-down. Unlike initLoader, restartLoader always builds a new RecommendLoader,
     * here with refreshing true.
     */
    void refreshData() {
        Log.d(TAG, this + " refresh data");

        Bundle b = new Bundle();
        b.putBoolean("refreshing", true);
        getLoaderManager().restartLoader(0, b, this);
    }

    /**
     * Detaches the layout listener before nulling mViewPager, because both the listener and its
     * removal go through mViewPager. ButterKnife.reset then clears mLotteryBar.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (Utils.hasJellyBean()) {
            mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        } else {
            mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        }
        mHeader = null;
        mViewPager = null;
        mIndicator = null;

        ButterKnife.reset(this);
    }

    @Override
    public Loader<RecommendLoader.RecommendInfo> onCreateLoader(int id, Bundle args) {

        boolean refreshing = false;

        // Only a bundle with refreshing set to true counts, so the null args from pull-up or
        // last-item paging give false.
        if (args != null && args.getBoolean("refreshing", false)) {
            refreshing = true;
        }
        Log.d(TAG, "onCreateLoader " + refreshing);
        return new RecommendLoader(getActivity(), mLoadInfo, refreshing);
    }

    @Override
    public void onLoadFinished(Loader<RecommendLoader.RecommendInfo> loader, RecommendLoader.RecommendInfo data) {
        Log.d(TAG, "onLoadFinished " + data);
        // The cast holds because onCreateLoader only creates RecommendLoader. The flag then gates
        // onLastItemVisible.
        mHasMore = ((RecommendLoader) loader).isHasMore();

        // Contents are replaced in place and each adapter is notified. The adapters are
        // null-checked because they exist only after onViewCreated.
        mSpecialRecommends.clear();
        mSpecialRecommends.addAll(data.specialRecommends);
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }

        mNormalRecommends.clear();
        mNormalRecommends.addAll(data.normalRecommends);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Ends the pull indicator after a pull in either direction and after the initial load.
        if (getPullRefreshStaggeredGridView() != null) {
            getPullRefreshStaggeredGridView().onRefreshComplete();
        }
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<RecommendLoader.RecommendInfo> loader) {
        //Do nothing
    }

    /**
     * Dispatches by item type: an account opens the seller page and a match opens the competition
     * page. Any other item, including null, is ignored.
     */
    @Override
    public void onListItemClick(StaggeredGridView l, View v, int position, long id) {

        Object obj = l.getItemAtPosition(position);
        if (obj instanceof SAccountModel) {
            SellerHomeActivity.startSellerActivity(getActivity(), (SAccountModel) obj);
        } else if (obj instanceof SMatchInfo) {
            CompetitionActivity.startCompetitionActivity(getActivity(), (SMatchInfo) obj);
        }
    }


    @OnClick(R.id.lottery_bar)
    void gotoShake() {
        // When AccountInfo has no current user, a dialog tagged no-user is shown instead of
        // opening ShakeActivity.
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (account == null) {
            NoUserDialogFrag dialog = NoUserDialogFrag.newInstance();
            dialog.show(getFragmentManager(), "no-user");
        } else {
            Intent intent = new Intent(getActivity(), ShakeActivity.class);
            startActivity(intent);
        }
    }


    //Lottery bar
    @InjectView(R.id.lottery_bar)
    View mLotteryBar;

    @OnClick(R.id.btn_close)
    void closeLotteryBar() {
        // Records that the user closed the bar, then hides it with animation.
        mLotteryShow = false;
        hideLotteryBar(true);
    }

    boolean mLotteryShow;


    /**
     * Does nothing when the bar is already visible. The animated path measures the bar to find its
     * height h, then grows it from 0 toward h over 300 ms through a WrapContentHeightSpec with an
     * accelerate-decelerate curve.
     */
    public void showLotteryBar(boolean animated) {
        if (mLotteryBar.getVisibility() != View.VISIBLE) {
            if (!animated) {
                mLotteryBar.setVisibility(View.VISIBLE);
            } else {

                // Measures against the parent, with the exact width and at most the parent's
                // height, because a bar that is not yet shown has no usable measured height.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(((ViewGroup)mLotteryBar.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(((ViewGroup)mLotteryBar.getParent()).getHeight(), View.MeasureSpec.AT_MOST);
                mLotteryBar.measure(widthMeasureSpec, heightMeasureSpec);

                int h = mLotteryBar.getMeasuredHeight();
                ChangeYSizeAnimation.MarginSpec marginSpec = new ChangeYSizeAnimation.MarginSpec(0, 0);
                ChangeYSizeAnimation.HeightSpec heightSpec = new ChangeYSizeAnimation.WrapContentHeightSpec(h);
                AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                ChangeYSizeAnimation animation = new ChangeYSizeAnimation(mLotteryBar, heightSpec, marginSpec);
                animation.setInterpolator(interpolator);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Collapsing the bar to height 0 before making it visible keeps it from
                        // appearing at full size for a frame before the growth starts.
                        ViewGroup.LayoutParams lp = mLotteryBar.getLayoutParams();
                        lp.height = 0;
                        mLotteryBar.setLayoutParams(lp);
                        mLotteryBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLotteryBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });

                mLotteryBar.startAnimation(animation);

            }
        }
    }

    /**
     * Does nothing when the bar is already GONE. The animated path shrinks it to height 0 over 300
     * ms and sets GONE only when the animation ends. Until then the bar stays VISIBLE, so a repeat
     * call starts another animation.
     */
    public void hideLotteryBar(boolean animated) {
        if (mLotteryBar.getVisibility() != View.GONE) {
            if (!animated) {
                mLotteryBar.setVisibility(View.GONE);
            } else {
                ChangeYSizeAnimation.MarginSpec marginSpec = new ChangeYSizeAnimation.MarginSpec(0, 0);
                ChangeYSizeAnimation.HeightSpec heightSpec = new ChangeYSizeAnimation.HeightSpec(0);
                AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                ChangeYSizeAnimation animation = new ChangeYSizeAnimation(mLotteryBar, heightSpec, marginSpec);
                animation.setInterpolator(interpolator);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLotteryBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });

                mLotteryBar.startAnimation(animation);

            }
        }
    }


}
