/*
 * Exercises the upload, post, reply, praise and report calls of the manager singletons against the
 * backend from StubServers. Each test first signs in through Accounts.signedIn, then checks the
 * error codes returned and what a later query or the backend itself gives back. Results come back
 * as objects that carry an errorcode and a list. The tests read list entry 0 as the item they just
 * saved.
 */
package com.zallalor.android.laizhan.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.manager.dynamicmanager.DynamicManager;
import com.zallalor.android.laizhan.manager.uploadmanager.UploadManager;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SDynamicReviewsModel;
import com.zallalor.android.laizhan.model.SInformTypeModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    @Test
    public void anUploadedPhotoIsServedBackByItsUrl() throws Exception {
        SAccountModel me = Accounts.signedIn("摄影", "1");
        // The bytes need not be a real image, because the test only checks that the same bytes
        // come back from the served URL.
        byte[] photo = "not really a jpeg".getBytes("UTF-8");
        File file = new File(MyApplication.getInstance().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        // The cast to String relies on uploadPhoto putting the served URL as entry 0 of its result
        // list.
        String url = (String) UploadManager.getInstance().uploadPhoto(me.accountid, file.getPath()).list.get(0);
        // The URL is opened directly, so the check does not go through any of the app's managers.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(photo, readAll(in));
        }
        // With 19999999999 in place of the signed-in account id, no URL comes back and the list is
        // empty.
        assertEquals(0, UploadManager.getInstance().uploadPhoto("19999999999", file.getPath()).list.size());
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read reports the end, then returns
     * everything read as one array.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void postsAreRepliedToAndPraisedOncePerUser() throws Exception {
        SAccountModel author = Accounts.signedIn("作者", "0");
        DynamicManager posts = DynamicManager.getInstance();
        DynamicModel post = new DynamicModel();
        post.serverid = author.serverid;
        post.content = "今天上分了";
        // A post with content but no photo1 does not get code 102.
        assertNotEquals(102, posts.saveDynamic(post).errorcode);
        // Once photo1 is set along with its width and height as strings, the same post gets 102.
        post.photo1 = StubServers.backend().url() + "img/post.png";
        post.photo1w = "240";
        post.photo1h = "320";
        assertEquals(102, posts.saveDynamic(post).errorcode);
        // The just-saved post is expected as entry 0 of the author's posts, with its content and
        // serverid kept.
        DynamicModel saved = (DynamicModel) posts.findDynamic(author.serverid, 0, 10).list.get(0);
        assertEquals("今天上分了", saved.content);
        assertEquals(author.serverid, saved.serverid);

        SAccountModel fan = Accounts.signedIn("粉丝甲", "1");
        // The reply names the post by its serverid and time together. The replier is not passed
        // in, yet the check below finds the fan's serverid in serverid2.
        assertEquals(102, posts.saveDynamicReviews(saved.serverid, saved.time, "厉害").errorcode);
        SDynamicReviewsModel reply = (SDynamicReviewsModel) posts.findDynamicReviews(saved.serverid, saved.time, 0, 10).list.get(0);
        assertEquals("厉害", reply.content);
        assertEquals("粉丝甲", reply.nickName);
        assertEquals(fan.serverid, reply.serverid2);

        // The first praise by the fan returns 102 and a repeat returns 122, so one user counts
        // once per post.
        assertEquals(102, posts.praise(saved.serverid, saved.time, fan.serverid).errorcode);
        assertEquals(122, posts.praise(saved.serverid, saved.time, fan.serverid).errorcode);
        DynamicModel counted = (DynamicModel) posts.findDynamic(author.serverid, 0, 10).list.get(0);
        // The counts come back as strings: one praise and one reply.
        assertEquals("1", counted.praise);
        assertEquals("1", counted.commentNum);
        // findDynamicCache must give an entry equal to the one the fresh findDynamic query just
        // returned.
        assertEquals(counted, posts.findDynamicCache(author.serverid).list.get(0));
    }

    @Test
    public void aReportNeedsAReasonAndText() throws Exception {
        SAccountModel me = Accounts.signedIn("举报人", "1");
        String other = StubServers.backend().account("13900000004").getString("id");
        // The reason used is inform type entry 1, not entry 0. Its typeName is checked on the
        // backend below.
        SInformTypeModel reason = (SInformTypeModel) CommonManager.getInstance().findInformType().list.get(1);
        AccountManager accounts = AccountManager.getInstance();
        // An empty reason value, or text made only of a space, does not get 102.
        assertNotEquals(102, accounts.saveInform(me.serverid, other, "", "骗钱").errorcode);
        assertNotEquals(102, accounts.saveInform(me.serverid, other, reason.value, " ").errorcode);
        assertEquals(102, accounts.saveInform(me.serverid, other, reason.value, "骗钱").errorcode);
        // informs() lists the reports the backend received, and this report is entry 0.
        JSONObject report = StubServers.backend().informs().get(0);
        assertEquals("欺诈骗钱", report.getString("typeName"));
        assertEquals(other, report.getString("id2"));
    }
}
