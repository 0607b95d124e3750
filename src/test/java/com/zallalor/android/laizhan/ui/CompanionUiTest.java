/*
 * Robolectric tests for a companion's page and the screens reached from it, against the stub
 * backend: paging and praising posts, replying in a post's detail, profile photos, the reviews
 * tab, the bottom bar hidden on one's own page, reports, the help screen with its version check,
 * and societies. companionWithAPost registers and approves an account, reads its server id back
 * from the backend, and saves one post with a photo. It returns an SAccountModel built from those
 * values, which the tests pass as the "SellerHomeActivity:user" extra. pageOf finds a page
 * fragment by class, so a test can reach a tab's fragment directly.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.dynamicmanager.DynamicManager;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SDynamicReviewsModel;
import com.zallalor.android.laizhan.model.SReviewsModel;
import com.zallalor.android.laizhan.model.SSocietyModel;
import com.zallalor.android.laizhan.ui.adapter.MenuAdapter;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CompanionUiTest {

    /** A new approved companion with one post; returns the companion as lists show it. */
    static SAccountModel companionWithAPost(String nickName) throws Exception {
        // Registers a new mobile number with password "abc123" and sex "0", then approves it on
        // the stub backend.
        String mobile = Accounts.register(Accounts.freshMobile(), "abc123", nickName, "0");
        StubServers.backend().approve(mobile);
        JSONObject json = StubServers.backend().account(mobile);
        SAccountModel companion = new SAccountModel();
        // serverid comes from the "id" field of the backend's account JSON. The post below must
        // carry that same id to belong to this companion.
        companion.serverid = json.getString("id");
        companion.accountid = mobile;
        companion.username = nickName;
        companion.sex = "0";
        DynamicModel post = new DynamicModel();
        post.serverid = companion.serverid;
        post.content = nickName + "的动态";
        post.photo1 = StubServers.backend().url() + "img/post.png";
        post.photo1w = "240";
        post.photo1h = "320";
        // The save must return errorcode 102, the code that every server call in these tests is
        // checked against.
        assertEquals(102, DynamicManager.getInstance().saveDynamic(post).errorcode);
        return companion;
    }

    static <T extends Fragment> T page(SellerHomeActivity home, Class<T> type) {
        return pageOf(home, type);
    }

    /** The fragment of that class among the screen's pages. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T pageOf(android.support.v4.app.FragmentActivity screen, Class<T> type) {
        // getFragments may return null, which is treated as an empty list. The first fragment of
        // the requested class is returned, or null if there is none.
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    @Test
    public void theCompanionPageShowsPostsProfileAndReviewsButNotTheBarOnOnesOwnPage() throws Exception {
        SAccountModel companion = companionWithAPost("展示");
        Accounts.signedIn("访客", "1");
        SellerHomeActivity home = Ui.launch(SellerHomeActivity.class,
                new android.content.Intent().putExtra("SellerHomeActivity:user", companion));
        // On another user's page the bottom bar is shown.
        assertTrue(Ui.visible(home, R.id.bottom_container));
        SellerDynamicFrag posts = page(home, SellerDynamicFrag.class);
        Ui.waitFor(() -> posts.getListView().getAdapter().getCount() > 2);
        // more posts than a page: paged to the end, then a refresh pages again
        DynamicModel another = new DynamicModel();
        another.serverid = companion.serverid;
        another.photo1 = StubServers.backend().url() + "img/post.png";
        // The companion now has 11 posts: 1 from companionWithAPost and these 10.
        for (int i = 0; i < 10; i++) {
            assertEquals(102, DynamicManager.getInstance().saveDynamic(another).errorcode);
        }
        // A refresh loads a first page of 10. Pulling adds the 11th and clears mHasMore. A second
        // refresh goes back to 10 and sets mHasMore again.
        posts.refreshData();
        Ui.waitFor(() -> posts.mDynamics.size() == 10);
        Ui.pull(posts.getPullRefreshListView(), true);
        Ui.waitFor(() -> posts.mDynamics.size() == 11 && !posts.mHasMore);
        posts.refreshData();
        Ui.waitFor(() -> posts.mDynamics.size() == 10);
        assertTrue(posts.mHasMore);

        // Looks up account 13900000001 by its backend server id and takes the first result. Its
        // page is used to show profile photos.
        SAccountModel withPhotos = (SAccountModel) com.zallalor.android.laizhan.manager.accountmanager.AccountManager
                .getInstance().findAccount(StubServers.backend().account("13900000001").getString("id")).list.get(0);
        SellerHomeActivity photosPage = Ui.launch(SellerHomeActivity.class,
                new android.content.Intent().putExtra("SellerHomeActivity:user", withPhotos));
        ((android.support.v4.view.ViewPager) photosPage.findViewById(R.id.view_pager)).setCurrentItem(1);
        SellerProfileFrag profile = page(photosPage, SellerProfileFrag.class);
        LinearLayout photos = (LinearLayout) profile.getView().findViewById(R.id.photo_container);
        Ui.waitFor(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).findViewById(R.id.image1).performClick();
        assertNotNull(Ui.follow(photosPage, ImagePreview2Activity.class));

        ((android.support.v4.view.ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Pager item 2 is the reviews tab. Only its fragment's presence is checked.
        SellerCommentFrag reviews = page(home, SellerCommentFrag.class);
        assertNotNull(reviews);

        // Opened with the signed-in user as the extra, the page must hide the bottom bar.
        SellerHomeActivity own = Ui.launch(SellerHomeActivity.class, new android.content.Intent()
                .putExtra("SellerHomeActivity:user", com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo.getInstance().getCurrentUser()));
        assertTrue(!Ui.visible(own, R.id.bottom_container));
    }

    @Test
    public void aPostIsPraisedOnceFromTheListAndTheDetailAndRepliedTo() throws Exception {
        SAccountModel companion = companionWithAPost("点赞");
        Accounts.signedIn("赞者", "1");
        SellerHomeActivity home = Ui.launch(SellerHomeActivity.class,
                new android.content.Intent().putExtra("SellerHomeActivity:user", companion));
        SellerDynamicFrag posts = page(home, SellerDynamicFrag.class);
        ListView list = posts.getListView();
        Ui.waitFor(() -> list.getAdapter().getCount() > 2);
        // Keeps the last adapter position whose item is a DynamicModel. Other item types are
        // skipped, and the value stays -1 if none is found.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof DynamicModel) {
                row = i;
            }
        }
        DynamicModel post = (DynamicModel) list.getAdapter().getItem(row);
        // Builds the row view without attaching it, so its praise view can be clicked directly.
        View rowView = list.getAdapter().getView(row, null, list);
        // The first praise sets post.praise to "1" and shows the success toast. The second must
        // show error_praise_again and leave praise at "1".
        rowView.findViewById(R.id.text_b3).performClick();
        Ui.waitFor(() -> "1".equals(post.praise));
        assertEquals(home.getString(R.string.success_praise), Ui.toast());
        rowView.findViewById(R.id.text_b3).performClick();
        Ui.waitFor(() -> home.getString(R.string.error_praise_again).equals(Ui.toast()));
        assertEquals("1", post.praise);
        // the page is left before the answer comes
        ActivityController<SellerHomeActivity> left = Robolectric.buildActivity(SellerHomeActivity.class, home.getIntent()).setup();
        page(left.get(), SellerDynamicFrag.class).onFavoriteClick(null, post);
        left.pause().stop().destroy();
        Ui.settle(500);

        // A final copy of row, so the lambda can use it.
        final int postRow = row;
        Ui.tapRow(list, item -> item == list.getAdapter().getItem(postRow));
        DynamicActivity detail = Ui.follow(home, DynamicActivity.class);
        // The detail screen also refuses a second praise of the same post.
        Ui.click(detail, R.id.btn_favorite);
        Ui.waitFor(() -> detail.getString(R.string.error_praise_again).equals(Ui.toast()));

        Ui.type(detail, R.id.edit_text1, "好厉害");
        Ui.click(detail, R.id.button1);
        // The reply is done when mSendTask is back to null and mReviews holds one entry. It is
        // then read back from the server, keyed by the companion's serverid and the post's time.
        Ui.waitFor(() -> detail.mSendTask == null && detail.mReviews.size() == 1);
        SDynamicReviewsModel reply = (SDynamicReviewsModel) DynamicManager.getInstance()
                .findDynamicReviews(companion.serverid, post.time, 0, 10).list.get(0);
        assertEquals("好厉害", reply.content);
        assertEquals("赞者", reply.nickName);
    }

    @Test
    public void aReportNeedsAReasonAndEvidence() throws Exception {
        SAccountModel companion = companionWithAPost("被举报");
        Accounts.signedIn("举报者", "1");
        SellerHomeActivity home = Ui.launch(SellerHomeActivity.class,
                new android.content.Intent().putExtra("SellerHomeActivity:user", companion));
        Ui.click(home, R.id.button3);
        AccusationActivity report = Ui.follow(home, AccusationActivity.class);
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.radio_group);
        // The reasons arrive asynchronously. Four radio buttons are expected before submitting.
        Ui.waitFor(() -> reasons.getChildCount() == 4);
        // Submitting with no reason checked, then with a reason but no evidence, must give these
        // two toasts in that order.
        Ui.click(report, R.id.button1);
        assertEquals("请选择原因", Ui.toast());
        ((RadioButton) reasons.getChildAt(2)).setChecked(true);
        Ui.click(report, R.id.button1);
        assertEquals("请输入举报证据", Ui.toast());
        Ui.type(report, R.id.edit_text1, "聊天时辱骂");
        Ui.click(report, R.id.button1);
        Ui.waitFor(report::isFinishing);
        // The first saved report must name the companion's serverid as id2.
        JSONObject saved = StubServers.backend().informs().get(0);
        assertEquals(companion.serverid, saved.getString("id2"));
        assertEquals("骚扰辱骂", saved.getString("typeName"));
    }

    @Test
    public void helpOpensTheGuideTheServiceChatAndChecksTheVersion() throws Exception {
        Accounts.signedIn("求助", "1");
        MainActivity main = Ui.launch(MainActivity.class);
        UserFrag me = AccountUiTest.meTab(main);
        Ui.tapRow(me.getListView(), AccountUiTest.menu(R.string.menu_help));
        // Keeps the controller so the help screen's lifecycle can be driven by hand.
        ActivityController<HelpActivity> screen = Ui.following(main, HelpActivity.class);
        HelpActivity help = screen.get();
        Ui.tapRow(help.getListView(), AccountUiTest.menu(R.string.menu_user_guide));
        WebViewActivity guide = Ui.follow(help, WebViewActivity.class);
        assertEquals(StubServers.backend().url() + "app/help.htm",
                shadowOf((android.webkit.WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
        Ui.tapRow(help.getListView(), AccountUiTest.menu(R.string.menu_contact_us));
        ChatActivity chat = Ui.follow(help, ChatActivity.class);
        // "Contact us" opens a chat whose user extra has accountid 13000000000.
        assertEquals("13000000000", ((SAccountModel) chat.getIntent().getSerializableExtra("ChatActivity:user")).accountid);

        Ui.tapRow(help.getListView(), AccountUiTest.menu(R.string.menu_version));
        // With no newer version published, the check ends with the already_newest_version toast.
        Ui.waitFor(() -> help.mVersionTask == null);
        assertEquals(help.getString(R.string.already_newest_version), Ui.toast());
        StubServers.backend().publishVersion("9", "app/laizhan-9.apk", "新版");
        // The finally block restores version "1", so later tests again find no newer version.
        try {
            // The screen is stopped and its state saved while the check runs. The "update"
            // fragment must still appear once the screen is restarted and resumed.
            Ui.tapRowNow(help.getListView(), AccountUiTest.menu(R.string.menu_version));
            screen.pause().stop().saveInstanceState(new android.os.Bundle());
            Ui.waitFor(() -> help.mVersionTask == null);
            screen.restart().resume();
            Ui.waitFor(() -> help.getSupportFragmentManager().findFragmentByTag("update") != null);
        } finally {
            StubServers.backend().publishVersion("1", "app/laizhan.apk", "首个版本");
        }
    }

    @Test
    public void societiesOpenTheirPageListMembersAndArePicked() throws Exception {
        Accounts.register(Accounts.freshMobile(), "abc123", "会长", "0");
        // Logs in as 13900000001 with its own password, after registering a new account.
        assertEquals(102, new com.zallalor.android.laizhan.manager.loginmanager.LoginManager().login("13900000001", "123456").errorcode);
        MainActivity main = Ui.launch(MainActivity.class);
        UserFrag me = AccountUiTest.meTab(main);
        Ui.waitFor(() -> me.getListView().getCount() > 3);
        Ui.tapRow(me.getListView(), AccountUiTest.menu(R.string.menu_sociaty));
        WebViewActivity page = Ui.follow(main, WebViewActivity.class);
        // The society page URL carries the signed-in mobile as its name parameter.
        assertEquals(StubServers.backend().url() + "jsp/app/mySociety.jsp?name=13900000001",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        MySocietyActivity members = Ui.launch(MySocietyActivity.class);
        Ui.waitFor(() -> members.getListView().getAdapter().getCount() >= 3);
        // The member list must hold at least 3 rows, and text1 shows the society name.
        assertEquals("西湖电竞会", ((android.widget.TextView) members.findViewById(R.id.text1)).getText().toString());

        // typed before the list has come
        ActivityController<SocietyListActivity> screen = Robolectric.buildActivity(SocietyListActivity.class).create();
        SocietyListActivity societies = screen.get();
        // The filter is applied after create but before start. The list must still fill in once
        // the screen is running.
        societies.filterResult("1390");
        screen.start().resume().visible();
        Ui.waitFor(() -> societies.getListView().getAdapter() != null && societies.getListView().getAdapter().getCount() >= 1);
        SSocietyModel first = new SSocietyModel();
        first.name = "1号会";
        SSocietyModel second = new SSocietyModel();
        second.name = "2号会";
        // The comparator is expected to rank "1号会" and "2号会" as equal, since it returns 0 for
        // them.
        assertEquals(0, societies.mPinyinComparator.compare(first, second));
        // Tapping a society row finishes the screen with 13900000001 in the "society" result
        // extra.
        Ui.tapRow(societies.getListView(), item -> item instanceof SSocietyModel);
        assertTrue(societies.isFinishing());
        assertEquals("13900000001", shadowOf(societies).getResultIntent().getStringExtra("society"));
    }
}
