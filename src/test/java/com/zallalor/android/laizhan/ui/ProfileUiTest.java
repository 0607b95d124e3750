/*
 * Exercises the profile editor and the goddess application flow on the real screens. The editor is
 * filled through its pickers (birthday, city list, game and store lists) and a photo grid, then
 * saved and checked field by field in the backend's account record. The application goes from the
 * editor's next step into the apply screen. There the agreement page, an image crop handed back as
 * an activity result, and the required agreement checkbox are handled before the status changes.
 * Both tests rely on the city, game and store lists being loaded into the local database first.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.Attachment;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SCityModel;
import com.zallalor.android.laizhan.model.SGames;
import com.zallalor.android.laizhan.model.SStoreModel;
import com.zallalor.android.laizhan.ui.adapter.ImageAdapter;
import com.zallalor.android.laizhan.ui.adapter.MenuAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileUiTest {

    /**
     * Reads the current text of the EditText with this id.
     */
    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The main screen, once the start has filled the local lists. */
    static MainActivity started() throws Exception {
        MainActivity main = Ui.launch(MainActivity.class);
        // Four cities and three entries of type "5" must be stored locally before the pickers are
        // opened.
        Ui.waitFor(() -> DBTools.queryCitys().size() == 4 && DBTools.queryOneKindByType("5").size() == 3);
        return main;
    }

    @Test
    public void editTheProfileWithPickersAndPhotos() throws Exception {
        SAccountModel me = Accounts.signedIn("编辑", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Ui.waitFor(() -> DBTools.queryCitys().size() == 4);
        Ui.click(main, R.id.radio_button3);
        Ui.waitFor(() -> Ui.visible(main, R.id.layout_login));
        Ui.click(main, R.id.layout_login);
        ProfileEditActivity edit = Ui.follow(main, ProfileEditActivity.class);

        Ui.click(edit, R.id.input_birthday);
        // The month is zero-based, so this is 25 March 1995. That date falls under the Aries sign,
        // which the constellation field then shows.
        edit.onDateSet(null, 1995, 2, 25);
        assertEquals("白羊座", text(edit, R.id.input_constellation));
        assertTrue(Integer.parseInt(text(edit, R.id.input_age)) >= 30);

        Ui.click(edit, R.id.input_city);
        CityListActivity cities = Ui.follow(edit, CityListActivity.class);
        Ui.tapRow(cities.getListView(), item -> item instanceof SCityModel && ((SCityModel) item).name.equals("宁波"));
        Ui.back(edit, cities);
        assertEquals("宁波", text(edit, R.id.input_city));
        SCityModel first = new SCityModel();
        first.name = "1区";
        SCityModel second = new SCityModel();
        second.name = "2区";
        // Names starting "1区" and "2区" compare as equal, so leading digits do not set their order.
        assertEquals(0, cities.mPinyinComparator.compare(first, second));

        Ui.click(edit, R.id.input_games);
        GameListActivity games = Ui.follow(edit, GameListActivity.class);
        Ui.tapRow(games.getListView(), item -> item instanceof SGames && ((SGames) item).gameId.equals("2"));
        // The game and store lists allow several choices. They report back only when the done menu
        // item is pressed.
        shadowOf(games).clickMenuItem(R.id.menu_done);
        Ui.back(edit, games);

        Ui.click(edit, R.id.input_stores);
        StoreListActivity stores = Ui.follow(edit, StoreListActivity.class);
        Ui.tapRow(stores.getListView(), item -> item instanceof SStoreModel && ((SStoreModel) item).id.equals("3"));
        shadowOf(stores).clickMenuItem(R.id.menu_done);
        Ui.back(edit, stores);
        StoreListActivity single = Ui.launch(StoreListActivity.class, new Intent()
                .putExtra(StoreListActivity.PARAM_MULTI_SELECT, false).putExtra(StoreListActivity.PARAM_STORES, "1"));
        Ui.tapRow(single.getListView(), item -> item instanceof SStoreModel && ((SStoreModel) item).id.equals("3"));
        assertTrue(single.isFinishing());
        // In single-select mode, one tap finishes the list at once and returns the chosen id "3"
        // as its result.
        assertEquals("3", shadowOf(single).getResultIntent().getStringExtra(StoreListActivity.RESULT_STORES));

        GridView grid = (GridView) edit.findViewById(R.id.gridView);
        for (String photo : new String[]{"first", "second"}) {
            Ui.tapRow(grid, item -> item == ImageAdapter.EMPTY_ATTACHMENT);
            Ui.pickFromSheet(edit, photo);
        }
        Ui.tapRow(grid, item -> item instanceof Attachment && item != ImageAdapter.EMPTY_ATTACHMENT);
        ImagePreviewActivity preview = Ui.follow(edit, ImagePreviewActivity.class);
        shadowOf(preview).clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The preview is finished by hand before returning, so the editor receives its result with
        // one photo removed.
        preview.finish();
        Ui.back(edit, preview);
        // Two photos were added and one was deleted, so one remains.
        assertEquals(1, edit.mAttachments.size());

        Ui.type(edit, R.id.input_name, "");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        // An empty name stops the save with the nickname toast.
        assertEquals(edit.getString(R.string.pls_input_nickname), Ui.toast());
        Ui.type(edit, R.id.input_name, "新名字");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        Ui.waitFor(edit::isFinishing);

        JSONObject saved = StubServers.backend().account(me.accountid);
        assertEquals("新名字", saved.getString("nickName"));
        // "330200" is the code saved for the city picked as "宁波".
        assertEquals("330200", saved.getString("city"));
        assertEquals("2", saved.getString("games"));
        assertEquals("3", saved.getString("stores"));
        assertEquals("白羊座", saved.getString("constellation"));
        assertTrue(saved.getString("photo2").contains("/upload/"));
        // Only one photo remains, so the next photo field is saved empty.
        assertEquals("", saved.getString("photo3"));


        AccountInfo.getInstance().getCurrentUser().sex = null;
        ProfileEditActivity noSex = Ui.launch(ProfileEditActivity.class);
        // A user with no sex set opens the editor showing "女".
        assertEquals("女", text(noSex, R.id.input_sex));

        // Pausing and resuming the main screen refreshes its header with the saved name.
        controller.pause().resume();
        Ui.waitFor(() -> "新名字".equals(((android.widget.TextView) main.findViewById(R.id.text1)).getText().toString()));
    }

    @Test
    public void applyToBeAGoddessNeedsTheAgreement() throws Exception {
        SAccountModel me = Accounts.signedIn("申请人", "0");
        MainActivity main = started();
        UserFrag tab = AccountUiTest.meTab(main);
        Ui.tapRow(tab.getListView(), AccountUiTest.menu(R.string.menu_apply_godness));
        ProfileEditActivity edit = Ui.follow(main, ProfileEditActivity.class);
        assertEquals(edit.getString(R.string.activity_apply_role0), edit.getTitle().toString());

        shadowOf(edit).clickMenuItem(R.id.menu_next_step);
        // Pressing next step without a portrait is refused with the select-photo toast.
        assertEquals(edit.getString(R.string.pls_select_photo), Ui.toast());
        Ui.pickImage(edit, R.id.image1, "portrait");
        Ui.type(edit, R.id.input_real_name, "王小美");
        Ui.type(edit, R.id.input_cardno, "33010219980101123X");
        Ui.type(edit, R.id.input_occupation, "学生");
        Ui.type(edit, R.id.input_height, "165");
        // City, games and stores are read from the tags of these inputs, so setting the tags
        // stands in for using the pickers.
        edit.mInputCity.setTag("330100");
        edit.mInputGames.setTag("1,2");
        edit.mInputStores.setTag("1,3");
        shadowOf(edit).clickMenuItem(R.id.menu_next_step);
        // The editor moves on only after its profile update task has finished and been cleared.
        Ui.waitFor(() -> edit.mUpdateProfileTask == null);
        ApplyRoleActivity apply = Ui.follow(edit, ApplyRoleActivity.class);

        Ui.click(apply, R.id.text_aggrement);
        WebViewActivity agreement = Ui.follow(apply, WebViewActivity.class);
        assertEquals(StubServers.backend().url() + "app/agreement.htm", shadowOf(((android.webkit.WebView)
                agreement.findViewById(R.id.webview))).getLastLoadedUrl());

        File picked = Ui.pickImage(apply, R.id.image1, "crop-me");
        // The picked image is passed to a crop activity started for a result. Its intent names the
        // output file.
        Intent crop = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The picked image is copied to the crop output path, so the file exists when the result
        // is delivered.
        java.nio.file.Files.copy(picked.toPath(), new File(output.getPath()).toPath());
        shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output));

        Ui.type(apply, R.id.input_alipay, me.accountid);
        Ui.type(apply, R.id.input_alipayname, "王小美");
        shadowOf(apply).clickMenuItem(R.id.menu_done);
        // Without the agreement checkbox, done is refused with the protocol toast.
        assertEquals(apply.getString(R.string.pls_agree_user_protocol), Ui.toast());
        Ui.click(apply, R.id.checkbox_agree);
        shadowOf(apply).clickMenuItem(R.id.menu_done);
        Ui.waitFor(apply::isFinishing);
        Ui.back(edit, apply);
        // Finishing the apply screen also finishes the editor underneath it.
        assertTrue(edit.isFinishing());
        assertEquals("1", StubServers.backend().account(me.accountid).getString("status"));
        // The hour price was never entered in this flow, yet the backend stores "40" for the
        // application.
        assertEquals("40", StubServers.backend().account(me.accountid).getString("hourPrice"));
        assertEquals("1,3", StubServers.backend().account(me.accountid).getString("stores"));

        // The cached status is set back to "0". The onResume below then has to fetch the real
        // status of "1" from the server.
        AccountInfo.getInstance().getCurrentUser().status = "0";
        main.getSupportFragmentManager().findFragmentByTag("user").onResume();
        Ui.waitFor(() -> "1".equals(AccountInfo.getInstance().getCurrentUser().status));
        ListView rows = tab.getListView();
        MenuAdapter.MenuItem row = null;
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            // The loop does not stop at a match, so if several rows share this title, the last one
            // is kept.
            if (item != null && ((MenuAdapter.MenuItem) item).titleResId == R.string.menu_apply_godness) {
                row = (MenuAdapter.MenuItem) item;
            }
        }
        // Once the application is in, the apply row shows the under-review text as its value.
        assertEquals("正在审核", row.value);
    }
}
