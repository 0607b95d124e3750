/*
 * Acts as the TabHost's change listener. Each tab's TabHost content is an empty view, and the real
 * page is a fragment in the given container, found by the tab's tag. addTab registers a tab and
 * detaches any fragment restored under its tag. onTabChanged detaches the previous tab's fragment
 * and attaches or creates the new one in one transaction. mLastTab is the only record of which
 * fragment is showing.
 */
package com.zallalor.android.laizhan.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * Shows one fragment per tab of a TabHost in a container of its own: a tab's fragment is made on
 * its first selection and detached, not destroyed, while another tab is shown.
 */
public class TabManager implements TabHost.OnTabChangeListener {

    /**
     * Tag, fragment class and arguments for one tab. The fragment stays null until the tab is
     * first shown or a restored fragment is found for its tag.
     */
    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Gives TabHost a zero-size view, because the page is shown in the fragment container rather
     * than in the TabHost content area.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    private final FragmentActivity mActivity;
    private final FragmentManager mFragmentManager;
    private final TabHost mTabHost;
    private final int mContainerId;
    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
    private TabInfo mLastTab;

    public TabManager(FragmentActivity activity, FragmentManager fragmentManager, TabHost tabHost, int containerId) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mTabHost = tabHost;
        mContainerId = containerId;
        // Registering here, before any addTab, means the first tab selected by TabHost when it is
        // added already goes through onTabChanged.
        mTabHost.setOnTabChangedListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mActivity));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        // A fragment restored with the activity's state is detached until its tab is shown.
        info.fragment = mFragmentManager.findFragmentByTag(tag);
        // Without this, several restored fragments could sit in the container at once, under
        // whichever tab is current.
        if (info.fragment != null && !info.fragment.isDetached()) {
            mFragmentManager.beginTransaction().detach(info.fragment).commit();
        }
        // A duplicate tag replaces the earlier entry in the map.
        mTabs.put(tag, info);
        mTabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = mTabs.get(tabId);
        // Selecting the tab that is already shown does nothing.
        if (mLastTab != newTab) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.detach(mLastTab.fragment);
            }
            if (newTab != null) {
                if (newTab.fragment == null) {
                    // The fragment is added under the tab's tag, which is what addTab's
                    // findFragmentByTag looks up after the activity is restored.
                    newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                    ft.add(mContainerId, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }
            mLastTab = newTab;
            ft.commit();
            // Runs the commit at once, so the new fragment's views exist when this listener
            // returns.
            mFragmentManager.executePendingTransactions();
        }
    }
}
