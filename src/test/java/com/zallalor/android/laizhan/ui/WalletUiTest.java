/*
 * Robolectric UI tests of the money flows against the stub backend. The flows covered are tipping
 * a gift from a post, its detail screen and the chat, and the tip record in the bills. They also
 * cover the wallet's balances and a withdrawal with its minimum, recharging with the payment
 * cancelled or paid, and shaking for a red packet that then appears among the user's packets. The
 * static helpers wallet, text, giftPage and shake drive screens and sensors the way a user would,
 * and wallet and shake are reused across tests. Each test creates its own accounts on the backend,
 * and tearDown ends the login after each one.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.updatelocationmanager.UpdateLocationManager;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGratuityModel;
import com.zallalor.android.laizhan.model.SGratuityRecordModel;
import com.zallalor.android.laizhan.model.SRedDetailModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WalletUiTest {

    @After
    public void tearDown() throws Exception {
        Accounts.chatLogout();
    }

    /**
     * Reaches the wallet the way a user does: the me tab, a wait until its list holds more than
     * three rows, a tap on the row whose menu text is menu_wallet, then the WalletActivity that
     * tap started.
     */
    static WalletActivity wallet(MainActivity main) throws Exception {
        UserFrag me = AccountUiTest.meTab(main);
        Ui.waitFor(() -> me.getListView().getCount() > 3);
        Ui.tapRow(me.getListView(), AccountUiTest.menu(R.string.menu_wallet));
        return Ui.follow(main, WalletActivity.class);
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when the
     * id is not in the activity's layout.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits first for the GiftListFrag page to exist and then for its list to hold at least one
     * SGratuityModel, so callers can tap a gift at once.
     */
    static GiftListFrag giftPage(GiftActivity gifts) throws Exception {
        Ui.waitFor(() -> CompanionUiTest.pageOf(gifts, GiftListFrag.class) != null);
        GiftListFrag page = CompanionUiTest.pageOf(gifts, GiftListFrag.class);
        Ui.waitFor(() -> page.getListView() != null && BrowsingUiTest.count(page.getListView().getAdapter(), SGratuityModel.class) > 0);
        return page;
    }

    @Test
    public void tipGiftsFromAPostItsDetailAndTheChatThenSeeTheRecords() throws Exception {
        SAccountModel companion = CompanionUiTest.companionWithAPost("收礼");
        SAccountModel me = OrderUiTest.booker("送礼", "30");
        SellerHomeActivity home = Ui.launch(SellerHomeActivity.class, new Intent().putExtra("SellerHomeActivity:user", companion));
        SellerDynamicFrag posts = CompanionUiTest.page(home, SellerDynamicFrag.class);
        ListView list = posts.getListView();
        Ui.waitFor(() -> BrowsingUiTest.count(list.getAdapter(), DynamicModel.class) == 1);
        // The adapter can hold other row types ahead of the post, so the index of the first
        // DynamicModel is found; the count check above guarantees one is there.
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof DynamicModel)) {
            row++;
        }
        // Builds the post's row view straight from the adapter and clicks text_b2 on it, which is
        // expected to open GiftActivity.
        list.getAdapter().getView(row, null, list).findViewById(R.id.text_b2).performClick();
        GiftActivity gifts = Ui.follow(home, GiftActivity.class);
        GiftListFrag roses = giftPage(gifts);
        Ui.tapRowNow(roses.getListView(), item -> item instanceof SGratuityModel && ((SGratuityModel) item).name.equals("花束"));
        // a second gift tapped while the first is being sent is not sent, nor charged
        Ui.tapRow(roses.getListView(), item -> item instanceof SGratuityModel && ((SGratuityModel) item).name.equals("玫瑰"));
        // Once the gift task has ended and giftShow is showing, one gift has gone through. The
        // booker's total is then 10, both locally and on the server, and the companion's wallet is
        // 20.
        Ui.waitFor(() -> roses.mGratuityTask == null && roses.giftShow != null && roses.giftShow.isShowing());
        assertEquals(10f, Float.parseFloat(AccountInfo.getInstance().getCurrentUser().totalWallet), 0f);
        assertEquals("10", StubServers.backend().account(me.accountid).getString("totalWallet"));
        assertEquals("20", StubServers.backend().account(companion.accountid).getString("wallet"));
        // The booker can no longer afford the same gift, so the tap shows the fragment tagged
        // "recharge" instead of sending it.
        Ui.tapRow(roses.getListView(), item -> item instanceof SGratuityModel && ((SGratuityModel) item).name.equals("花束"));
        assertNotNull(roses.getFragmentManager().findFragmentByTag("recharge"));

        // The detail screen of the post and the chat with the companion each open GiftActivity as
        // well.
        Ui.tapRow(list, item -> item instanceof DynamicModel);
        DynamicActivity detail = Ui.follow(home, DynamicActivity.class);
        Ui.click(detail, R.id.btn_gift);
        assertNotNull(Ui.follow(detail, GiftActivity.class));
        ChatActivity chat = Ui.launch(ChatActivity.class, new Intent().putExtra("ChatActivity:user", companion));
        Ui.click(chat, R.id.imageButton1);
        assertNotNull(Ui.follow(chat, GiftActivity.class));

        // On a post whose author is the current user, the gift button only shows the gift_self
        // toast instead of opening the gift list.
        SellerHomeActivity own = Ui.launch(SellerHomeActivity.class, new Intent().putExtra("SellerHomeActivity:user", me));
        DynamicActivity ownPost = Ui.launch(DynamicActivity.class, new Intent()
                .putExtra("DynamicActivity:author", AccountInfo.getInstance().getCurrentUser())
                .putExtra("DynamicActivity:dynamic", (DynamicModel) list.getAdapter().getItem(row)));
        Ui.click(ownPost, R.id.btn_gift);
        assertEquals(ownPost.getString(R.string.gift_self), Ui.toast());
        assertNotNull(own);

        MainActivity main = Ui.launch(MainActivity.class);
        UserFrag tab = AccountUiTest.meTab(main);
        Ui.waitFor(() -> tab.getListView().getCount() > 3);
        Ui.tapRow(tab.getListView(), AccountUiTest.menu(R.string.menu_bill));
        BillsActivity bills = Ui.follow(main, BillsActivity.class);
        ((android.support.v4.view.ViewPager) bills.findViewById(R.id.view_pager)).setCurrentItem(1);
        GratuityListFrag records = CompanionUiTest.pageOf(bills, GratuityListFrag.class);
        Ui.waitFor(() -> records.getListView() != null && BrowsingUiTest.count(records.getListView().getAdapter(), SGratuityRecordModel.class) == 1);
        // The one record's text1 reads as the tip the user gave, naming the companion.
        assertEquals("我打赏收礼", ((TextView) records.getListView().getAdapter()
                .getView(BrowsingUiTest.first(records.getListView().getAdapter(), SGratuityRecordModel.class), null, records.getListView())
                .findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void theWalletShowsBalancesAndACompanionWithdraws() throws Exception {
        SAccountModel companion = OrderUiTest.companion("提现者", "0", "40");
        SAccountModel fan = OrderUiTest.booker("大款", "2500");
        // The fan tips the companion directly through GratuityManager with "4", which gives the
        // companion a withdrawable balance without going through the UI.
        com.zallalor.android.laizhan.manager.gratuitymanager.GratuityManager.getInstance().gratuity(fan.serverid, companion.serverid, "4", "");
        // The fan's login is ended so the companion's login below becomes the current user.
        Accounts.chatLogout();
        assertEquals(102, new com.zallalor.android.laizhan.manager.loginmanager.LoginManager().login(companion.accountid, "abc123").errorcode);
        MainActivity main = Ui.launch(MainActivity.class);
        WalletActivity wallet = wallet(main);
        // The wallet shows 2000.0 on PartyMoney once the balances have loaded.
        Ui.waitFor(() -> "2000.0".equals(text(wallet, R.id.PartyMoney)));
        assertTrue(Ui.visible(wallet, R.id.sub_balances) && Ui.visible(wallet, R.id.item_withdraw));

        Ui.click(wallet, R.id.item_withdraw);
        DialogFragment withdraw = (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("withdraw");
        AlertDialog dialog = (AlertDialog) withdraw.getDialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An amount of 500 is refused with the price_must_more_than_onethousand toast, and the
        // balance stays as it is.
        assertEquals(wallet.getString(R.string.price_must_more_than_onethousand), Ui.toast());
        Ui.click(wallet, R.id.item_withdraw);
        // The dialog is looked up again because the second click shows the fragment tagged
        // "withdraw" anew.
        withdraw = (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("withdraw");
        dialog = (AlertDialog) withdraw.getDialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("1500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 2000.0 less the 1500 withdrawn leaves 500.0, and the backend's newest deposit record
        // holds the amount, 1500.
        Ui.waitFor(() -> "500.0".equals(text(wallet, R.id.PartyMoney)));
        assertEquals("1500", StubServers.backend().deposits().get(StubServers.backend().deposits().size() - 1).getString("money"));
    }

    @Test
    public void rechargeUnpaidLeavesTheBalance() throws Exception {
        OrderUiTest.booker("充值", "0");
        WalletActivity wallet = wallet(Ui.launch(MainActivity.class));
        shadowOf(wallet).clickMenuItem(R.id.menu_recharge);
        ActivityController<RechargeActivity> screen = Ui.following(wallet, RechargeActivity.class);
        RechargeActivity recharge = screen.get();
        // Choosing price_50 must deselect the other amounts, with price_100 checked as an example.
        Ui.click(recharge, R.id.price_50);
        assertTrue(recharge.findViewById(R.id.price_50).isSelected() && !recharge.findViewById(R.id.price_100).isSelected());
        Ui.click(recharge, R.id.button1);
        Ui.waitFor(recharge::isFinishing);
        // The payment stub returns resultStatus 6001, which the screen shows as cancelled before
        // it finishes, and the server's totalWallet stays at 0.
        assertEquals("支付已取消", Ui.toast());
        assertEquals("0", StubServers.backend().account(AccountInfo.getInstance().getCurrentUser().accountid).getString("totalWallet"));
        // After the screen is destroyed, its mReceiver must be unregistered. The check reads
        // LocalBroadcastManager's private mReceivers map by reflection, so it depends on that
        // field's name in the support library.
        screen.pause().stop().destroy();
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(recharge))).containsKey(recharge.mReceiver));
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void rechargePaidRefreshesTheBalance() throws Exception {
        OrderUiTest.booker("充值成功", "0");
        RechargeActivity recharge = Ui.launch(RechargeActivity.class);
        Ui.click(recharge, R.id.price_200);
        Ui.click(recharge, R.id.button1);
        Ui.waitFor(recharge::isFinishing);
        // The booker starts at "0", so paying for price_200 leaves a totalWallet of exactly "200".
        assertEquals("200", AccountInfo.getInstance().getCurrentUser().totalWallet);
    }

    /**
     * Sends every registered listener two accelerometer readings, with x going from 0 to 25 and
     * 9.8 on z.
     */
    static void shake() {
        SensorManager sensors = (SensorManager) MyApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[]{0f, 25f}) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0f, 9.8f}).build());
        }
    }

    @Test
    public void shakeForARedPacketClaimItAndFindItAmongMyPackets() throws Exception {
        OrderUiTest.booker("摇红包", "0");
        MainActivity main = Ui.launch(MainActivity.class);
        Ui.click(main, R.id.lottery_bar);
        ShakeActivity shakeScreen = Ui.follow(main, ShakeActivity.class);
        // With both coordinates at 0, a shake only gives the toast that the location cannot be
        // found, and no prize is fetched.
        UpdateLocationManager.getInstance().latitude = 0;
        UpdateLocationManager.getInstance().longitude = 0;
        shake();
        Ui.waitFor(() -> shakeScreen.mGetTask == null);
        assertEquals("无法获取您的位置", Ui.toast());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.16);
        here.setTime(System.currentTimeMillis());
        // A network fix is simulated, and the test waits until UpdateLocationManager has taken the
        // new latitude before a fresh ShakeActivity is shaken.
        shadowOf((LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Ui.waitFor(() -> UpdateLocationManager.getInstance().latitude == 30.27);
        ShakeActivity again = Ui.launch(ShakeActivity.class);
        shake();
        Ui.waitFor(() -> again.mGetTask == null && Ui.visible(again, R.id.view_prize));
        assertEquals("西湖网咖上网券", text(again, R.id.text_title));
        Ui.click(again, R.id.btn_get);
        // Tapping btn_get claims the prize, shown by view_prize_picked, which then makes it one
        // entry in the wallet's lucky list.
        Ui.waitFor(() -> Ui.visible(again, R.id.view_prize_picked));

        WalletActivity wallet = wallet(main);
        Ui.click(wallet, R.id.item_lucky);
        RedDetailListActivity packets = Ui.follow(wallet, RedDetailListActivity.class);
        // RedDetailListActivity holds its list fragment under the tag "content".
        RedDetailListFrag frag = (RedDetailListFrag) packets.getSupportFragmentManager().findFragmentByTag("content");
        Ui.waitFor(() -> frag.getListView() != null && BrowsingUiTest.count(frag.getListView().getAdapter(), SRedDetailModel.class) == 1);
        Ui.tapRow(frag.getListView(), item -> item instanceof SRedDetailModel);
        RedDetailActivity detail = Ui.follow(packets, RedDetailActivity.class);
        assertTrue(text(detail, R.id.text_title2).contains("西湖网咖上网券"));
    }
}
