/*
 * Drives the main screen. Four bottom radio buttons pick a tab, and on the second tab three
 * action-bar segment buttons pick one of three fragments, all shown through a TabHost managed by
 * TabManager. mTabIndex and mSubTabIndex hold the selection: the listeners change them and call
 * updateCurrentFrag, and they survive recreation through the saved state. A badge on the last tab
 * is refreshed on resume and on local "KNEWMESSAGE" broadcasts. InitTask checks for an app update
 * at start and logs the stored user in again.
 */
package com.zallalor.android.laizhan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.initializedmanager.InitializedManager;
import com.zallalor.android.laizhan.manager.loginmanager.LoginManager;
import com.zallalor.android.laizhan.manager.logoutmanager.LogoutManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SAppVerModel;
import com.zallalor.android.laizhan.model.SChatInfo;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.UpdateAppDialogFragment;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.zallalor.android.laizhan.util.Utils;
import com.zallalor.android.laizhan.widget.TabManager;
import com.readystatesoftware.viewbadger.BadgeView;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {
    private static final String TAG = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // show the custom view only
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_home);
        mActionBarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        mActionBarSegment = getSupportActionBar().getCustomView().findViewById(R.id.actionbar_segment);

        final int[] SUBTAB_BTN_IDS = {
            R.id.segment0,
            R.id.segment1,
            R.id.segment2
        };
        // Fills the static SUBTAB_BTNS array from the custom action-bar view, so that
        // updateCurrentFrag can later mark the selected segment through these references.
        for (int i = 0; i < SUBTAB_COUNT; i++) {
            Button btn = (Button) mActionBarSegment.findViewById(SUBTAB_BTN_IDS[i]);
            btn.setOnClickListener(this);
            SUBTAB_BTNS[i] = btn;
        }

        final int[] RADIO_BTN_IDS = {
            R.id.radio_button0,
            R.id.radio_button1,
            R.id.radio_button2,
            R.id.radio_button3
        };
        // Each radio button reports to onCheckedChanged. The references are kept in TAB_BTNS so
        // updateCurrentFrag can check the active one.
        for (int i = 0; i < TAB_COUNT; i++) {
            RadioButton rb = (RadioButton) findViewById(RADIO_BTN_IDS[i]);
            rb.setOnCheckedChangeListener(this);
            TAB_BTNS[i] = rb;
        }

        // add tabhost to support fragment
        initTabHost();
        // The tab host must exist before updateCurrentFrag switches tabs. The saved indices are
        // read first so that a recreated screen reopens on the same tab and segment.
        if (savedInstanceState != null) {
            mTabIndex = savedInstanceState.getInt("tab-index");
            mSubTabIndex = savedInstanceState.getInt("subtab-index");
        }
        updateCurrentFrag();

        // The badge is attached to the last tab button, with its horizontal margin set to three
        // times the default. Its initial text is replaced when refreshUI runs in onResume.
        mBadgeView = new BadgeView(this, TAB_BTNS[TAB_COUNT - 1]);
        mBadgeView.setBadgePosition(7);
        mBadgeView.setBadgeMargin(mBadgeView.getHorizontalBadgeMargin() * 3, mBadgeView.getVerticalBadgeMargin());
        mBadgeView.setText(String.valueOf(8));
        mBadgeView.show();

        InitializedManager.Initialized(this);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered with the local broadcast manager only, matching the unregister call in
        // onDestroy.
        mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter("KNEWMESSAGE"));

        // Started once per creation; the reference is cleared when the task completes or is
        // cancelled.
        mInitTask = new InitTask();
        mInitTask.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * The badge count is ORDER_MESSAGE_COUNT plus the number of entries returned for the current
     * user's unread chat messages, or the order count alone when no user is logged in. For
     * example, 2 order messages and 3 unread entries show "5", and a total of 0 hides the badge.
     */
    void refreshUI() {
        if (mBadgeView != null) {
            int count = ORDER_MESSAGE_COUNT;
            SAccountModel user = AccountInfo.getInstance().getCurrentUser();
            if (user != null) {
                count += DBTools.queryChatMsgUnreadCount(user.accountid).size();
            }
            mBadgeView.setText(String.valueOf(count));
            if (count > 0) {
                mBadgeView.show();
            } else {
                mBadgeView.hide();
            }
        }
    }

    /**
     * Created in an instance initializer so the receiver already exists when onCreate registers
     * it.
     */
    BroadcastReceiver mReceiver;
    {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                SChatInfo xmppMessage = intent.getParcelableExtra("SChatInfo");
                Log.d(TAG, "receive " + xmppMessage);

                SAccountModel account = AccountInfo.getInstance().getCurrentUser();
                // Only messages addressed to the logged-in account refresh the badge; with no
                // user, nothing happens.
                if (account != null
                    && TextUtils.equals(xmppMessage.touserid, account.accountid)) {
                    refreshUI();
                }
            }
        };
    }

    LocalBroadcastManager mLocalBroadcastManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. Cancelling InitTask keeps its onPostExecute
        // from running for this destroyed activity.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);

        if (mInitTask != null) {
            mInitTask.cancel(true);
            mInitTask = null;
        }
    }

    /**
     * Registers one tab per TAB_CLS entry under the matching TAB_TAGS tag, using the tag as
     * indicator text and the launcher icon. Tabs are later switched only by tag, so TAB_CLS and
     * TAB_TAGS must stay in the same order.
     */
    private void initTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabManager = new TabManager(this, getSupportFragmentManager(), mTabHost, R.id.realtabcontent);
        for (int i = 0; i < TAB_CLS.length; i++) {
            String title = TAB_TAGS[i];
            Drawable icon = getResources().getDrawable(R.drawable.ic_launcher);
            mTabManager.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(title, icon), TAB_CLS[i],
                null);
        }
    }

    /**
     * Static so that other code can reach the badge; refreshUI does nothing while the field is
     * null.
     */
    public static BadgeView mBadgeView;

    static int[] TAB_TITLES = {
        R.string.tab_recommend,
        R.string.tab_all,
        R.string.tab_top10,
        R.string.tab_user
    };

    /**
     * Tags for the six fragments: index 0 is tab 0, indexes 1 to 3 are the three segments of tab
     * 1, index 4 is tab 2 and index 5 is tab 3.
     */
    static String[] TAB_TAGS = {
        "recommend", "goddness", "master", "competition", "top10", "user"
    };

    static Class<?>[] TAB_CLS = {
        RecommendFrag.class,
        GodnessListFrag.class,
        MasterListFrag.class,
        CompetitionListFrag.class,
        Top10Frag.class,
        UserFrag.class
    };

    /**
     * Sized to TAB_COUNT and SUBTAB_COUNT and filled in onCreate.
     */
    static RadioButton[] TAB_BTNS = new RadioButton[4];
    static Button[] SUBTAB_BTNS = new Button[3];

    TabHost mTabHost;
    TabManager mTabManager;
    int mTabIndex;
    int mSubTabIndex;

    static final int TAB_COUNT = 4;
    static final int SUBTAB_COUNT = 3;
    View mActionBarSegment;

    /**
     * Added to the unread chat count in refreshUI. Because it is public and static, it can be set
     * from elsewhere and is picked up at the next refresh.
     */
    public static int ORDER_MESSAGE_COUNT = 0;

    /**
     * Checks the radio button for mTabIndex, sets the title from TAB_TITLES, shows either the
     * plain title or the segment bar, and switches the tab host by tag. mTabIndex must be 0 to 3,
     * since it indexes TAB_BTNS and TAB_TITLES. Only tab 1 reads mSubTabIndex, using tag index
     * mSubTabIndex + 1; for example, segment 2 gives TAB_TAGS[3], "competition".
     */
    void updateCurrentFrag() {
        for (int i = 0; i < TAB_COUNT; i++) {
            TAB_BTNS[i].setChecked(i == mTabIndex);
        }
        setTitle(TAB_TITLES[mTabIndex]);
        String fragTag = null;
        if (mTabIndex == 0) {
            mActionBarTitle.setVisibility(View.VISIBLE);
            mActionBarSegment.setVisibility(View.GONE);
            fragTag = TAB_TAGS[0];
        } else if (mTabIndex == 1) {
            mActionBarTitle.setVisibility(View.GONE);
            mActionBarSegment.setVisibility(View.VISIBLE);
            for (int i = 0; i < SUBTAB_COUNT; i++) {
                SUBTAB_BTNS[i].setSelected(i == mSubTabIndex);
            }
            fragTag = TAB_TAGS[mSubTabIndex + 1];
        } else if (mTabIndex == 2) {
            mActionBarTitle.setVisibility(View.VISIBLE);
            mActionBarSegment.setVisibility(View.GONE);
            fragTag = TAB_TAGS[4];
        } else if (mTabIndex == 3) {
            mActionBarTitle.setVisibility(View.VISIBLE);
            mActionBarSegment.setVisibility(View.GONE);
            fragTag = TAB_TAGS[5];
        }
        mTabHost.setCurrentTabByTag(fragTag);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Events from a button being unchecked are ignored, so a tab switch acts only on the newly
        // checked button.
        if (isChecked) {
            int index = -1;
            switch (buttonView.getId()) {
                case R.id.radio_button0:
                    index = 0;
                    break;
                case R.id.radio_button1:
                    index = 1;
                    break;
                case R.id.radio_button2:
                    index = 2;
                    break;
                case R.id.radio_button3:
                    index = 3;
                    break;
            }
            if (index != -1) {
                mTabIndex = index;
                updateCurrentFrag();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int index = -1;
        switch (view.getId()) {
            case R.id.segment0:
                index = 0;
                break;
            case R.id.segment1:
                index = 1;
                break;
            case R.id.segment2:
                index = 2;
                break;
        }
        // An unknown view id leaves the segment selection unchanged.
        if (index != -1) {
            mSubTabIndex = index;
            updateCurrentFrag();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putInt("tab-index", mTabIndex);
        outState.putInt("subtab-index", mSubTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        // The home item is always reported as handled, even when no listener is set. Whoever set a
        // listener through setOnHomeOptionSelectListener receives the call.
        if (item.getItemId() == android.R.id.home) {
            if (mOnHomeOptionSelectListener != null) {
                mOnHomeOptionSelectListener.onHomeOptionSelected();
            }
            retval = true;
        } else {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    OnHomeOptionSelectListener mOnHomeOptionSelectListener;

    public interface OnHomeOptionSelectListener {
        void onHomeOptionSelected();
    }

    public OnHomeOptionSelectListener getOnHomeOptionSelectListener() {
        return mOnHomeOptionSelectListener;
    }

    public void setOnHomeOptionSelectListener(OnHomeOptionSelectListener onHomeOptionSelectListener) {
        this.mOnHomeOptionSelectListener = onHomeOptionSelectListener;
    }

    InitTask mInitTask;

    /**
     * Runs the version lookup, then, if a user is stored, a login with that user's saved account
     * id and password, both off the main thread. It returns null when no user is stored.
     * appVerModel stays null unless the version lookup succeeded.
     */
    private class InitTask extends AsyncTask<Void, Void, SResponseModel> {

        SAppVerModel appVerModel;

        @Override
        protected SResponseModel doInBackground(Void... params) {
            SResponseModel resp = CommonManager.getInstance().findAppVer();
            if (resp.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                appVerModel = (SAppVerModel) resp.list.get(0);
                Log.i(TAG, "app version" + appVerModel);
            }

            // 登录
            SResponseModel model = null;
            SAccountModel user = AccountInfo.getInstance().getCurrentUser();
            if (user != null) {
                Log.d(TAG, "login with: " + user.accountid);
                model = LoginManager.getInstance().login(user.accountid, user.password);
            }
            return model;
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            mInitTask = null;
            // Offers the update only when the server version, parsed as an integer, is higher than
            // the installed version code; for example, "20" against 19.
            if (appVerModel != null
                && ModelUtils.parseInteger(appVerModel.ver) > Utils.getAppVersionCode(MainActivity.this)) {
                UpdateAppDialogFragment dialog = UpdateAppDialogFragment.newInstance(appVerModel.path,
                    appVerModel.explain);

                // commitAllowingStateLoss lets the dialog be added even if the result arrives
                // after the state was saved.
                getSupportFragmentManager().beginTransaction().add(dialog, "update").commitAllowingStateLoss();
            }
            // A null result means no login was attempted. A stored account the server no longer
            // recognises is logged out, and the user is offered a fresh login through
            // InvalidateDialogFrag.
            if (result != null && result.errorcode == ErrorCodeDefine.KLOGINFAILEDFORUNKNOWNACCOUNTNAME) {
                new LogoutManager().logout();
                InvalidateDialogFrag dialog = new InvalidateDialogFrag();
                getSupportFragmentManager().beginTransaction().add(dialog, "invalidate").commitAllowingStateLoss();
            }
        }

        @Override
        protected void onCancelled() {
            mInitTask = null;
        }
    }


    /**
     * Dialog shown when the stored account is no longer valid. Its login button opens
     * LoginActivity, and its cancel button only closes the dialog.
     */
    public static class InvalidateDialogFrag extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.account_invalidate)
                .setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        }
    }
}
