/*
 * Shows the current user's profile header above a menu list, switching between a logged-in and a
 * logged-out layout depending on AccountInfo's current user. refreshUI rebuilds the header and the
 * MenuAdapter contents. It runs on resume, when the local broadcast "KNEWMESSAGE" arrives, and
 * after RefreshTask successfully reloads the account from the server. onListItemClick routes menu
 * taps to activities, a share sheet or a no-user dialog. View fields are bound in onViewCreated
 * and cleared in onDestroyView, and refreshUI checks mLoginContainer to skip work while no view
 * exists.
 */
package com.zallalor.android.laizhan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import com.zallalor.android.laizhan.ui.adapter.MenuAdapter;
import com.zallalor.android.laizhan.ui.dialog.AlertDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.zallalor.android.laizhan.util.IOUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class UserFrag extends BaseListFragment {
    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Non-null while a refresh runs. onResume starts a task only when this is null, and the task
     * clears it on finish or cancel, so at most one refresh runs at a time.
     */
    RefreshTask mRefreshTask;
    View mHeaderView;

    @InjectView(R.id.layout_login) View mLoginContainer;
    @InjectView(R.id.layout_unlogin) View mUnLoginContainer;
    @InjectView(R.id.image1) ImageView mPortraitImageView;
    @InjectView(R.id.text1) TextView mNameTv;
    @InjectView(R.id.text2) TextView mSignatureTv;

    MenuAdapter mAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it can fire while the fragment has
     * no view; refreshUI returns early in that case.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter("KNEWMESSAGE"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = getListView();

        // addHeaderView(View) gives each header null data, so taps on these rows reach
        // onListItemClick as null items and are ignored there.
        lv.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.list_divider, null));

        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_user, null);
        lv.addHeaderView(mHeaderView);

        ButterKnife.inject(UserFrag.this, view);

        mAdapter = new MenuAdapter(getActivity());
        getPullRefreshListView().setAdapter(mAdapter);

        // The menu is built locally rather than loaded. The empty view is hidden and detached so
        // it does not show while the adapter is still empty, before refreshUI fills it.
        mStandardEmptyView.setVisibility(View.GONE);
        getPullRefreshListView().setEmptyView(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws from the cached account first, so the screen reflects local state at once; the
        // server refresh below may redraw it later.
        refreshUI();

        if (mRefreshTask == null) {
            // No task is started while logged out. serverid becomes params[0] in doInBackground.
            SAccountModel account = AccountInfo.getInstance().getCurrentUser();
            if (account != null) {
                mRefreshTask = new RefreshTask();
                mRefreshTask.execute(account.serverid);
            }
        }
    }

    void refreshUI() {
        // Also covers broadcasts or task results that arrive after onDestroyView has cleared the
        // views.
        if (mLoginContainer == null) return;

        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        // The adapter is cleared and rebuilt on every call, so repeated calls do not stack items.
        // Null entries carry no menu item and are ignored by onListItemClick. Logged out, the list
        // holds 10 entries: 4 nulls and 6 items.
        mAdapter.clear();
        if (account == null) {
            mLoginContainer.setVisibility(View.GONE);
            mUnLoginContainer.setVisibility(View.VISIBLE);

            mAdapter.add(null);
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_wallet, R.drawable.ic_menu_wallet));
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_bill, R.drawable.ic_menu_bills));
            mAdapter.add(null);
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_sessions, R.drawable.ic_menu_chats));
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_share, R.drawable.ic_menu_share));
            mAdapter.add(null);
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_setting, R.drawable.ic_menu_setting));
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_help, R.drawable.ic_menu_help));
            mAdapter.add(null);
        } else {
            mLoginContainer.setVisibility(View.VISIBLE);
            mUnLoginContainer.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(account.photo1, mPortraitImageView, Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
            mNameTv.setText(account.username);
            mSignatureTv.setText(account.signature);

            // Logged in, the list has 13 entries when manito equals "1" (sociaty and my dynamic)
            // and 12 otherwise (a single apply item).
            mAdapter.add(null);
            if (TextUtils.equals(account.manito, "1")) {
                mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_sociaty, R.drawable.ic_menu_sociaty));
                mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_my_dynamic, R.drawable.ic_menu_dynamic));
            } else {
                MenuAdapter.MenuItem item = null;
                // The apply entry is chosen by sex. Its value label is set only for status "1",
                // "2" or "3"; any other status leaves value unset.
                if (TextUtils.equals(account.sex, "1")) {
                    item = new MenuAdapter.MenuItem(R.string.menu_apply_mater, R.drawable.ic_menu_master);
                } else {
                    item = new MenuAdapter.MenuItem(R.string.menu_apply_godness, R.drawable.ic_menu_godness);
                }
                if (TextUtils.equals(account.status, "1")) {
                    item.value = "正在审核";
                } else if (TextUtils.equals(account.status, "2")) {
                    item.value = "审核通过";
                } else if (TextUtils.equals(account.status, "3")) {
                    item.value = "审核拒绝";
                }
                mAdapter.add(item);
            }
            mAdapter.add(null);
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_wallet, R.drawable.ic_menu_wallet));
            MenuAdapter.MenuItem item = new MenuAdapter.MenuItem(R.string.menu_bill, R.drawable.ic_menu_bills);
            // The badge reads the static MainActivity.ORDER_MESSAGE_COUNT, which onListItemClick
            // sets to 0 when bills are opened.
            item.badge = MainActivity.ORDER_MESSAGE_COUNT;
            mAdapter.add(item);
            mAdapter.add(null);
            item = new MenuAdapter.MenuItem(R.string.menu_sessions, R.drawable.ic_menu_chats);
            // The badge is the number of entries in the list DBTools returns for this account id.
            item.badge = DBTools.queryChatMsgUnreadCount(account.accountid).size();
            mAdapter.add(item);
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_share, R.drawable.ic_menu_share));
            mAdapter.add(null);
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_setting, R.drawable.ic_menu_setting));
            mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_help, R.drawable.ic_menu_help));
            mAdapter.add(null);
        }
    }

    @OnClick(R.id.btn_login)
    void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_login)
    void editProfile() {
        Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(UserFrag.this);

        // mLoginContainer is the field refreshUI tests to detect that no view exists.
        mLoginContainer = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header rows and separator rows both yield null here.
        MenuAdapter.MenuItem menuItem = (MenuAdapter.MenuItem) l.getItemAtPosition(position);
        if (menuItem == null) return;

        // Help and share are handled before the account check, so they work while logged out.
        // Every other entry requires a current user and otherwise shows NoUserDialogFrag.
        if(menuItem.titleResId == R.string.menu_help){
            startActivity(new Intent(getActivity(), HelpActivity.class));
            return;
        }
        if(menuItem.titleResId == R.string.menu_share){
            showShare();
            return;
        }

        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (account == null) {
            NoUserDialogFrag dialog = NoUserDialogFrag.newInstance();
            dialog.show(getFragmentManager(), "no-user");
            return;
        }

        switch (menuItem.titleResId) {
            case R.string.menu_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.string.menu_apply_mater:
            case R.string.menu_apply_godness:
            {
                // Status "1" blocks a new application with an alert. Any other status opens
                // ProfileEditActivity in apply mode through the boolean extra.
                if (TextUtils.equals(account.status, "1")) {
                    AlertDialogFrag.showAlert(getFragmentManager(), "您的账号正在审核中");
                    return;
                }
                Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                intent.putExtra("ProfileEditActivity:apply", true);
                startActivity(intent);
                break;
            }
            case R.string.menu_bill:
                // Cleared before opening bills, so the next refreshUI shows no bill badge.
                MainActivity.ORDER_MESSAGE_COUNT = 0;
                startActivity(new Intent(getActivity(), BillsActivity.class));
                break;
            case R.string.menu_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.string.menu_sessions:
                startActivity(new Intent(getActivity(), ChatSessionListActivity.class));
                break;
            case R.string.menu_sociaty:
                // The page URL is the server base plus mySociety.jsp, with the account id as the
                // name parameter.
                WebViewActivity.startWebViewActivity(getActivity(), getActivity().getString(R.string.menu_sociaty), PublicDefine.KSERVERIP + "jsp/app/mySociety.jsp?name=" + account.accountid);
                break;
            case R.string.menu_my_dynamic:
                startActivity(new Intent(getActivity(), MyDynamicActivity.class));
                break;
        }
    }

    private void showShare() {

        // Prefers welcome.png under external storage. If it is absent, the welcome drawable is
        // decoded and saved as w.png under the phone-card storage path, and a failed save shows a
        // toast and aborts. Either way, f is the image that gets shared.
        File f = new File(Environment.getExternalStorageDirectory() + "/laizhan/welcome.png");
        if(!f.exists()){
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.welcome);
            f = new File(PublicDefine.getPhoneCardStoragePath(), "w.png");
            if(!IOUtils.saveBitmap(b, f)){
                Toast.makeText(getActivity(), R.string.error_unknow, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The SDK is initialised before the OnekeyShare is built and shown. Title link, text, link
        // and site link all point to the same fenxiang.html page on the server.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();

        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl(PublicDefine.KSERVERIP + "fenxiang.html");
        oks.setText(PublicDefine.KSERVERIP + "fenxiang.html");
        oks.setImagePath(f.getAbsolutePath());
        oks.setUrl(PublicDefine.KSERVERIP + "fenxiang.html");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(PublicDefine.KSERVERIP + "fenxiang.html");

        // 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Reloads the current account off the UI thread and returns only its error code. onPostExecute
     * runs on the UI thread, clears mRefreshTask and calls refreshUI only when the code equals
     * KOPERATIONSUCCESS.
     */
    private class RefreshTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return AccountManager.getInstance().refreshSelfAccountInfo(params[0]).errorcode;
        }

        @Override
        protected void onPostExecute(Integer code) {
            mRefreshTask = null;

            if (code == ErrorCodeDefine.KOPERATIONSUCCESS) {
                refreshUI();
            }
        }

        @Override
        protected void onCancelled() {
            mRefreshTask = null;
        }
    }

}
