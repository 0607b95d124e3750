/*
 * Covers booking a companion end to end: validation on the submit screen, payment from the wallet,
 * and the message sent to the companion. It then walks an order through cancel, confirm, complete
 * and review, switching which account is signed in, and finally checks paging of the order list.
 * The helpers build state in a fixed order. companion applies and is approved, then signs out.
 * booker signs in last, so it becomes the current user that the screens act as. book creates
 * orders directly through OrderManager without the UI. Money is checked against the backend's
 * account records after each step.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.loginmanager.LoginManager;
import com.zallalor.android.laizhan.manager.ordermanager.OrderManager;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.model.SReviewsModel;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class OrderUiTest {

    /**
     * Each test leaves a chat session open, so it is closed after every test.
     */
    @After
    public void tearDown() throws Exception {
        Accounts.chatLogout();
    }

    /** A new approved companion charging the given hourly price, as the lists show it. */
    static SAccountModel companion(String nickName, String sex, String hourPrice) throws Exception {
        // Signing in is what creates the account. The clone then carries the application fields,
        // so the signed-in user object is left as it was.
        SAccountModel me = Accounts.signedIn(nickName, sex);
        SAccountModel application = me.clone();
        application.hourPrice = hourPrice;
        application.weekPrice = "1000";
        application.monthPrice = "3000";
        application.alipay = me.accountid;
        application.alipayName = nickName;
        // The same 102 result is expected from the login and save calls below.
        assertEquals(102, AccountManager.getInstance().applyFor(application).errorcode);
        StubServers.backend().approve(me.accountid);
        Accounts.chatLogout();
        // The local session is dropped. The companion is then re-read from the server by id, so
        // the returned model shows the approved prices and status rather than the pre-approval
        // copy.
        AccountInfo.releaseInstance();
        return (SAccountModel) AccountManager.getInstance().findAccount(me.serverid).list.get(0);
    }

    static SAccountModel booker(String nickName, String money) throws Exception {
        SAccountModel me = Accounts.signedIn(nickName, "1");
        // The wallet is topped up on the backend. The refresh below makes the app's cached user
        // see the new balance.
        StubServers.backend().recharge(me.serverid, money);
        AccountManager.getInstance().refreshSelfAccountInfo(me.serverid);
        // Screens that notify over chat need the booker's connection authenticated first, so the
        // helper returns only after that.
        Ui.waitFor(() -> XmppManager.getInstance().xmpptcpConnection != null
                && XmppManager.getInstance().xmpptcpConnection.isAuthenticated());
        return AccountInfo.getInstance().getCurrentUser().clone();
    }

    static XMPPTCPConnection phone(String name, List<String> received) throws Exception {
        XMPPTCPConnection connection = Accounts.otherPhone(name);
        // Collects the body of every chat message arriving at this second connection, so the test
        // can later check what the companion was sent.
        connection.addAsyncStanzaListener(stanza -> received.add(((Message) stanza).getBody()),
                new StanzaTypeFilter(Message.class));
        // An available presence marks this connection as online.
        connection.sendStanza(new Presence(Presence.Type.available));
        return connection;
    }

    @Test
    public void bookACompanionWithTheChecksThenTheCompanionIsNotified() throws Exception {
        SAccountModel companion = companion("陪玩甲", "1", "30");
        List<String> received = new ArrayList<>();
        XMPPTCPConnection companionsPhone = phone(companion.accountid, received);
        // The booker signs in last, so it is the current user for the screens launched below.
        booker("老板甲", "100");
        MainActivity main = Ui.launch(MainActivity.class);
        // The store list has to be in the local database before the submit screen is opened.
        Ui.waitFor(() -> com.zallalor.android.laizhan.manager.dbtools.DBTools.queryStores().size() == 4);
        SellerHomeActivity home = Ui.launch(SellerHomeActivity.class, new Intent().putExtra("SellerHomeActivity:user", companion));
        Ui.click(home, R.id.button2);
        OrderSubmitActivity submit = Ui.follow(home, OrderSubmitActivity.class);

        Ui.type(submit, R.id.input_unit, "2");
        Ui.click(submit, R.id.button1);
        // No start time has been picked yet, so even a valid unit count is refused with the
        // start-time message.
        assertEquals("开始时间请选择当前时间十分钟之后", Ui.toast());
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 3);
        Ui.click(submit, R.id.text_time);
        // The date and time callbacks are invoked directly instead of through the pickers. Both
        // get a moment three hours from now, well past the ten-minute minimum.
        submit.onDateSet(null, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        submit.onTimeSet(null, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        Ui.type(submit, R.id.input_unit, "0");
        Ui.click(submit, R.id.button1);
        // A count of zero is rejected as an invalid unit.
        assertEquals(submit.getString(R.string.pls_input_valid_unit), Ui.toast());
        Ui.type(submit, R.id.input_unit, "5");
        Ui.click(submit, R.id.button1);
        // Five units at 30 per hour cost 150, more than the wallet's 100. The recharge dialog
        // opens instead of the order, and it is dismissed so the test can continue.
        assertNotNull(submit.getSupportFragmentManager().findFragmentByTag("recharge"));
        ((DialogFragment) submit.getSupportFragmentManager().findFragmentByTag("recharge")).dismiss();

        Ui.type(submit, R.id.input_unit, "2");
        // Two units at 30 per hour show a total of 60.
        assertEquals(submit.getString(R.string.price_x, 60f), ((TextView) submit.findViewById(R.id.text_total_price)).getText().toString());
        Ui.click(submit, R.id.button1);
        Ui.pressDialog(submit, "order", DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor(submit::isFinishing);
        assertEquals(submit.getString(R.string.submit_order_success), Ui.toast());
        // The order's chat notice must reach the companion's connection before it is disconnected.
        Ui.waitFor(() -> received.contains("abcd"));
        companionsPhone.disconnect();

        SOrderModel forBooker = (SOrderModel) OrderManager.getInstance()
                .findOrdersByStart(AccountInfo.getInstance().getCurrentUser().serverid, null, null, 0, 10).list.get(0);
        SOrderModel forCompanion = (SOrderModel) OrderManager.getInstance().findOrdersByStart(companion.serverid, null, null, 0, 10).list.get(0);
        // Both parties' order lists return the same order, with the same start time.
        assertEquals(forBooker.sTime, forCompanion.sTime);
        assertEquals("60", forBooker.cost);
        // The booker's wallet goes from 100 to 40 after the 60 cost is deducted.
        assertEquals("40", StubServers.backend().account(AccountInfo.getInstance().getCurrentUser().accountid).getString("totalWallet"));
        assertNotNull(main);
    }

    /** The orders page of the bills, opened from the me tab. */
    static OrderListFrag orderList() throws Exception {
        // Launches a fresh main screen, opens the bills from the me tab's menu, and returns its
        // order page. Each call therefore works from a new activity, showing the current user's
        // orders.
        MainActivity main = Ui.launch(MainActivity.class);
        UserFrag me = AccountUiTest.meTab(main);
        Ui.waitFor(() -> me.getListView().getCount() > 3);
        Ui.tapRow(me.getListView(), AccountUiTest.menu(R.string.menu_bill));
        return CompanionUiTest.pageOf(Ui.follow(main, BillsActivity.class), OrderListFrag.class);
    }

    static OrderActivity openOrder(String cost) throws Exception {
        OrderListFrag orders = orderList();
        ListView list = orders.getListView();
        // The adapter can be null before loading. The count must exceed 2 so that both orders
        // booked at the start are listed before one is picked by cost.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        Ui.tapRow(list, item -> item instanceof SOrderModel && ((SOrderModel) item).cost.equals(cost));
        return Ui.follow(orders.getActivity(), OrderActivity.class);
    }

    /**
     * Every status change on the order screen goes through the same button and a confirmation
     * dialog tagged "operation".
     */
    static void press(OrderActivity order) {
        Ui.click(order, R.id.button1);
        Ui.pressDialog(order, "operation", DialogInterface.BUTTON_POSITIVE);
    }

    static SOrderModel book(SAccountModel booker, SAccountModel companion, int hoursAhead, int units) {
        SOrderModel order = new SOrderModel();
        order.id1 = booker.serverid;
        order.id2 = companion.serverid;
        order.name2 = companion.accountid;
        order.game = "1";
        order.store = "1";
        order.type = "1";
        order.duration = String.valueOf(units);
        // The start time is whole minutes since the epoch, plus hoursAhead times 60, converted
        // back to milliseconds. With hoursAhead 3 it is 180 minutes from now, rounded down to a
        // whole minute.
        order.time = String.valueOf((System.currentTimeMillis() / 60000 + hoursAhead * 60) * 60000);
        assertEquals(102, OrderManager.getInstance().saveOrder(order).errorcode);
        return order;
    }

    @Test
    public void theBookerCancelsTheCompanionConfirmsAndTheBookerCompletesAndReviews() throws Exception {
        SAccountModel companion = companion("陪玩乙", "0", "20");
        SAccountModel booker = booker("老板乙", "200");
        // At 20 per hour the first order costs 2 × 20 = 40 and the second costs 3 × 20 = 60.
        // Together they take the booker's 200 down to 100.
        book(booker, companion, 3, 2);
        book(booker, companion, 1, 3);

        OrderActivity cancel = openOrder("40");
        press(cancel);
        Ui.waitFor(() -> "已取消".equals(((TextView) cancel.findViewById(R.id.text2)).getText().toString()));
        // Cancelling the 40 order refunds it, so the wallet returns from 100 to 140.
        assertEquals("140", StubServers.backend().account(booker.accountid).getString("totalWallet"));

        Accounts.chatLogout();
        // Switching accounts means closing the chat session and logging in as the companion. The
        // orders page then shows the companion's side of the order.
        assertEquals(102, new LoginManager().login(companion.accountid, "abc123").errorcode);
        OrderActivity confirm = openOrder("60");
        // On the companion's side, a pending order offers confirm.
        assertEquals("确认", ((Button) confirm.findViewById(R.id.button1)).getText().toString());
        press(confirm);
        Ui.waitFor(() -> "进行中".equals(((TextView) confirm.findViewById(R.id.text2)).getText().toString()));

        Accounts.chatLogout();
        assertEquals(102, new LoginManager().login(booker.accountid, "abc123").errorcode);
        // Back as the booker, the confirmed order now offers confirm-completion.
        OrderActivity complete = openOrder("60");
        assertEquals("确认完成", ((Button) complete.findViewById(R.id.button1)).getText().toString());
        press(complete);
        Ui.waitFor(() -> "评价".equals(((Button) complete.findViewById(R.id.button1)).getText().toString()));
        JSONObject paid = StubServers.backend().account(companion.accountid);
        // Completing the order pays the companion the full 60.
        assertEquals("60", paid.getString("wallet"));

        Ui.click(complete, R.id.button1);
        // The review opens in the same "operation" dialog slot, and its rating bar and comment are
        // filled in place.
        DialogFragment review = (DialogFragment) complete.getSupportFragmentManager().findFragmentByTag("operation");
        AlertDialog dialog = (AlertDialog) review.getDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.edit_text1)).setText("很耐心");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a review is submitted, the button is no longer visible, so the order cannot be
        // reviewed twice.
        Ui.waitFor(() -> complete.findViewById(R.id.button1).getVisibility() != android.view.View.VISIBLE);
        assertEquals(complete.getString(R.string.submit_review_success), Ui.toast());

        SellerHomeActivity home = Ui.launch(SellerHomeActivity.class, new Intent().putExtra("SellerHomeActivity:user", companion));
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        SellerCommentFrag reviews = CompanionUiTest.page(home, SellerCommentFrag.class);
        ListView list = reviews.getListView();
        // The companion's third page lists exactly one review, the one just written.
        Ui.waitFor(() -> list.getAdapter() != null && BrowsingUiTest.count(list.getAdapter(), SReviewsModel.class) == 1);

        // more orders than a page: paged to the end, then a refresh pages again
        StubServers.backend().recharge(booker.serverid, "200");
        for (int i = 0; i < 10; i++) {
            // Ten more one-hour orders are made, each starting one hour later than the last, from
            // four hours ahead onward. That makes 12 orders in total, more than the first load of
            // 10.
            book(booker, companion, 4 + i, 1);
        }
        OrderListFrag orders = orderList();
        Ui.waitFor(() -> orders.mOrders.size() == 10);
        Ui.pull(orders.getPullRefreshListView(), true);
        // Pulling with true loads the remaining 2 orders, which reaches 12 and clears the
        // more-pages flag.
        Ui.waitFor(() -> orders.mOrders.size() == 12 && !orders.mHasMore);
        Ui.pull(orders.getPullRefreshListView(), false);
        // Pulling with false starts the list again from one page of 10, so more pages are
        // available again.
        Ui.waitFor(() -> orders.mOrders.size() == 10);
        assertTrue(orders.mHasMore);
    }
}
