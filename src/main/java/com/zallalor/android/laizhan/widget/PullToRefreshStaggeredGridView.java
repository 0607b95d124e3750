/*
 * Plugs a StaggeredGridView into the pull-to-refresh library's adapter-view base, which builds the
 * grid through createRefreshableView and pulls only vertically.
 */
package com.zallalor.android.laizhan.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh around a StaggeredGridView, as PullToRefreshListView is around a ListView.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        StaggeredGridView grid = new StaggeredGridView(context, attrs);
        // The grid takes the android.R.id.list id, so code that finds the list by that id gets the
        // grid.
        grid.setId(android.R.id.list);
        return grid;
    }
}
