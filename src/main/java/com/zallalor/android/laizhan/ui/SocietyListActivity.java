/*
 * Shows a list of societies for the user to pick one, loaded in the background by SocietyLoader
 * and returned to the caller as the chosen founder plus the society name. onLoadFinished fills two
 * lists: mAllData keeps every loaded society, and mSearchResult holds what is displayed, sorted by
 * mPinyinComparator so rows with the same sort letter sit together. The adapter wraps
 * mSearchResult itself, so filterResult rebuilds that list in place and only needs to notify the
 * adapter. The side bar and the row headers both rely on the adapter's section methods, which
 * treat the first sort character as the section number.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SSocietyModel;
import com.zallalor.android.laizhan.ui.loader.SocietyLoader;
import com.zallalor.android.laizhan.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocietyListActivity extends BaseListActivity implements LoaderManager.LoaderCallbacks<List<SSocietyModel>> {
    private static final String TAG = "SocietyListActivity";
    /**
     * Extra carrying the caller's currently selected founder value; it only controls which row
     * shows the checkmark.
     */
    public static final String PARAM_SOCIETY = "SocietyListActivity:society";
    public static final String RESULT_SOCIETY = "society";
    public static final String RESULT_SOCIETY_NAME = "society_name";
    SocietyAdapter mAdapter;

    /**
     * Compared with each row's founder to show the checkmark; may be null when the caller passed
     * nothing, which TextUtils.equals accepts.
     */
    String mSelectedSociety;
    /**
     * Full unfiltered result of the last load; filterResult always searches this list, never the
     * displayed one.
     */
    final List<SSocietyModel> mAllData = new ArrayList<>();
    /**
     * Backing list of the adapter, so clearing and refilling it changes what the list shows
     * without building a new adapter.
     */
    final List<SSocietyModel> mSearchResult = new ArrayList<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_section_list);
    }

    private SideBar mSideBar;
    private TextView mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSelectedSociety = getIntent().getStringExtra(PARAM_SOCIETY);
        getListView().setBackgroundColor(getResources().getColor(R.color.list_item_normal));

        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        mDialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter is passed as its char code, e.g. "B" becomes 66, which
                // getPositionForSection matches against upper-cased first sort letters; -1 means
                // no row starts with that letter, so the list is left where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    getListView().setSelection(position);
                }
            }
        });
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<SSocietyModel>> onCreateLoader(int id, Bundle args) {
        return new SocietyLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<SSocietyModel>> loader, List<SSocietyModel> data) {
        mAllData.clear();
        mAllData.addAll(data);
        mSearchResult.clear();
        mSearchResult.addAll(data);
        // Sorting is required before the adapter is used, because section headers appear only on
        // the first row of each letter and assume equal letters are adjacent.
        Collections.sort(mSearchResult, mPinyinComparator);
        // A new adapter is built on every load result, replacing any earlier one.
        mAdapter = new SocietyAdapter(this, mSearchResult);
        if (getListView() != null) {
            getListView().setAdapter(mAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SSocietyModel>> loader) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SSocietyModel item = (SSocietyModel) l.getItemAtPosition(position);
        if (item != null) {
            // The founder, not the name, is the value returned as RESULT_SOCIETY and used for the
            // checkmark.
            mSelectedSociety = item.founder;
            mAdapter.notifyDataSetChanged();
            Intent data = new Intent();
            data.putExtra(RESULT_SOCIETY, mSelectedSociety);
            data.putExtra(RESULT_SOCIETY_NAME, item.name);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Matches keyWords as a case-sensitive substring of each founder; a null or empty query
     * restores every loaded society. Before the first load mAllData is empty and mAdapter is null,
     * so the result is an empty list and no notify happens.
     */
    void filterResult(final String keyWords) {
        Log.d(TAG, "filterResult by " + keyWords);
        mSearchResult.clear();
        if (!TextUtils.isEmpty(keyWords)) {
            for (SSocietyModel society : mAllData) {
                if (society.founder.contains(keyWords)) {
                    mSearchResult.add(society);
                }
            }
        } else {
            mSearchResult.addAll(mAllData);
        }
        // keep sections grouped after filtering
        Collections.sort(mSearchResult, mPinyinComparator);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterResult(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterResult(s);
                return true;
            }
        });
        return true;
    }

    /**
     * Adds section support to the plain list: a section is the char code of a society's first sort
     * letter, and a row shows its letter header only when it is the first row of that section.
     */
    private class SocietyAdapter extends ArrayAdapter<SSocietyModel> implements SectionIndexer {

        public SocietyAdapter(Context context, List<SSocietyModel> list) {
            super(context, R.layout.list_item_select_with_section, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_select_with_section, parent, false);
            }

            ImageView checkmark = (ImageView) convertView.findViewById(R.id.image1);
            TextView catalogView = (TextView) convertView.findViewById(R.id.catalog);
            TextView textView = (TextView) convertView.findViewById(R.id.text1);

            final SSocietyModel item = getItem(position);
            textView.setText(item.founder);

            checkmark.setVisibility(TextUtils.equals(mSelectedSociety, item.founder) ? View.VISIBLE : View.INVISIBLE);
            int section = getSectionForPosition(position);

            // group first
            if (position == getPositionForSection(section)) {
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(item.getSortLetters());
            } else {
                catalogView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Uses the raw first character, while getPositionForSection upper-cases before
            // comparing, so the two agree only when sort letters start with an upper-case
            // character.
            return getItem(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan returning the first row whose upper-cased first sort character equals
            // the section, or -1 when none does.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = getItem(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Orders by sort letters with "@" forced first and "#" forced last; other values use plain
     * String order. Examples: "@" vs "A" gives -1, "B" vs "#" gives -1, "#" vs "A" gives 1, "A" vs
     * "B" gives the negative result of compareTo.
     */
    Comparator<SSocietyModel> mPinyinComparator = new Comparator<SSocietyModel>() {
        @Override
        public int compare(SSocietyModel o1, SSocietyModel o2) {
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
}
