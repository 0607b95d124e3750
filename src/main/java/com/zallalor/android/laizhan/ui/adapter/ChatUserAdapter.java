/*
 * Shows one row per chat session, with the friend's portrait, name, the time and text of the
 * latest message, and an unread badge. getView inflates a row only when there is none to reuse and
 * keeps a ViewHolder in its tag, so recycled rows skip the view lookup. ButterKnife fills that
 * holder. ChatSession is the plain data item the list holds.
 */
package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.jialin.chat.Message;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DateFormat;
import java.util.List;

public class ChatUserAdapter extends ArrayAdapter<ChatUserAdapter.ChatSession> {

    private static final String TAG = "ChatUserAdapter";
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Formats only the time of day, so the date of the latest message does not appear.
     */
    DateFormat mDateFormat = DateFormat.getTimeInstance();

    /**
     * The list is raw, so callers must pass ChatSession items; anything else fails when getView
     * assigns getItem's result.
     */
    public ChatUserAdapter(Context context, List objects) {
        super(context, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_user_chat, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Each session needs a recentMessage, because its time and content are read
        // unconditionally below.
        ChatSession session = getItem(position);

        ImageLoader.getInstance().displayImage(session.mFriendPhoto1, holder.imageView, Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
        holder.nameTv.setText(session.mFriendName);
        holder.timeTv.setText(mDateFormat.format(session.recentMessage.getTime()));
        holder.messageTv.setText(session.recentMessage.getContent());

        if(session.unReadCount > 0){
            holder.badgeView.setText(String.valueOf(session.unReadCount));
            // a recycled row may have had its badge hidden
            holder.badgeView.setVisibility(View.VISIBLE);
        }else{
            // This hides the badge for rows with no unread messages, so a recycled row does not
            // keep an old count.
            holder.badgeView.hide();
        }
        return convertView;
    }

    /**
     * One holder is made per inflated row and stored in that row's tag.
     */
    static class ViewHolder {

        @InjectView(R.id.image1)    ImageView imageView;
        @InjectView(R.id.text1)     TextView nameTv;
        @InjectView(R.id.text2)     TextView timeTv;
        @InjectView(R.id.text3)     TextView messageTv;
        @InjectView(R.id.badge)     BadgeView badgeView;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }



    /**
     * This adapter reads only mFriendPhoto1, mFriendName, unReadCount and recentMessage.
     */
    static public class ChatSession{
        public String mFriendAccountId;
        public String mFriendName;
        public String mFriendPhoto1;
        public String mFriendServerId;
        public int unReadCount;
        public Message recentMessage;
    }
}
