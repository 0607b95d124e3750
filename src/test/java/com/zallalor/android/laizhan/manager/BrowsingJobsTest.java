/*
 * Calls the list, recommendation and match managers directly against the local backend and checks
 * filtering, paging, sorting, caching and enrolment rules from the rows they return. The names
 * helper turns a result into usernames so that results can be compared as lists. Only the
 * enrolment test signs a user in. The list tests read accounts the backend already holds, such as
 * 小雪, 糖糖, 阿杰 and 老王.
 */
package com.zallalor.android.laizhan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.manager.godlistmanager.GodListManager;
import com.zallalor.android.laizhan.manager.godnesslistmanager.GodnessListManager;
import com.zallalor.android.laizhan.manager.matchmanager.MatchManager;
import com.zallalor.android.laizhan.manager.recommendlistmanager.RecommendListManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGoMatchModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.model.SResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest {

    /**
     * Every row is cast to SAccountModel, so a result that holds other row types, such as the
     * recommendations, would throw ClassCastException here.
     */
    private static List<String> names(SResponseModel result) {
        List<String> names = new ArrayList<>();
        for (Object o : result.list) {
            names.add(((SAccountModel) o).username);
        }
        return names;
    }

    @Test
    public void companionListsAreSearchedFilteredSortedAndPaged() {
        GodnessListManager goddesses = GodnessListManager.getInstance();
        SResponseModel all = goddesses.getGoddessList("1", "", "", 0, 10, -1, "");
        assertEquals(102, all.errorcode);
        assertTrue(names(all).contains("小雪") && !names(all).contains("阿杰"));
        // The cache holds the same names, in the same order, as the page just fetched.
        assertEquals(names(all), names(goddesses.getGoddessListCache()));
        // The second argument is taken as text when the third is 1 and as the code 330100 when the
        // third is 2, and each filter leaves a single name.
        assertEquals("[糖糖]", names(goddesses.getGoddessList("1", "糖", "1", 0, 10, 0, "")).toString());
        assertEquals("[小雪]", names(goddesses.getGoddessList("1", "330100", "2", 0, 10, 0, "")).toString());
        // Offset 1 with a page size of 1 yields exactly one row.
        assertEquals(1, goddesses.getGoddessList("1", "", "", 1, 1, 1, "").list.size());
        // A page of 1000 counts all rows, and asking from offset total then returns an empty page
        // rather than an error.
        int total = goddesses.getGoddessList("1", "", "", 0, 1000, 1, "").list.size();
        assertEquals(0, goddesses.getGoddessList("1", "", "", total, 10, 1, "").list.size());

        SResponseModel masters = GodListManager.getInstance().getGodList("1", "", "", 0, 10, 1, "");
        assertTrue(names(masters).containsAll(java.util.Arrays.asList("阿杰", "老王")));
        // With the sort argument 1, each star value is at least the next one, for example 4.8
        // before 4.5, and equal values pass.
        for (int i = 1; i < masters.list.size(); i++) {
            assertTrue(Float.parseFloat(((SAccountModel) masters.list.get(i - 1)).star)
                    >= Float.parseFloat(((SAccountModel) masters.list.get(i)).star));
        }
    }

    @Test
    public void recommendationsMixMatchesAndCompanions() {
        // Type 0 with a page size of 5 starts with a match and ends with a companion account.
        SResponseModel special = RecommendListManager.getInstance().getRecommends(0, 0, 5);
        assertEquals(102, special.errorcode);
        assertTrue(special.list.get(0) instanceof SMatchInfo);
        assertTrue(special.list.get(special.list.size() - 1) instanceof SAccountModel);
        SMatchInfo match = (SMatchInfo) special.list.get(0);
        assertTrue(match.background.startsWith("http://127.0.0.1:"));
        // Type 1 with a page size of 10 must return at least 7 rows.
        SResponseModel grid = RecommendListManager.getInstance().getRecommends(1, 0, 10);
        assertEquals(102, grid.errorcode);
        assertTrue(grid.list.size() >= 7);
    }

    @Test
    public void enrolmentChecksTheFormAndMarksTheMatch() {
        SAccountModel me = Accounts.signedIn("选手", "1");
        MatchManager matches = MatchManager.getInstance();
        // The account's first match starts with apply and flag both 0.
        SMatchInfo single = (SMatchInfo) matches.findByAccount(me.accountid, null, 0, 10).list.get(0);
        assertEquals("0", single.apply);
        assertEquals("0", single.flag);

        ArrayList<SGoMatchModel> form = new ArrayList<>();
        SGoMatchModel player = new SGoMatchModel();
        player.matchId = single.matchId;
        player.mobileNo = me.accountid;
        player.name = "选手";
        player.cardNo = "330102199001011234";
        player.flag = "1";
        player.region = "310000";
        player.storeId = "4";
        form.add(player);
        // Region 310000 with store 4 is refused. Switching to 330100 and store 1 lets the same
        // form through once, and sending it again is refused.
        assertNotEquals(102, matches.saveMatchDetail(form).errorcode);
        player.region = "330100";
        player.storeId = "1";
        assertEquals(102, matches.saveMatchDetail(form).errorcode);
        assertNotEquals(102, matches.saveMatchDetail(form).errorcode);
        // The accepted enrolment turns the match's flag to 1, both in the online list and in the
        // per-account cache.
        assertEquals("1", ((SMatchInfo) matches.findByAccount(me.accountid, null, 0, 10).list.get(0)).flag);
        // offline, each account sees its own enrolments
        assertEquals("1", ((SMatchInfo) matches.findByAccountCache(me.accountid).list.get(0)).flag);
        // A mobile never used has an empty cache, so one account's enrolments do not show for
        // another account.
        assertTrue(matches.findByAccountCache(Accounts.freshMobile()).list.isEmpty());

        SMatchInfo team = (SMatchInfo) matches.findByAccount(me.accountid, null, 0, 10).list.get(1);
        player.matchId = team.matchId;
        player.storeId = "2";
        // The second match in the list refuses the same one-player form, even with store 2.
        assertNotEquals(102, matches.saveMatchDetail(form).errorcode);
    }
}
