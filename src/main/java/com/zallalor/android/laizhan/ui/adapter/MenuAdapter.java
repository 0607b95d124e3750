package com.zallalor.android.laizhan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zallalor.android.laizhan.R;

/**
 * Rows of a settings-style menu: icon, title, value and a count badge. A null item is a gap
 * between groups and can't be clicked.
 */
public class MenuAdapter extends ArrayAdapter<MenuAdapter.MenuItem> {

    public static class MenuItem {
        public int titleResId;
        public int iconResId;
        public String value;
        public int badge;

        public MenuItem(int titleResId, int iconResId) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }
    }

    private final LayoutInflater mInflater;

    public MenuAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = getItem(position);
        if (item == null) {
            return convertView != null ? convertView : mInflater.inflate(R.layout.list_divider, parent, false);
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_menu, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.image1);
        icon.setVisibility(item.iconResId == 0 ? View.GONE : View.VISIBLE);
        if (item.iconResId != 0) {
            icon.setImageResource(item.iconResId);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(item.titleResId);
        ((TextView) convertView.findViewById(R.id.text2)).setText(TextUtils.isEmpty(item.value) ? "" : item.value);
        BadgeView badge = (BadgeView) convertView.findViewById(R.id.badge);
        badge.setText(String.valueOf(item.badge));
        if (item.badge > 0) {
            badge.show();
        } else {
            badge.hide();
        }
        return convertView;
    }
}
