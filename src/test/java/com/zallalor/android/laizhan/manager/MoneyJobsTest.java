/*
 * Runs orders, gifts, withdrawals and red packets through the app's managers against the local
 * backend, then checks money on the backend's account records. balance reads totalWallet, which
 * these tests see fall when a user pays and rise on a recharge or refund. The wallet field is what
 * a companion earns and withdraws. A new user's first payment is refused until the backend's
 * recharge call adds money. Existing companions are looked up by mobile, and their ids go into
 * orders and gifts.
 */
package com.zallalor.android.laizhan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.gratuitymanager.GratuityManager;
import com.zallalor.android.laizhan.manager.merchantmanager.MerchantManager;
import com.zallalor.android.laizhan.manager.ordermanager.OrderManager;
import com.zallalor.android.laizhan.manager.updatelocationmanager.UpdateLocationManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGratuityRecordModel;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.model.SRedDetailModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SReviewsModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    /**
     * Reads the account's totalWallet by mobile as the string the backend stores, so comparisons
     * are against strings such as "40".
     */
    private static String balance(String name) throws Exception {
        return StubServers.backend().account(name).getString("totalWallet");
    }

    @Test
    public void anOrderIsPaidConfirmedCompletedAndReviewed() throws Exception {
        JSONObject companion = StubServers.backend().account("13900000004");
        // The companion's wallet is read before the order so that the later check can expect
        // exactly 60 more.
        String earnedBefore = companion.getString("wallet");
        SAccountModel me = Accounts.signedIn("老板", "1");
        SOrderModel order = new SOrderModel();
        order.id1 = me.serverid;
        order.id2 = companion.getString("id");
        order.name2 = companion.getString("name");
        order.game = "2";
        order.store = "3";
        order.type = "1";
        order.duration = "2";
        order.price = "30.0";
        order.cost = "60.0";
        // The start time is the current minute, rounded down, plus 30 minutes, in ms. At 125000
        // ms: 125000/60000 = 2, plus 30 gives 32, times 60000 gives 1920000.
        order.time = String.valueOf((System.currentTimeMillis() / 60000 + 30) * 60000);
        OrderManager orders = OrderManager.getInstance();
        SResponseModel poor = orders.saveOrder(order);
        // With no recharge yet, the order is refused with the insufficient-balance message.
        assertEquals("余额不足，请充值", poor.message);

        StubServers.backend().recharge(me.serverid, "100");
        assertEquals(102, orders.saveOrder(order).errorcode);
        // The recharge of 100, less the cost of 60, leaves 40.
        assertEquals("40", balance(me.accountid));
        SOrderModel mine = (SOrderModel) orders.findOrdersByStart(me.serverid, null, null, 0, 10).list.get(0);
        SOrderModel theirs = (SOrderModel) orders.findOrdersByStart(order.id2, null, null, 0, 10).list.get(0);
        // Both sides list the same order, matched by sTime, and the companion's copy carries the
        // buyer's nickname.
        assertEquals(mine.sTime, theirs.sTime);
        assertEquals("0", mine.status);
        assertEquals("老板", theirs.nickName1);

        // Status steps are checked in order. 2 before 1 is refused, 1 is accepted, and 3 after 1
        // is refused. Then 2 is accepted and pays the cost of 60 into the companion's wallet.
        assertNotEquals(102, orders.updateStatus(mine.id1, mine.id2, mine.sTime, "2").errorcode);
        assertEquals(102, orders.updateStatus(mine.id1, mine.id2, mine.sTime, "1").errorcode);
        assertNotEquals(102, orders.updateStatus(mine.id1, mine.id2, mine.sTime, "3").errorcode);
        assertEquals(102, orders.updateStatus(mine.id1, mine.id2, mine.sTime, "2").errorcode);
        assertEquals(Integer.parseInt(earnedBefore) + 60, Integer.parseInt(StubServers.backend().account("13900000004").getString("wallet")));

        AccountManager accounts = AccountManager.getInstance();
        assertEquals(102, accounts.saveReviews(mine.id2, mine.id1, "很厉害", "5", mine.sTime).errorcode);
        // An order takes one review. A second review for the same sTime is refused, and the first
        // content stays.
        assertNotEquals(102, accounts.saveReviews(mine.id2, mine.id1, "再评", "1", mine.sTime).errorcode);
        SReviewsModel review = (SReviewsModel) accounts.findReviewsByStart(mine.id2, 0, 10).list.get(0);
        assertEquals("很厉害", review.content);
        assertEquals("老板", review.nickName);
    }

    @Test
    public void aCancelledOrderIsRefunded() throws Exception {
        SAccountModel me = Accounts.signedIn("退款", "1");
        StubServers.backend().recharge(me.serverid, "50");
        SOrderModel order = new SOrderModel();
        order.id1 = me.serverid;
        order.id2 = StubServers.backend().account("13900000003").getString("id");
        order.game = "1";
        order.store = "1";
        order.type = "1";
        order.duration = "1";
        order.time = String.valueOf((System.currentTimeMillis() / 60000 + 20) * 60000);
        // The result is not checked here; the balance falling from 50 to 0 shows that the order
        // was taken.
        OrderManager.getInstance().saveOrder(order);
        assertEquals("0", balance(me.accountid));
        SOrderModel mine = (SOrderModel) OrderManager.getInstance().findOrdersByStart(me.serverid, null, null, 0, 10).list.get(0);
        // Status 3 straight from 0 is accepted and returns the full 50.
        assertEquals(102, OrderManager.getInstance().updateStatus(mine.id1, mine.id2, mine.sTime, "3").errorcode);
        assertEquals("50", balance(me.accountid));
    }

    @Test
    public void giftsMoveMoneyAndAreRecordedForBothSides() throws Exception {
        SAccountModel giver = Accounts.signedIn("土豪", "1");
        String goddess = StubServers.backend().account("13900000002").getString("id");
        GratuityManager gifts = GratuityManager.getInstance();
        // A gift without funds is refused, and so is a gift to oneself after recharging 520.
        assertNotEquals(102, gifts.gratuity(giver.serverid, goddess, "3", "").errorcode);
        StubServers.backend().recharge(giver.serverid, "520");
        assertNotEquals(102, gifts.gratuity(giver.serverid, giver.serverid, "3", "").errorcode);
        assertEquals(102, gifts.gratuity(giver.serverid, goddess, "3", "").errorcode);
        // The balance falls from 520 to 20, so gift type 3 costs 500 here.
        assertEquals("20", balance(giver.accountid));

        // The giver's own record carries the receiver's nickname and the giver's id in id2, while
        // the receiver's record carries the giver's nickname.
        SGratuityRecordModel sent = (SGratuityRecordModel) gifts.findGraRecordByStart(giver.serverid, 0, 0, 10).list.get(0);
        assertEquals("糖糖", sent.nickName);
        assertEquals(giver.serverid, sent.id2);
        SGratuityRecordModel received = (SGratuityRecordModel) gifts.findGraRecordByStart(goddess, 0, 0, 10).list.get(0);
        assertEquals("土豪", received.nickName);
    }

    @Test
    public void withdrawalsNeedAnApprovedCompanionWithEarnings() throws Exception {
        SAccountModel me = Accounts.signedIn("提现", "0");
        AccountManager accounts = AccountManager.getInstance();
        // Before approval, any withdrawal is refused.
        assertNotEquals(102, accounts.saveDeposits(me.serverid, "1000", me.accountid, "提现").errorcode);
        StubServers.backend().approve(me.accountid);
        SAccountModel fan = Accounts.signedIn("粉丝", "1");
        StubServers.backend().recharge(fan.serverid, "2000");
        // Gift type 4, from a fan recharged with 2000, gives the companion earnings; the result of
        // this call is not checked.
        GratuityManager.getInstance().gratuity(fan.serverid, me.serverid, "4", "");
        // 3000 is refused. 1500 goes through and leaves a wallet of 500, which fits earnings of
        // 2000 from the gift.
        assertNotEquals(102, accounts.saveDeposits(me.serverid, "3000", me.accountid, "提现").errorcode);
        assertEquals(102, accounts.saveDeposits(me.serverid, "1500", me.accountid, "提现").errorcode);
        assertEquals("500", StubServers.backend().account(me.accountid).getString("wallet"));
    }

    @Test
    public void aRedPacketNeedsALocationAndIsClaimedOnce() {
        Accounts.signedIn("摇一摇", "1");
        MerchantManager merchants = MerchantManager.getInstance();
        UpdateLocationManager location = UpdateLocationManager.getInstance();
        location.latitude = 0;
        location.longitude = 0;
        // With latitude and longitude both 0, the call returns 105.
        assertEquals(105, merchants.getRedPacketSequence().errorcode);

        location.latitude = 39.9;
        location.longitude = 116.4;
        // At this location the call returns 102 with an empty list rather than an error.
        SResponseModel none = merchants.getRedPacketSequence();
        assertEquals(102, none.errorcode);
        assertEquals(0, none.list.size());

        location.latitude = 30.27;
        location.longitude = 120.16;
        // At this third location, the first packet is the one named 西湖网咖上网券.
        SRedDetailModel packet = (SRedDetailModel) merchants.getRedPacketSequence().list.get(0);
        assertEquals("西湖网咖上网券", packet.name);
        // The claim uses the serverid of the user signed in at the start of the test.
        String me = com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo.getInstance().getCurrentUser().serverid;
        assertEquals(102, merchants.backRedRecord(me, packet.redId, packet.serialNumber).errorcode);
        // A serial can be claimed only once, so the second claim is refused.
        assertNotEquals(102, merchants.backRedRecord(me, packet.redId, packet.serialNumber).errorcode);
        SRedDetailModel mine = (SRedDetailModel) merchants.findAppUserRedRecord(me).list.get(0);
        assertEquals(packet.serialNumber, mine.serialNumber);
        // The claimed packet shows in the user's records with the same serial and status 0.
        assertEquals("0", mine.status);
    }
}
