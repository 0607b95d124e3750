/*
 * Shows a three-row help menu and handles taps on it. The guide row opens a web page on the app
 * server. The contact row opens a chat with a fixed support account when a user is logged in. The
 * version row starts a server version check in CheckVersionTask. The task reference and progress
 * dialog are shared fields that are cleared when the task ends or is cancelled, so only one check
 * runs at a time.
 */
package com.zallalor.android.laizhan.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SAppVerModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.ui.adapter.MenuAdapter;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.UpdateAppDialogFragment;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.zallalor.android.laizhan.util.Utils;

public class HelpActivity extends BaseListActivity {
    private static final String TAG = "HelpActivity";

    /**
     * Fixed account used as the chat partner for the contact row. The static block below fills its
     * id and name once, when the class loads, and ChatActivity receives this same instance on
     * every tap.
     */
    public static final SAccountModel INTERNAL_ACCOUNT = new SAccountModel();

    static {
        INTERNAL_ACCOUNT.accountid = "13000000000";
        INTERNAL_ACCOUNT.username = "客服";
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_help);
    }

    MenuAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getListView().setBackgroundColor(getResources().getColor(R.color.list_item_normal));

        mAdapter = new MenuAdapter(this);
        mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_user_guide, 0));
        mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_contact_us, 0));

        // The version row carries the installed version string in its value field, so the menu can
        // show it beside the title.
        MenuAdapter.MenuItem item = new MenuAdapter.MenuItem(R.string.menu_version, 0);
        item.value = Utils.getAppVersion(this);
        mAdapter.add(item);

        getPullRefreshListView().setAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows are told apart by their title resource id, so the switch below relies on each menu
        // item having a distinct title.
        MenuAdapter.MenuItem item = (MenuAdapter.MenuItem) l.getItemAtPosition(position);
        if (item != null) {
            switch (item.titleResId) {
                case R.string.menu_user_guide:
                    WebViewActivity.startWebViewActivity(this,
                        getString(R.string.menu_user_guide), PublicDefine.KSERVERIP + "app/help.htm");
                    break;
                case R.string.menu_contact_us:
                    SAccountModel account = AccountInfo.getInstance().getCurrentUser();
                    // With no logged-in user there is no chat to open, so a dialog tagged
                    // "no-user" is shown instead.
                    if (account == null) {
                        NoUserDialogFrag dialog = NoUserDialogFrag.newInstance();
                        dialog.show(getSupportFragmentManager(), "no-user");
                    } else {
                        ChatActivity.startChatActivity(this, INTERNAL_ACCOUNT);
                    }
                    break;
                case R.string.menu_version:
                    // A non-null task means a check is still running, so repeated taps are ignored
                    // until onPostExecute or onCancelled clears the field.
                    if (mVersionTask == null) {
                        mVersionTask = new CheckVersionTask();
                        mVersionTask.execute();
                    }
                    break;
            }
        }
    }

    CheckVersionTask mVersionTask;
    ProgressDialogFrag mProgressDialog;

    /**
     * Fetches the latest app version off the main thread, then either offers an update or reports
     * the outcome on the main thread.
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, SResponseModel> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(Void... params) {
            return CommonManager.getInstance().findAppVer();
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            mVersionTask = null;
            mProgressDialog.dismissAllowingStateLoss();
            // On success the first entry of the response list is taken as the version record.
            if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                SAppVerModel appVerModel = (SAppVerModel) result.list.get(0);
                Log.i(TAG, "app version" + appVerModel);
                // The server version string is parsed to an integer and compared with the
                // installed version code. For example, server "15" against code 14 offers the
                // update, while 14 or lower shows the already-newest toast.
                if (ModelUtils.parseInteger(appVerModel.ver) > Utils.getAppVersionCode(HelpActivity.this)) {
                    UpdateAppDialogFragment dialog = UpdateAppDialogFragment.newInstance(appVerModel.path,
                        appVerModel.explain);

                    // Added with commitAllowingStateLoss so the dialog can still be shown if the
                    // activity state was saved before the result arrived.
                    getSupportFragmentManager().beginTransaction().add(dialog, "update").commitAllowingStateLoss();
                } else {
                    Toast.makeText(HelpActivity.this, R.string.already_newest_version, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any error code other than success shows the server's own message text.
                Toast.makeText(HelpActivity.this, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Same cleanup as onPostExecute, so a later tap can start a new check and the progress
            // dialog does not stay on screen.
            mVersionTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }
}
