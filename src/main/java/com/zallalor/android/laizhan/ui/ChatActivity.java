/*
 * Shows a one-to-one chat with the friend passed in the start intent. History rows from DBTools
 * become Message objects in mMessages, which MessageAdapter renders in the pull-to-refresh list.
 * onCreate wires the views and starts a background lookup of the friend's profile. onResume
 * appends unseen newer messages and registers a local broadcast receiver, which onPause
 * unregisters. Pulling from the top prepends older pages, while incoming broadcasts from this
 * friend and successful sends append at the end, and every change ends with notifyDataSetChanged
 * on the shared list.
 */
package com.zallalor.android.laizhan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppCustomChatManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SChatInfo;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jialin.chat.Message;
import com.jialin.chat.MessageAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BaseListActivity {

    private static final String TAG = "ChatActivity";
    /**
     * Callers must pass the friend as a serializable extra; onCreate reads it back under
     * PARAM_USER and uses it without a null check.
     */
    public static void startChatActivity(Context context, SAccountModel user) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(PARAM_USER, user);
        context.startActivity(intent);
    }

    private static final String PARAM_USER = "ChatActivity:user";
    /**
     * The chat partner; UpdateFriendTask replaces it after its background lookup.
     */
    SAccountModel mFriend;
    /**
     * The signed-in user from AccountInfo, compared with each row's fromuserid to tell sent
     * messages from received ones.
     */
    SAccountModel mAccount;
    @InjectView(R.id.edit_text1)
    EditText mEditText;
    @InjectView(R.id.button1)
    Button mSendButton;

    @InjectView(R.id.imageButton1)
    ImageButton mImageButton;

    UpdateFriendTask mUpdateFriendTask;
    MessageAdapter mAdapter;

    /**
     * Number of rows fetched per query by both loadOldMessages and loadNewMessages.
     */
    final int PAGE_SIZE = 20;
    /**
     * Backing list shared with mAdapter; each add in this class is followed by
     * notifyDataSetChanged so the list shows it.
     */
    final List<Message> mMessages = new ArrayList<Message>();
    /**
     * Reads rows from DBTools with a start of from and an end of from + count (from 20 and count
     * 20 pass 20 and 40), and maps each row to a Message. A row counts as sent by us when its
     * fromuserid equals our account id, which decides the avatar and name sides and isSend; keyid,
     * time and message are parsed from their string columns.
     */
    List<Message> queryMessages(int from, int count) {
        Log.d(TAG, "queryMessages from " + mFriend.accountid + " to " + mAccount.accountid);
        List<ContentValues> result = DBTools.queryChatMsg(mFriend.accountid, mAccount.accountid, from, from + count);
        List<Message> messages = new ArrayList<Message>();
        for (ContentValues cv : result) {
            Message m = new Message();
            m.setId(ModelUtils.parseLong(cv.getAsString("keyid")));
            m.setType(0);
            m.setState(1);
            m.setSendSucces(true);
            String fromUserId = cv.getAsString("fromuserid");
            if (TextUtils.equals(fromUserId, mAccount.accountid)) {
                m.setFromUserAvatar(mAccount.photo1);
                m.setFromUserName(mAccount.username);
                m.setToUserAvatar(mFriend.photo1);
                m.setToUserName(mFriend.username);
                m.setIsSend(true);
            } else {
                m.setFromUserAvatar(mFriend.photo1);
                m.setFromUserName(mFriend.username);
                m.setToUserAvatar(mAccount.photo1);
                m.setToUserName(mAccount.username);
                m.setIsSend(false);
            }
            long time = ModelUtils.parseLong(cv.getAsString("time"));
            m.setTime(new Date(time));
            m.setContent(cv.getAsString("message"));
            messages.add(m);
        }
        Log.d(TAG, "queryMessages " + messages);
        return messages;
    }
    /**
     * Defers refresh loading until the pull callback has returned.
     */
    Handler mHandler;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills mEditText, mSendButton and mImageButton through the generated injector; later
        // lines in this method depend on them.
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mHandler = new Handler();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mFriend = (SAccountModel) getIntent().getSerializableExtra(PARAM_USER);
        mAccount = AccountInfo.getInstance().getCurrentUser();

        setTitle(mFriend.username);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button enabled only while the field has text; the disabled start
                // state is set below because no change has fired yet.
                mSendButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        mSendButton.setEnabled(false);
        mStandardEmptyView.setVisibility(View.GONE);
        getPullRefreshListView().setEmptyView(null);
        getListView().setDivider(null);
        getListView().setDividerHeight(3);
        mAdapter = new MessageAdapter(this, mMessages);
        getPullRefreshListView().setAdapter(mAdapter);
        // Returning false hides the keyboard on any touch without consuming the event, so
        // scrolling and pulling still reach the list.
        getPullRefreshListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(view.getContext());
                return false;
            }
        });
        // Only pulling down at the top triggers a refresh, and that refresh loads older history.
        getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getPullRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Posting lets loadOldMessages and onRefreshComplete run after this listener
                // returns, on the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadOldMessages();
                        if (getPullRefreshListView() != null) {
                            getPullRefreshListView().onRefreshComplete();
                        }
                    }
                });
            }
        });
        // The left portrait opens the friend's seller page and the right one opens the current
        // user's.
        mAdapter.setOnPortraitClickListener(new MessageAdapter.OnPortraitClickListener() {
            @Override
            public void onLeftPortraitClick() {
                SellerHomeActivity.startSellerActivity(ChatActivity.this, mFriend);
            }

            @Override
            public void onRightPortraitClick() {
                SellerHomeActivity.startSellerActivity(ChatActivity.this, mAccount);
            }
        });

        mUpdateFriendTask = new UpdateFriendTask();
        // Fetches the friend's full profile off the main thread; the task itself returns null.
        mUpdateFriendTask.execute(new Void[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches up on rows stored while the screen was hidden, then listens for live messages;
        // the receiver is registered only between onResume and onPause.
        loadNewMessages();
        mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter("KNEWMESSAGE"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    LocalBroadcastManager mLocalBroadcastManager;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only messages from the current friend are appended; broadcasts from other senders
            // are ignored.
            final SChatInfo chatInfo = intent.getParcelableExtra("SChatInfo");
            if (TextUtils.equals(chatInfo.fromuserid, mFriend.accountid)) {
                // The list and adapter are changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.setType(0);
                        m.setState(1);
                        m.setSendSucces(true);
                        m.setFromUserAvatar(mFriend.photo1);
                        m.setFromUserName(mFriend.username);
                        m.setToUserAvatar(mAccount.photo1);
                        m.setToUserName(mAccount.username);
                        m.setIsSend(false);
                        long time = ModelUtils.parseLong(chatInfo.time);
                        m.setTime(new Date(time));
                        m.setContent(chatInfo.message);
                        mMessages.add(m);
                        // Marks this friend's messages as read in the database, keyed by the
                        // message's time string.
                        DBTools.updateChatMsgReadStatus(mFriend.accountid, mAccount.accountid, "yes", chatInfo.time);
                        mAdapter.notifyDataSetChanged();
                        if (getListView() != null) {
                            getListView().setSelection(getListView().getCount() - 1);
                        }
                    }
                });
            }
        }
    };

    /**
     * Pages backwards from the number of messages already loaded. Walking the page from its end
     * and inserting at index 0 keeps its order: for a page [a, b, c] it inserts c, then b, then a,
     * so a, b, c end up before the existing messages. Messages the list already contains are
     * skipped.
     */
    void loadOldMessages() {
        boolean added = false;
        List<Message> messages = queryMessages(mMessages.size(), PAGE_SIZE);
        int newSize = messages.size();
        for (int i=newSize-1; i >= 0; i--) {
            Message m = messages.get(i);
            if (!mMessages.contains(m)) {
                mMessages.add(0, m);
                added = true;
            }
        }
        if (added) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends rows that are not yet in mMessages, paging from offset 1 in steps of PAGE_SIZE.
     * latestMessageTime tracks the earliest time seen so far. Paging continues while that time is
     * not before the time of the last message already shown. It stops at once when a page has at
     * most one row, the list was empty beforehand, or no row was returned.
     */
    void loadNewMessages() {
        boolean added = false;
        Date lastMessageTime = null;
        if (!mMessages.isEmpty()) {
            lastMessageTime = mMessages.get(mMessages.size() - 1).getTime();
        }
        Date latestMessageTime = null;
        int offset = 1;
        do {
            List<Message> messages = queryMessages(offset, PAGE_SIZE);
            offset += PAGE_SIZE;
            for (Message m : messages) {
                if (!mMessages.contains(m)) {
                    mMessages.add(m);
                    added = true;
                }
                if (latestMessageTime == null || m.getTime().before(latestMessageTime)) {
                    latestMessageTime = m.getTime();
                }
            }
            if (messages.size() <= 1 || lastMessageTime == null || latestMessageTime == null) {
                break;
            }
        } while (!latestMessageTime.before(lastMessageTime));
        if (added) {
            mAdapter.notifyDataSetChanged();
            // The scroll is posted so it runs after the list has taken the new item count.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    if (getListView() != null) {
                        getListView().setSelection(getListView().getCount() - 1);
                    }
                }
            });
        }
    }
    //隐藏键盘
    public static void hideKeyboard(Context context) {
        // The context must be an Activity, as the list's touch listener passes, or the cast fails.
        // The keyboard is hidden only when the input method is active and some view has focus.
        Activity activity = (Activity)context;
        if (activity != null) {
            InputMethodManager imm =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
    }
    @OnClick(R.id.imageButton1)
    void onGiftClick() {
        GiftActivity.startGiftActivity(this, mFriend, null);
    }

    @OnClick(R.id.button1)
    void sendMessage() {
        // Sends over XMPP first. The message is appended locally and the input cleared only when
        // the result is neither the logging-in code nor the failure code.
        String inputContent=mEditText.getText().toString();
        if (!TextUtils.isEmpty(inputContent)) {
            int result = XmppCustomChatManager.getInstance().sendXmppMsg(mFriend, inputContent);
            if (result == ErrorCodeDefine.KXMPPLOGING) {
                Toast.makeText(this, R.string.error_xmpp_login, Toast.LENGTH_SHORT).show();
            } else if (result == ErrorCodeDefine.KOPERATIONFAILED) {
                Toast.makeText(this, R.string.error_unknow, Toast.LENGTH_SHORT).show();
            } else {
                mEditText.setText(null);
                Message m = new Message();
                m.setType(0);
                m.setState(1);
                m.setSendSucces(true);
                m.setFromUserAvatar(mAccount.photo1);
                m.setFromUserName(mAccount.username);
                m.setToUserAvatar(mFriend.photo1);
                m.setToUserName(mFriend.username);
                m.setIsSend(true);
                // Stamped with the device's current time.
                m.setTime(new Date());
                m.setContent(inputContent);
                mMessages.add(m);
                mAdapter.notifyDataSetChanged();
                getListView().setSelection(getListView().getCount() - 1);
            }
        }
    }

    /**
     * Looks up the friend by account name and, if found, replaces mFriend with the first match.
     * The original accountid is saved first and written back through jidToAccount, so
     * mFriend.accountid ends in that form whether or not a match came back.
     */
    private class UpdateFriendTask extends AsyncTask<Void, Void, SResponseModel> {
        @Override
        protected SResponseModel doInBackground(Void... voids) {
            SResponseModel responseModel = AccountManager.getInstance().findByName(PublicDefine.jidToAccount(mFriend.accountid));
            String friendId = mFriend.accountid;
            if (responseModel.list.size() > 0) {
                mFriend = (SAccountModel) responseModel.list.get(0);
            }
            mFriend.accountid = PublicDefine.jidToAccount(friendId);
            return null;
        }

        @Override
        protected void onCancelled() {
            // Clears the reference when the task is cancelled.
            mUpdateFriendTask = null;
        }
    }
}
