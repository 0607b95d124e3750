/*
 * Covers three features reached from the main screen. An approved companion posts text with a
 * photo. Sharing hands a chooser intent with a link and the welcome image. Location updates reach
 * the backend, and distances appear in the companion grid. The posting test also checks image
 * handling on the post screen: the empty slot adds a photo, and a photo can be removed from its
 * preview. The location test first feeds a network fix, then a satellite fix while the network
 * provider is off, and checks which coordinates the backend stores.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.Attachment;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.adapter.ImageAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PostShareLocationUiTest {

    @After
    public void tearDown() throws Exception {
        // Each test can open a chat session, so it is closed after each one.
        Accounts.chatLogout();
    }

    @Test
    public void anApprovedCompanionPostsAPhotoWithText() throws Exception {
        SAccountModel me = Accounts.signedIn("发动态", "0");
        StubServers.backend().approve(me.accountid);
        MainActivity main = Ui.launch(MainActivity.class);
        UserFrag tab = AccountUiTest.meTab(main);
        // The "my dynamic" menu entry needs the local user to see its approval, so the wait is for
        // the approved flag to reach the cached user and for the menu to load.
        Ui.waitFor(() -> "1".equals(AccountInfo.getInstance().getCurrentUser().manito) && tab.getListView().getCount() > 3);
        // The menu is rebuilt on resume, so it is called again to pick up the approval. The loop
        // below then waits until the entry appears.
        tab.onResume();
        Ui.waitFor(() -> {
            for (int i = 0; i < tab.getListView().getCount(); i++) {
                if (AccountUiTest.menu(R.string.menu_my_dynamic).matches(tab.getListView().getItemAtPosition(i))) {
                    return true;
                }
            }
            return false;
        });
        Ui.tapRow(tab.getListView(), AccountUiTest.menu(R.string.menu_my_dynamic));
        MyDynamicActivity mine = Ui.follow(main, MyDynamicActivity.class);
        shadowOf(mine).clickMenuItem(R.id.menu_add);
        PostActivity post = Ui.follow(mine, PostActivity.class);

        Ui.type(post, R.id.edit_text1, "新动态");
        shadowOf(post).clickMenuItem(R.id.menu_send);
        // Sending text without any image is refused with the select-image toast.
        assertEquals(post.getString(R.string.pls_select_image), Ui.toast());
        GridView grid = (GridView) post.findViewById(R.id.gridview);
        // The empty placeholder slot is the grid's add-photo cell. Tapping it opens the picker
        // sheet.
        Ui.tapRow(grid, item -> item == ImageAdapter.EMPTY_ATTACHMENT);
        Ui.pickFromSheet(post, "first-try");
        Ui.tapRow(grid, item -> item instanceof Attachment && item != ImageAdapter.EMPTY_ATTACHMENT);
        ImagePreviewActivity preview = Ui.follow(post, ImagePreviewActivity.class);
        shadowOf(preview).clickMenuItem(R.id.menu_delete);
        // Confirming the delete dialog, then idling the main looper, lets the removal finish
        // before returning to the post screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Ui.back(post, preview);
        // The placeholder is counted as an Attachment too, so a count of 1 means only the empty
        // slot is left.
        assertEquals(0, BrowsingUiTest.count(grid.getAdapter(), Attachment.class) - 1);
        Ui.tapRow(grid, item -> item == ImageAdapter.EMPTY_ATTACHMENT);
        Ui.pickFromSheet(post, "the-photo");
        shadowOf(post).clickMenuItem(R.id.menu_send);
        Ui.waitFor(post::isFinishing);

        SellerDynamicFrag list = (SellerDynamicFrag) mine.getSupportFragmentManager().findFragmentByTag("content");
        // Resuming the list reloads it, so the new post appears without restarting the screen.
        list.onResume();
        Ui.waitFor(() -> BrowsingUiTest.count(list.getListView().getAdapter(), DynamicModel.class) == 1);
        DynamicModel saved = (DynamicModel) list.getListView().getAdapter()
                .getItem(BrowsingUiTest.first(list.getListView().getAdapter(), DynamicModel.class));
        assertEquals("新动态", saved.content);
        // The stored photo path points into the upload area, so the image was uploaded and not
        // only kept locally.
        assertTrue(saved.photo1.contains("/upload/"));
    }

    @Test
    public void shareHandsTheLinkTextAndWelcomeImageToTheChooser() throws Exception {
        MainActivity main = Ui.launch(MainActivity.class);
        java.io.File welcome = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "laizhan/welcome.png");
        // The share uses this image file, and it has to exist before the share starts.
        Ui.waitFor(welcome::exists);
        UserFrag tab = AccountUiTest.meTab(main);
        Ui.tapRow(tab.getListView(), AccountUiTest.menu(R.string.menu_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(StubServers.backend().url() + "fenxiang.html"));
        // The image goes in as a file URI of that welcome image.
        assertEquals(Uri.fromFile(welcome), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theLocationIsReportedEveryFewSecondsAndListsShowTheDistance() throws Exception {
        SAccountModel me = Accounts.signedIn("定位", "1");
        MainActivity main = Ui.launch(MainActivity.class);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        here.setTime(System.currentTimeMillis());
        // A network fix at 30.25, 120.17 with the current time is fed in. The wait then holds
        // until the backend stores that latitude.
        shadowOf((LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Ui.waitFor(() -> "30.25".equals(StubServers.backend().account(me.accountid).getString("latitude")));
        JSONObject reported = StubServers.backend().account(me.accountid);
        assertEquals("120.17", reported.getString("longitude"));
        // with the network off, the satellites' fix is the one reported
        ShadowLocationManager locations = shadowOf((LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location satellites = new Location(LocationManager.GPS_PROVIDER);
        satellites.setLatitude(30.3);
        satellites.setLongitude(120.2);
        // Each poll resends the satellite fix with a fresh time, so updates keep arriving until
        // the backend stores latitude 30.3.
        Ui.waitFor(() -> {
            satellites.setTime(System.currentTimeMillis());
            locations.simulateLocation(satellites);
            return "30.3".equals(StubServers.backend().account(me.accountid).getString("latitude"));
        });
        // The network provider is turned back on so the rest of the test runs with both providers
        // enabled.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Ui.click(main, R.id.radio_button1);
        Ui.click(main, R.id.segment0);
        GodnessListFrag goddesses = (GodnessListFrag) main.getSupportFragmentManager().findFragmentByTag("goddness");
        StaggeredGridView grid = goddesses.getStaggeredGridView();
        Ui.waitFor(() -> BrowsingUiTest.names(grid.getAdapter()).contains("小雪"));
        int row = 0;
        // The grid holds more than accounts, so rows are skipped until an account named "小雪" is
        // found. The wait above ensures that row exists.
        while (!(grid.getAdapter().getItem(row) instanceof SAccountModel)
                || !"小雪".equals(((SAccountModel) grid.getAdapter().getItem(row)).username)) {
            row++;
        }
        TextView distance = (TextView) grid.getAdapter().getView(row, null, grid).findViewById(R.id.text2);
        // The distance label is a decimal number followed by "km", for example "3.2km".
        assertTrue(distance.getText().toString().matches("[0-9.]+km"));
        assertNotNull(main);
    }
}
