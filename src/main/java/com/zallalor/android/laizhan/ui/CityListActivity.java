/*
 * Lets the user pick a city. All cities from DBHelper are copied into mSearchResult, sorted by
 * their sort letters, and shown by CityAdapter with a letter header above the first city of each
 * group. Touching a letter on the SideBar jumps to that group's first row, and tapping a city
 * returns its code under RESULT_CITY with RESULT_OK and finishes. The city whose code came in
 * PARAM_CITY gets a check mark.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SCityModel;
import com.zallalor.android.laizhan.util.DBHelper;
import com.zallalor.android.laizhan.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityListActivity extends BaseListActivity {

    private static final String TAG = "CityListActivity";
    public static final String PARAM_CITY = "CityListActivity:city";
    public static final String RESULT_CITY = "city";
    final List<SCityModel> mAllCities = new ArrayList<SCityModel>();
    final List<SCityModel> mSearchResult = new ArrayList<SCityModel>();
    CityAdapter mAdapter;
    String mSelectedCity;
    /**
     * 右侧abcd...Z快速导航栏
     */
    private SideBar mSideBar;

    private TextView mDialog;

    /**
     * 根据拼音来排列
     */
    Comparator<SCityModel> mPinyinComparator = new Comparator<SCityModel>() {

        // Equal letters compare as 0, and '@' sorts before every other letter while '#' sorts
        // after. For example, 'A' vs '#' gives -1 and '#' vs 'B' gives 1. Any other pair falls
        // back to plain string order.
        public int compare(SCityModel o1, SCityModel o2) {
            // 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")
                    || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_section_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSelectedCity = getIntent().getStringExtra(PARAM_CITY);
        mAllCities.addAll(DBHelper.queryAllCities());
        mSearchResult.addAll(mAllCities);
        // Only mSearchResult is sorted; the adapter displays it, and the section lookups below
        // expect equal letters to sit next to each other.
        Collections.sort(mSearchResult, mPinyinComparator);

        getListView().setBackgroundColor(getResources().getColor(R.color.list_item_normal));
        mAdapter = new CityAdapter(this, mSearchResult);
        getListView().setAdapter(mAdapter);

        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        mDialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(mDialog);

        /* ******************************
         * 设置右侧触摸监听
         */
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
//			该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no city starts with the first character of the touched
                // letter, so the list stays where it is.
                if (position != -1) {
                    getListView().setSelection(position);
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SCityModel item = (SCityModel) l.getItemAtPosition(position);
        if (item != null) {
            // Stores the tapped code so the check mark moves, then returns it to the caller and
            // closes.
            mSelectedCity = item.code;
            mAdapter.notifyDataSetChanged();
            Intent data = new Intent();
            data.putExtra(RESULT_CITY, mSelectedCity);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Rebuilds mSearchResult from the cities whose name contains key, or from all cities when key
     * is null or empty, then refreshes the adapter.
     */
    void filterResult(String key) {
        Log.d(TAG, "filterResult by " + key);
        mSearchResult.clear();
        if (!TextUtils.isEmpty(key)) {
            for (SCityModel city : mAllCities) {
                if (city.name.contains(key)) {
                    mSearchResult.add(city);
                }
            }
        } else {
            mSearchResult.addAll(mAllCities);
        }
        mAdapter.notifyDataSetChanged();
    }

    private class CityAdapter extends ArrayAdapter<SCityModel> implements SectionIndexer {

        public CityAdapter(Context context, List<SCityModel> objects) {
            super(context, R.layout.list_item_select_with_section, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_select_with_section, parent, false);
            }
            ImageView checkMark = (ImageView)convertView.findViewById(R.id.image1);
            TextView catalogView = (TextView) convertView.findViewById(R.id.catalog);
            TextView textView = (TextView) convertView.findViewById(R.id.text1);
            SCityModel item = getItem(position);
            textView.setText(item.name);
            // The check mark shows only on the row whose code matches the selected city.
            int visibility = (TextUtils.equals(mSelectedCity, item.code))?View.VISIBLE:View.INVISIBLE;
            checkMark.setVisibility(visibility);

            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if(position == getPositionForSection(section)){
                // This row is the first of its letter group, so its header letter is shown. For
                // example, with sorted letters A, A, B, row 2 has section 'B' and the first 'B' is
                // also at row 2.
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(item.getSortLetters());
            }else{
                catalogView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the first sort letter as its char code, so 'B' gives 66.
            return getItem(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Scans linearly for the first item whose upper-cased first sort letter equals
            // section, and returns -1 if there is none. It runs for each bound row and for each
            // side-bar touch.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = getItem(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public Object[] getSections() {
            // No section objects are provided; the code here only uses the position-to-section
            // mapping.
            return null;
        }
    }

}
