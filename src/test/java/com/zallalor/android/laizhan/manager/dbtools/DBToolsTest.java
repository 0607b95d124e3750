/*
 * Checks how DBTools stores chat messages and UI cache rows in the local database, under
 * Robolectric. Before each test, signIn puts an account with id 13800000001 into AccountInfo as
 * the current user.
 */
package com.zallalor.android.laizhan.manager.dbtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBToolsTest {

    @Before
    public void signIn() {
        SAccountModel me = new SAccountModel();
        me.accountid = "13800000001";
        AccountInfo.getInstance().sAccountModel = me;
    }

    @Test
    public void readingAChatMarksItReadAndPagesNewestFirst() {
        // The four rows are ordered by the times 1000 to 4000. Three of them have read status
        // "no", and one of those three involves 13800000003 instead of 13800000002.
        DBTools.saveChatMsg("13800000002", "13800000001", "hi", "no", "1000");
        DBTools.saveChatMsg("13800000001", "13800000002", "hello", "yes", "2000");
        DBTools.saveChatMsg("13800000002", "13800000001", "again", "no", "3000");
        DBTools.saveChatMsg("13800000003", "13800000001", "other", "no", "4000");

        // The unread list for 13800000001 covers both peers, giving 3 rows. The count for the pair
        // with 13800000002 alone is 2.
        assertEquals(3, DBTools.queryChatMsgUnreadCount("13800000001").size());
        assertEquals(2, DBTools.queryChatMsgCount("13800000001", "13800000002"));

        // Of the pair's three messages, this call returns the two later ones in time order,
        // "hello" then "again", and leaves out "hi".
        ArrayList page = DBTools.queryChatMsg("13800000001", "13800000002", 1, 3);
        assertEquals(2, page.size());
        assertEquals("hello", ((ContentValues) page.get(0)).getAsString("message"));
        assertEquals("again", ((ContentValues) page.get(1)).getAsString("message"));

        // only the page that was read is marked: the oldest message stays unread
        assertEquals(1, DBTools.queryChatMsgCount("13800000001", "13800000002"));
        // Only "again" was unread on the returned page, so the total unread drops from 3 to 2.
        assertEquals(2, DBTools.queryChatMsgUnreadCount("13800000001").size());
        // The pair is given here in the other order, and the latest message is still "again".
        assertEquals("again", DBTools.queryLatestChatMsg("13800000002", "13800000001").getAsString("message"));
    }

    @Test
    public void uiCacheKeepsTheLatestPagePerKeyAndAccount() {
        // The key is made unique with nanoTime so that rows left by earlier runs cannot break the
        // first null check.
        String key = "cache-" + System.nanoTime();
        assertNull(DBTools.queryUICacheWithoutAccountid(key));
        DBTools.saveUICacheWithoutAccountid(key, "{\"rows\":[1]}");
        // A second save under the same key replaces the first value rather than adding a second
        // row.
        DBTools.saveUICacheWithoutAccountid(key, "{\"rows\":[2]}");
        assertEquals("{\"rows\":[2]}", DBTools.queryUICacheWithoutAccountid(key));

        // Under one key, rows saved with different account ids are kept apart.
        DBTools.saveUICacheWithAccountid("a", key, "mine");
        DBTools.saveUICacheWithAccountid("b", key, "theirs");
        assertEquals("mine", DBTools.queryUICacheWithAccountid("a", key));
        assertEquals("theirs", DBTools.queryUICacheWithAccountid("b", key));
    }
}
