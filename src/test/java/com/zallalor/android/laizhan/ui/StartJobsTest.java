/*
 * Robolectric tests of the jobs MainActivity runs at launch against the stub backend. One test
 * covers filling the local city, game, store and kind lists and fetching the welcome image again
 * only when the published image changes. One covers a saved login being restored and a newer
 * published version being offered for download and install. One covers an account whose password
 * the server no longer accepts being logged out and sent to login. The tests share the backend's
 * published version, which tearDown resets, and the current chat login.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.dialog.UpdateAppDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Republishes version 1 so the version 2 that the update test publishes does not make
     * MainActivity offer an update in the other tests, then ends the login this test made.
     */
    @After
    public void tearDown() throws Exception {
        StubServers.backend().publishVersion("1", "app/laizhan.apk", "首个版本");
        Accounts.chatLogout();
    }

    @Test
    public void startFillsTheLocalListsAndKeepsTheWelcomeImageUntilItChanges() throws Exception {
        Ui.launch(MainActivity.class);
        final File welcome = new File(Environment.getExternalStorageDirectory(), "laizhan/welcome.png");
        // The welcome image showing up on external storage is the point the test waits for before
        // it checks the lists the same start filled.
        Ui.waitFor(() -> welcome.exists());
        assertEquals(4, DBTools.queryCitys().size());
        assertEquals(4, DBTools.queryGames().size());
        assertEquals(4, DBTools.queryStores().size());
        // The kinds of type 1 and type 4 are counted together: the sum less one must be 4, so the
        // two lists hold five rows between them.
        assertEquals(4, DBTools.queryOneKindByType("1").size() + DBTools.queryOneKindByType("4").size() - 1);
        String saved = MyApplication.getInstance().getSharedPreferences("WELCOME", Context.MODE_PRIVATE)
                .getString("WELCOME_PATH", null);
        // The saved welcome path is the full backend URL of the image, not the local file path.
        assertEquals(StubServers.backend().url() + "img/welcome.png", saved);

        // With the published image unchanged, a second findAppWel does not fetch it again even
        // though the file was deleted; only a newly published path brings the file back.
        assertTrue(welcome.delete());
        CommonManager.getInstance().findAppWel();
        assertFalse(welcome.exists());
        StubServers.backend().publishWelcome("img/welcome-winter.png");
        try {
            CommonManager.getInstance().findAppWel();
            assertTrue(welcome.exists());
        } finally {
            // Restores the original welcome image even when the assert fails, so later tests see
            // the backend as they expect.
            StubServers.backend().publishWelcome("img/welcome.png");
        }
    }

    @Test
    public void aSavedLoginLogsInAgainAndANewerVersionOffersItsDownload() throws Exception {
        SAccountModel me = Accounts.signedIn("回头客", "1");
        StubServers.backend().publishVersion("2", "app/laizhan-2.apk", "修复问题");
        // Dropping and re-creating AccountInfo makes it read the current user back from what the
        // sign-in saved, as a fresh app start would; the same serverid shows the login was kept.
        AccountInfo.releaseInstance();
        AccountInfo.getInstance().init(MyApplication.getInstance());
        assertEquals(me.serverid, AccountInfo.getInstance().getCurrentUser().serverid);

        MainActivity main = Ui.launch(MainActivity.class);
        Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        // The XMPP connection being authenticated is the sign that the restored account logged in
        // again.
        Ui.waitFor(() -> XmppManager.getInstance().xmpptcpConnection != null
                && XmppManager.getInstance().xmpptcpConnection.isAuthenticated());
        Ui.pressDialog(main, "update", DialogInterface.BUTTON_POSITIVE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(StubServers.backend().url() + "app/laizhan-2.apk",
                shadowOf(downloads.getRequest(0)).getUri().toString());
        // once it is downloaded, the offer opens the installer on the saved file
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        UpdateAppDialogFragment.newInstance(StubServers.backend().url() + "app/laizhan-2.apk", "修复问题")
                .show(main.getSupportFragmentManager(), "downloaded");
        // Runs the main looper so the dialog shown under the tag "downloaded" is attached before
        // its button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Ui.pressDialog(main, "downloaded", DialogInterface.BUTTON_POSITIVE);
        // The installer intent's data must be the exact destination the download request was
        // given.
        assertEquals(shadowOf(downloads.getRequest(0)).getDestination(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void anAccountTheServerRefusesIsLoggedOutAndOfferedLogin() throws Exception {
        SAccountModel me = Accounts.signedIn("换密码", "0");
        // The server's password is changed, while the local user below still holds the old one, so
        // the login that MainActivity attempts at launch is refused.
        com.zallalor.android.laizhan.manager.updatepersoninfomanager.UpdatePersonInfoManager.getInstance()
                .updatePassword("abc123", "elsewhere1");
        AccountInfo.getInstance().getCurrentUser().password = "abc123";

        MainActivity main = Ui.launch(MainActivity.class);
        Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("invalidate") != null);
        // After the refusal both the current user and the saved auto-login name are gone.
        assertNull(AccountInfo.getInstance().getCurrentUser());
        assertNull(MyApplication.getInstance().getSharedPreferences("AUTO_LOGIN", Context.MODE_PRIVATE)
                .getString("AUTO_USERNAME", null));
        Ui.pressDialog(main, "invalidate", DialogInterface.BUTTON_POSITIVE);
        assertNotNull(Ui.follow(main, LoginActivity.class));
    }
}
