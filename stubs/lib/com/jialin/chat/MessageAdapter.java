/*
 * Stand-in for the chat list library (a module no registry serves): shows text messages as
 * bubbles, the friend's on the left and one's own on the right, each with its sender's portrait
 * loaded from its URL and the time above it; tapping a portrait tells the listener.
 */
package com.jialin.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    public interface OnPortraitClickListener {

        void onLeftPortraitClick();

        void onRightPortraitClick();
    }

    private final Context context;
    private final List<Message> data;
    private OnPortraitClickListener listener;

    public MessageAdapter(Context context, List<Message> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnPortraitClickListener(OnPortraitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Message getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return Boolean.TRUE.equals(getItem(position).getIsSend()) ? 1 : 0;
    }

    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final boolean mine = getItemViewType(position) == 1;
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dip(8), dip(4), dip(8), dip(4));
            holder = new Holder();
            holder.time = new TextView(context);
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.time.setTextColor(Color.GRAY);
            holder.time.setGravity(Gravity.CENTER_HORIZONTAL);
            row.addView(holder.time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout line = new LinearLayout(context);
            line.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            holder.portrait = new ImageView(context);
            holder.portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.content = new TextView(context);
            holder.content.setPadding(dip(10), dip(6), dip(10), dip(6));
            holder.content.setTextColor(mine ? Color.WHITE : Color.BLACK);
            holder.content.setBackgroundColor(mine ? Color.parseColor("#E8562A") : Color.parseColor("#EEEEEE"));
            LinearLayout.LayoutParams bubble = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubble.setMargins(dip(6), 0, dip(6), 0);
            LinearLayout.LayoutParams face = new LinearLayout.LayoutParams(dip(40), dip(40));
            if (mine) {
                line.addView(holder.content, bubble);
                line.addView(holder.portrait, face);
            } else {
                line.addView(holder.portrait, face);
                line.addView(holder.content, bubble);
            }
            row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        Message message = getItem(position);
        holder.time.setText(message.getTime() == null ? "" : DateFormat.format("yyyy-MM-dd kk:mm", message.getTime()));
        holder.content.setText(message.getContent());
        ImageLoader.getInstance().displayImage(message.getFromUserAvatar(), holder.portrait);
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (mine) {
                        listener.onRightPortraitClick();
                    } else {
                        listener.onLeftPortraitClick();
                    }
                }
            }
        });
        return convertView;
    }

    private static class Holder {
        TextView time;
        ImageView portrait;
        TextView content;
    }
}
