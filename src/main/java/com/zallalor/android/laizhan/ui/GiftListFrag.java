/*
 * Lists the gifts GiftLoader returns for the type given to newInstance, and lets the signed-in
 * user buy one for the account held by the hosting GiftActivity. A tap checks for a user and that
 * the wallet covers the price, then stores the gift and a new GiftDialog in fields and starts
 * GratuityTask. The task shows a progress dialog and sends the purchase in the background. On
 * success it lowers the cached balance by the price, saves the account and shows the gift's photo
 * for two seconds. mGratuityTask stays non-null while a purchase runs, so only one runs at a time.
 */
package com.zallalor.android.laizhan.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.gratuitymanager.GratuityManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGratuityModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.adapter.GiftAdapter;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.RechargeDialogFrag;
import com.zallalor.android.laizhan.ui.loader.GiftLoader;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * someone's gift list Fragment
 */
public class GiftListFrag extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<SGratuityModel>> {

    private static final String TAG = "GiftListFrag";
    /**
     * The adapter holds this same list, so results are copied into it in place instead of
     * replacing the reference.
     */
    final List<SGratuityModel> mGifts = new ArrayList<SGratuityModel>();

    private static final String KEY_TYPE = "GiftListFrag:type";

    private static final String KEY_TIME = "GiftListFrag:time";
    GiftAdapter mAdapter;

    String mTime;

    /**
     * This is the gift of the running purchase. onPostExecute and GiftDialog read this field, not
     * the task parameter.
     */
    SGratuityModel gift;

    /**
     * Both values go into the arguments bundle, which outlives fragment re-creation. The type
     * picks what GiftLoader fetches, and the time is sent with every purchase request.
     */
    public static GiftListFrag newInstance(String type, String time) {
        GiftListFrag frag = new GiftListFrag();
        Bundle b = new Bundle();
        b.putSerializable(KEY_TYPE, type);
        b.putSerializable(KEY_TIME, time);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs the list's parent to be a FrameLayout. Only the left and right margins
        // are set.
        int margin = getResources().getDimensionPixelOffset(R.dimen.common_margin);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getListView().getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);
        getListView().setLayoutParams(lp);

        // Header and footer rows are added before the adapter is set. Their list positions carry
        // no data item.
        getListView().addHeaderView(
                getActivity().getLayoutInflater().inflate(R.layout.list_divider, null));
        getListView().addFooterView(
                getActivity().getLayoutInflater().inflate(R.layout.list_divider, null));

        // Read once here and used by every later GratuityTask.
        mTime = getArguments().getString(KEY_TIME);

        mAdapter = new GiftAdapter(getActivity(), mGifts);
        getPullRefreshListView().setAdapter(mAdapter);

        // initLoader reuses an existing loader with id 0, so a re-created view gets its last
        // result instead of starting a new fetch.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<SGratuityModel>> onCreateLoader(int id, Bundle args) {
        String type = getArguments().getString(KEY_TYPE);
        return new GiftLoader(getActivity(), type);
    }

    @Override
    public void onLoadFinished(Loader<List<SGratuityModel>> loader, List<SGratuityModel> data) {

        // Clearing and refilling the shared list keeps the adapter's reference valid. The loader
        // must deliver a non-null list.
        mGifts.clear();
        mGifts.addAll(data);
        mAdapter.notifyDataSetChanged();
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<SGratuityModel>> loader) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // getItemAtPosition counts the header and footer rows. A tap on either returns null, and
        // the null check then ignores it.
        SGratuityModel gift = (SGratuityModel) l.getItemAtPosition(position);
        if (gift != null) {
            SAccountModel account = AccountInfo.getInstance().getCurrentUser();
            if (account == null) {
                NoUserDialogFrag dialog = NoUserDialogFrag.newInstance();
                dialog.show(getFragmentManager(), "no-user");
            } else {
                // Both strings become floats. For example, a wallet of 50 against a price of 80
                // opens the recharge dialog, and a wallet of 100 against 80 starts a purchase.
                // Equal amounts are allowed.
                float wallet = ModelUtils.parseFloat(account.totalWallet);
                float price = ModelUtils.parseFloat(gift.price);

                if (wallet < price) {
                    RechargeDialogFrag dialog = RechargeDialogFrag.newInstance();
                    dialog.show(getFragmentManager(), "recharge");
                } else if (mGratuityTask == null) {
                    // Both fields must be set before execute, because the task's result handling
                    // reads them.
                    this.gift = gift;
                    giftShow = new GiftDialog(getActivity());
                    mGratuityTask = new GratuityTask();
                    mGratuityTask.execute(gift);
                }

            }
        }
    }

    GiftDialog giftShow;


    /**
     * Non-null from the tap until onPostExecute or onCancelled clears it.
     */
    GratuityTask mGratuityTask;
    ProgressDialogFrag mProgressDialog;


    /**
     * Runs one purchase. The progress dialog opens on the UI thread, the gratuity call runs on a
     * background thread, and the result is handled back on the UI thread.
     */
    private class GratuityTask extends AsyncTask<SGratuityModel, Void, SResponseModel> {

        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getFragmentManager(), "progress");
        }

        protected SResponseModel doInBackground(SGratuityModel... params) {
            // The recipient is the hosting GiftActivity's mAccount, so this fragment must be
            // hosted by a GiftActivity.
            GiftActivity activity = (GiftActivity) getActivity();
            SAccountModel friend = activity.mAccount;

            SAccountModel self = AccountInfo.getInstance().getCurrentUser();

            Log.d(TAG, "gratuity " + self.serverid + "  " + friend.serverid + "  " + params[0].goodsId);
            // The arguments are sender id, recipient id, goods id and the time from the fragment
            // arguments.
            return GratuityManager.getInstance().gratuity(self.serverid, friend.serverid, params[0].goodsId, mTime);
        }

        protected void onPostExecute(SResponseModel result) {
            mGratuityTask = null;
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state.
            mProgressDialog.dismissAllowingStateLoss();
            if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                SAccountModel self = AccountInfo.getInstance().getCurrentUser();

                // Only the local copy changes. For example, a totalWallet of 100 and a price of 80
                // set both money and totalWallet to "20.0".
                float price = ModelUtils.parseFloat(gift.price);

                float totalWallet = ModelUtils.parseFloat(self.totalWallet);

                self.money = String.valueOf(totalWallet - price);
                self.totalWallet = String.valueOf(totalWallet - price);

                // Persisting the account keeps the lowered balance for later reads of the saved
                // account.
                DBTools.saveAccountInfo(self);
                // The feature request has to come before showDialog calls setContentView, because
                // window features cannot be requested after content is added.
                giftShow.requestWindowFeature(Window.FEATURE_NO_TITLE);
                giftShow.showDialog(R.layout.anim_dialog,0,0);
                // A one-shot timer closes the gift dialog after 2000 ms and then cancels itself.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() { giftShow.dismiss(); t.cancel();
                    }
                }, 2000);
            } else {
                // On any other error code, the server's message is shown.
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard lets a later tap start a new purchase.
            mGratuityTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }


    /**
     * Shows the photo of the purchased gift in a small animated window.
     */
    class GiftDialog extends Dialog {


        private Window window = null;

        public GiftDialog(Context context) {
            super(context);
        }


        /**
         * Reads the outer fragment's gift field for the image URL. It sets the content, then sizes
         * and positions the window, then shows the dialog.
         */
        public void showDialog(int layoutResID, int x, int y) {
            setContentView(layoutResID);
            ImageView imageView=(ImageView) findViewById(R.id.dialog_back);
            ImageLoader.getInstance().displayImage(gift.photo,imageView);
            windowDeploy(x, y);
            show();
            setCancelable(true);
        }


        /*
        设置窗口显示
        */
        public void windowDeploy(int x, int y) {
            // Sets the animation style and background, then a fixed 600 by 500 pixel size, then x
            // and y offsets taken from the display size.
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            window = getWindow(); //得到对话框
            window.setWindowAnimations(R.style.dialogWindowAnim); //设置窗口弹出动画
            window.setBackgroundDrawableResource(R.color.vifrification); //设置对话框背景
            //设置窗口的大小
            window.setLayout(600, 500);

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            Point size = new Point();//位置

            windowManager.getDefaultDisplay().getSize(size);
            //设置窗口的位置
            layoutParams.x = -size.x / 2 + 100;
            // On a 1080 by 1920 display, x becomes -540 + 100 = -440 and y becomes -960 + 100 =
            // -860.
            layoutParams.y = -size.y / 2 + 100;

            window.setAttributes(layoutParams);
        }
    }

    /**
     * Holds one gift row's image, name and price views. ButterKnife fills them in the constructor
     * from the given row view.
     */
    static class ViewHolder {
        @InjectView(R.id.image1)
        ImageView imageView;

        @InjectView(R.id.text1)
        TextView nameTv;

        @InjectView(R.id.text2)
        TextView priceTv;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
