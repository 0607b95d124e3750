package com.zallalor.android.laizhan.ui.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.adapter.ChatUserAdapter;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.jialin.chat.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads one chat session per friend in the local database, each with its unread count and latest
 * message. Each load builds a fresh plain list, so releaseResources has nothing to free.
 */
public class ChatSessionLoader extends AsyncTaskLoader<List<ChatUserAdapter.ChatSession>> {
    private static final String TAG = "ChatSessionLoader";

    private List<ChatUserAdapter.ChatSession> mData;

    private ContentObserver mObserver;

    /**
     * Stores away the application context associated with context.
     * Since Loaders can be used across multiple activities it's dangerous to
     * store the context directly; always use {@link #getContext()} to retrieve
     * the Loader's Context, don't use the constructor argument directly.
     * The Context returned by {@link #getContext} is safe to use across
     * Activity instances.
     *
     * @param context used to retrieve the application context.
     */
    public ChatSessionLoader(Context context) {
        super(context);
    }

    /**
     * Runs on the loader's background thread. Every friend costs two more database queries, so
     * load time grows with the friend list.
     */
    @Override
    public List<ChatUserAdapter.ChatSession> loadInBackground() {

        List<ChatUserAdapter.ChatSession> data = new ArrayList<ChatUserAdapter.ChatSession>();

        // A current user must be set before loading, because its accountid keys every query below.
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();

        List<ContentValues> list = DBTools.queryFriendInfo(account.accountid);

        for (ContentValues values : list){

            ChatUserAdapter.ChatSession session = new ChatUserAdapter.ChatSession();

            session.mFriendAccountId = values.getAsString("friendaccountid");
            session.mFriendServerId  = values.getAsString("friendserverid");
            session.mFriendName = values.getAsString("friendusername");
            session.mFriendPhoto1  = values.getAsString("friendphoto1");

            // Both lookups use the pair of friend account id and own account id, but the two calls
            // take them in opposite order.
            session.unReadCount = DBTools.queryChatMsgCount(session.mFriendAccountId, account.accountid);
            session.recentMessage = queryRecentMessage(account.accountid, session.mFriendAccountId);

            // Friends without a latest message are left out, so the list holds only sessions that
            // have a message.
            if (session.recentMessage != null) {
                data.add(session);
            }
        }

        return data;
    }

    /**
     * Builds a display message from the newest stored row for this pair, or gives null when the
     * pair has no stored message. The id falls back to 0 when its column is empty or not a
     * number, because parseLong returns 0 in that case.
     */
    Message queryRecentMessage(String userId, String friendId) {

        Message msg = null;

        ContentValues values = DBTools.queryLatestChatMsg(userId, friendId);
        if (values.size() == 0) {
            return null;
        }

        msg = new Message();
        msg.setId(ModelUtils.parseLong(values.getAsString("keyid")));
        msg.setType(0);
        msg.setState(1);
        msg.setSendSucces(true);

        // The time column is read as milliseconds since the epoch. A missing or unparsable value
        // gives 0, which is the epoch itself.
        long time = ModelUtils.parseLong(values.getAsString("time"));

        msg.setTime(new Date(time));

        msg.setContent(values.getAsString("message"));

        return msg;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<ChatUserAdapter.ChatSession> data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(data);
        } else {
            List<ChatUserAdapter.ChatSession> oldData = mData;
            mData = data;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(data);
            }

            if (oldData != null && oldData != data) {
                releaseResources(oldData);
            }
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mData != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mData);
        }

        if (mObserver == null) {
            mObserver = new Loader.ForceLoadContentObserver();
        }

        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<ChatUserAdapter.ChatSession> data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mData'
        // if needed.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }

        // The Loader is being reset, so we should stop monitoring for changes.
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(List<ChatUserAdapter.ChatSession> data) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
