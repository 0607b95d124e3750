/*
 * Lists the chat sessions produced by ChatSessionLoader and opens a chat when one is tapped. The
 * loader is restarted on every resume, and each finished load replaces mSessions wholesale before
 * the adapter is notified, so the list shows only the latest load.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.adapter.ChatUserAdapter;
import com.zallalor.android.laizhan.ui.loader.ChatSessionLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionListActivity extends BaseListActivity implements LoaderManager.LoaderCallbacks<List<ChatUserAdapter.ChatSession>> {

    final List<ChatUserAdapter.ChatSession> mSessions = new ArrayList<ChatUserAdapter.ChatSession>();
    ChatUserAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAdapter = new ChatUserAdapter(this, mSessions);
        getListView().setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restartLoader discards any earlier result, so returning from a chat reloads the
        // sessions.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<ChatUserAdapter.ChatSession>> onCreateLoader(int i, Bundle bundle) {
        return new ChatSessionLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<ChatUserAdapter.ChatSession>> listLoader, List<ChatUserAdapter.ChatSession> chatUsers) {
        // Clearing before addAll keeps old sessions from piling up across loads.
        mSessions.clear();
        mSessions.addAll(chatUsers);
        mAdapter.notifyDataSetChanged();
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<ChatUserAdapter.ChatSession>> listLoader) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Builds a partial SAccountModel from the session's friend fields, enough for
        // ChatActivity's title, avatars and message queries.
        ChatUserAdapter.ChatSession item = (ChatUserAdapter.ChatSession) l.getItemAtPosition(position);
        if (item != null) {
            SAccountModel accountModel = new SAccountModel();
            accountModel.serverid = item.mFriendServerId;
            accountModel.accountid = item.mFriendAccountId;
            accountModel.username = item.mFriendName;
            accountModel.photo1 = item.mFriendPhoto1;
            ChatActivity.startChatActivity(this, accountModel);
        }
    }
}
