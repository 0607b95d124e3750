/*
 * Drives the browsing screens of MainActivity against the StubServers backend: recommendations,
 * the goddess and master lists with search, filter, sort and paging, the top 10 tab, and tab
 * switching. What each list shows is read from its adapter. The static helpers pick SAccountModel
 * rows out of adapters that may also hold other item types, such as SMatchInfo. Accounts added
 * through Accounts.register and approve lengthen the lists. setReachable(false) and a null network
 * are undone in finally blocks so that later steps reach the backend again.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.updatepersoninfomanager.UpdatePersonInfoManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.util.ModelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BrowsingUiTest {

    /**
     * Keeps only the SAccountModel items, in adapter order.
     */
    static List<SAccountModel> people(ListAdapter adapter) {
        List<SAccountModel> found = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SAccountModel) {
                found.add((SAccountModel) adapter.getItem(i));
            }
        }
        return found;
    }

    /**
     * Counts the items that are instances of the given type.
     */
    static int count(ListAdapter adapter, Class<?> type) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            n += type.isInstance(adapter.getItem(i)) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the position of the first item of the given type, or -1 if there is none.
     */
    static int first(ListAdapter adapter, Class<?> type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the usernames of the people in the adapter, in adapter order.
     */
    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (SAccountModel a : people(adapter)) {
            names.add(a.username);
        }
        return names;
    }

    @Test
    public void recommendationsRefreshPageAndOpenWhatIsTapped() throws Exception {
        // Nine approved accounts are added so there is more to load than the first 10
        // recommendations.
        for (int i = 0; i < 9; i++) {
            StubServers.backend().approve(Accounts.register(Accounts.freshMobile(), "abc123", "推荐" + i, "0"));
        }
        MainActivity main = Ui.launch(MainActivity.class);
        RecommendFrag frag = (RecommendFrag) main.getSupportFragmentManager().findFragmentByTag("recommend");
        StaggeredGridView grid = frag.getStaggeredGridView();
        // The first load fills exactly 10 normal recommendations, and the view pager must have at
        // least 3 pages.
        Ui.waitFor(() -> frag.mNormalRecommends.size() == 10);
        assertTrue(((ViewPager) frag.getView().findViewById(R.id.view_pager)).getAdapter().getCount() >= 3);

        // Pulling with true grows the list past 10. Pulling with false brings it back to 10.
        Ui.pull(frag.getPullRefreshStaggeredGridView(), true);
        Ui.waitFor(() -> frag.mNormalRecommends.size() > 10);
        Ui.pull(frag.getPullRefreshStaggeredGridView(), false);
        Ui.waitFor(() -> frag.mNormalRecommends.size() == 10);

        // Tapping a person opens SellerHomeActivity, and tapping a match item opens
        // CompetitionActivity.
        Ui.tapRow(grid, item -> item instanceof SAccountModel);
        assertNotNull(Ui.follow(main, SellerHomeActivity.class));
        Ui.tapRow(grid, item -> item instanceof SMatchInfo);
        assertNotNull(Ui.follow(main, CompetitionActivity.class));

        // With no one signed in, the lottery bar shows the fragment tagged "no-user". After
        // sign-in, it opens ShakeActivity.
        Ui.click(main, R.id.lottery_bar);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("no-user"));
        Accounts.signedIn("摇奖", "1");
        Ui.click(main, R.id.lottery_bar);
        assertNotNull(Ui.follow(main, ShakeActivity.class));
    }

    @Test
    public void goddessAndMasterListsSearchFilterSortAndPage() throws Exception {
        SAccountModel me = Accounts.signedIn("找人", "1");
        // The user's city is saved to the backend before the lists load, ahead of the city filter
        // checked below.
        me.city = "310000";
        UpdatePersonInfoManager.getInstance().updatePersonInfo(me);
        MainActivity main = Ui.launch(MainActivity.class);
        Ui.click(main, R.id.radio_button1);
        // On segment1 the master list shows 阿杰 but not 小雪. segment0 shows the goddess list, where
        // the reverse holds.
        Ui.click(main, R.id.segment1);
        MasterListFrag masters = (MasterListFrag) main.getSupportFragmentManager().findFragmentByTag("master");
        Ui.waitFor(() -> names(masters.getStaggeredGridView().getAdapter()).contains("阿杰"));
        assertTrue(!names(masters.getStaggeredGridView().getAdapter()).contains("小雪"));
        Ui.click(main, R.id.segment0);
        GodnessListFrag goddesses = (GodnessListFrag) main.getSupportFragmentManager().findFragmentByTag("goddness");
        StaggeredGridView grid = goddesses.getStaggeredGridView();
        Ui.waitFor(() -> names(grid.getAdapter()).contains("小雪"));
        assertTrue(!names(grid.getAdapter()).contains("阿杰"));

        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        // Submitting a query reloads the grid. "无此人" matches no one, and "糖" matches only 糖糖.
        search.setQuery("无此人", true);
        Ui.waitFor(() -> names(grid.getAdapter()).isEmpty());
        search.setQuery("糖", true);
        Ui.waitFor(() -> names(grid.getAdapter()).equals(java.util.Collections.singletonList("糖糖")));

        shadowOf(main).clickMenuItem(R.id.menu_filter_by_city);
        // Turning on the city filter keeps 糖糖 as the only result.
        Ui.waitFor(() -> names(grid.getAdapter()).equals(java.util.Collections.singletonList("糖糖")));
        // Sorting by rating must give star values that never rise down the list.
        // ModelUtils.parseFloat reads them from strings.
        shadowOf(main).clickMenuItem(R.id.menu_sort_by_rating);
        Ui.waitFor(() -> names(grid.getAdapter()).size() >= 2);
        List<SAccountModel> rated = people(grid.getAdapter());
        for (int i = 1; i < rated.size(); i++) {
            assertTrue(ModelUtils.parseFloat(rated.get(i - 1).star) >= ModelUtils.parseFloat(rated.get(i).star));
        }
        // Ten more goddesses are approved, so sorting by time puts the last one, 新女神9, first.
        for (int i = 0; i < 10; i++) {
            StubServers.backend().approve(Accounts.register(Accounts.freshMobile(), "abc123", "新女神" + i, "0"));
        }
        shadowOf(main).clickMenuItem(R.id.menu_sort_by_time);
        Ui.waitFor(() -> "新女神9".equals(names(grid.getAdapter()).get(0)));
        // a full first page after the short search results pages on again
        assertTrue(goddesses.mHasMore);

        // Pulls up to 20 times until mHasMore turns false. One more pull must then show the
        // no-more toast.
        for (int i = 0; i < 20 && goddesses.mHasMore; i++) {
            Ui.pull(goddesses.getPullRefreshStaggeredGridView(), true);
        }
        Ui.pull(goddesses.getPullRefreshStaggeredGridView(), true);
        assertEquals(main.getString(R.string.no_more_godness_toast), Ui.toast());
        Ui.tapRow(grid, item -> item instanceof SAccountModel);
        assertNotNull(Ui.follow(main, SellerHomeActivity.class));

    }

    @Test
    public void theTop10TabRanksByRatingAndOpensTheCompanion() throws Exception {
        MainActivity main = Ui.launch(MainActivity.class);
        // Even with the backend unreachable, the top 10 tab ends up showing its list container.
        StubServers.backend().setReachable(false);
        try {
            Ui.click(main, R.id.radio_button2);
            Top10Frag failed = (Top10Frag) main.getSupportFragmentManager().findFragmentByTag("top10");
            Ui.waitFor(() -> failed.mListContainer.isShown());
        } finally {
            StubServers.backend().setReachable(true);
        }
        // The tab is left and opened again so Top10Frag loads while the backend is reachable.
        Ui.click(main, R.id.radio_button0);
        Ui.click(main, R.id.radio_button2);
        Top10Frag top = (Top10Frag) main.getSupportFragmentManager().findFragmentByTag("top10");
        ListView list = top.getListView();
        // The list must hold between 4 and 10 people, ordered with star values that never rise.
        Ui.waitFor(() -> people(list.getAdapter()).size() >= 4);
        List<SAccountModel> ranked = people(list.getAdapter());
        assertTrue(ranked.size() <= 10);
        for (int i = 1; i < ranked.size(); i++) {
            assertTrue(ModelUtils.parseFloat(ranked.get(i - 1).star) >= ModelUtils.parseFloat(ranked.get(i).star));
        }
        Ui.tapRow(list, item -> item instanceof SAccountModel);
        SellerHomeActivity page = Ui.follow(main, SellerHomeActivity.class);
        // The first person in the list is tapped, and the page that opens is titled with that
        // person's username.
        assertEquals(ranked.get(0).username, page.getTitle().toString());
    }

    @Test
    public void theTabsSwitchAndTheChoiceSurvivesRecreation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(controller.get(), R.id.radio_button1);
        Ui.click(controller.get(), R.id.segment2);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("competition").isVisible());
        // After recreate, the competition fragment must be visible again and segment2 must still
        // be selected.
        controller.recreate();
        Ui.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("competition") != null
                && controller.get().getSupportFragmentManager().findFragmentByTag("competition").isVisible());
        assertTrue(controller.get().findViewById(R.id.segment2).isSelected());
    }

    @Test
    public void offlineTheCachedFirstPagesStillShow() throws Exception {
        // The online run fills the recommendations and the goddess list first, so their first
        // pages are cached.
        MainActivity online = Ui.launch(MainActivity.class);
        RecommendFrag recommend = (RecommendFrag) online.getSupportFragmentManager().findFragmentByTag("recommend");
        Ui.waitFor(() -> !recommend.mNormalRecommends.isEmpty());
        Ui.click(online, R.id.radio_button1);
        GodnessListFrag goddesses = (GodnessListFrag) online.getSupportFragmentManager().findFragmentByTag("goddness");
        Ui.waitFor(() -> names(goddesses.getStaggeredGridView().getAdapter()).contains("小雪"));

        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the device network and the backend are cut, so only what was stored earlier can
        // fill the lists.
        shadowOf(cm).setActiveNetworkInfo(null);
        StubServers.backend().setReachable(false);
        try {
            MainActivity offline = Ui.launch(MainActivity.class);
            RecommendFrag cached = (RecommendFrag) offline.getSupportFragmentManager().findFragmentByTag("recommend");
            // With no reply to wait for, the test settles for a fixed 1000 before checking.
            Ui.settle(1000);
            assertTrue(!cached.mNormalRecommends.isEmpty());
            Ui.click(offline, R.id.radio_button1);
            GodnessListFrag cachedGoddesses = (GodnessListFrag) offline.getSupportFragmentManager().findFragmentByTag("goddness");
            Ui.settle(1000);
            assertTrue(names(cachedGoddesses.getStaggeredGridView().getAdapter()).contains("小雪"));
        } finally {
            StubServers.backend().setReachable(true);
        }
    }
}
