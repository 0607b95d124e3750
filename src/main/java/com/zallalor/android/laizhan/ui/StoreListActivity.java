/*
 * Lets the user pick stores from the local database, either one at a time or several, and returns
 * their ids to the caller. onCreate reads the preselected ids from the launching intent, loads
 * every store synchronously through DBHelper and shows them via an adapter backed by
 * mSearchResult. Taps toggle membership in mSelectedStores; in single-select mode the first
 * resulting selection is returned immediately, while multi-select mode waits for the done menu
 * item. Because the selection lives apart from the displayed list, search filtering never drops
 * chosen stores.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SStoreModel;
import com.zallalor.android.laizhan.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends BaseListActivity {
    private static final String TAG = "StoreListActivity";
    /**
     * Defaults to true when the caller sends no PARAM_MULTI_SELECT extra.
     */
    boolean mMultiSelect;
    public static final String PARAM_MULTI_SELECT = "StoreListActivity:multi-select";
    /**
     * Extra holding comma-separated store ids to preselect, e.g. "3,7".
     */
    public static final String PARAM_STORES = "StoreListActivity:stores";
    public static final String RESULT_STORES = "stores";

    /**
     * Selection membership is tested with List.contains, so it depends on how SStoreModel defines
     * equality.
     */
    List<SStoreModel> mSelectedStores = new ArrayList<>();
    List<SStoreModel> mStores = new ArrayList<>();
    StoreAdapter mAdapter;
    final List<SStoreModel> mSearchResult = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMultiSelect = getIntent().getBooleanExtra(PARAM_MULTI_SELECT, true);
        String stores = getIntent().getStringExtra(PARAM_STORES);
        Log.d(TAG, "onCreate " + stores);
        if (!TextUtils.isEmpty(stores)) {
            // Empty pieces, as from "3,,7" or a trailing comma, are skipped, and ids with no
            // matching store are dropped silently.
            String[] storeIds = TextUtils.split(stores, ",");
            for (String storeId : storeIds) {
                if (!TextUtils.isEmpty(storeId)) {
                    SStoreModel store = DBHelper.queryStore(storeId);
                    if (store != null) {
                        mSelectedStores.add(store);
                    }
                }

            }
        }
        mStores.addAll(DBHelper.queryAllStores());
        mSearchResult.addAll(mStores);
        getListView().setBackgroundColor(getResources().getColor(R.color.list_item_normal));
        mAdapter = new StoreAdapter(this, mSearchResult);
        getListView().setAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SStoreModel item = (SStoreModel) l.getItemAtPosition(position);
        if (item != null) {
            // Tapping a selected store deselects it; in single-select mode that leaves the list
            // empty, so no result is sent and the screen stays open.
            if (mSelectedStores.contains(item)) {
                mSelectedStores.remove(item);
            } else {
                if (!mMultiSelect) {
                    // Clearing first keeps single-select mode to at most one entry before the size
                    // check below.
                    mSelectedStores.clear();
                }
                mSelectedStores.add(item);
            }
            mAdapter.notifyDataSetChanged();

            // Single-select returns only the one id, not a joined list.
            if (!mMultiSelect && mSelectedStores.size() == 1) {
                Intent data = new Intent();
                data.putExtra(RESULT_STORES, mSelectedStores.get(0).id);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * A null or empty query shows all stores. Otherwise it matches name substrings
     * case-sensitively. Selection lives in mSelectedStores, so it survives filtering.
     */
    void filterResult(final String keyWords) {
        mSearchResult.clear();
        if (!TextUtils.isEmpty(keyWords)) {
            for (SStoreModel store : mStores) {
                if (store.name.contains(keyWords)) {
                    mSearchResult.add(store);
                }
            }
        } else {
            mSearchResult.addAll(mStores);
        }
        // Unlike the society list, the results are not re-sorted, so they keep the order of
        // mStores.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_done, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_done);
        // The done item is hidden in single-select mode, where a tap already returns the result.
        menuItem.setVisible(mMultiSelect);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            List<String> strings = new ArrayList<>();
            for (SStoreModel store: mSelectedStores) {
                strings.add(store.id);
            }
            Intent data = new Intent();
            // Ids are joined in selection order, e.g. stores 3 then 7 give "3,7"; an empty
            // selection sends an empty string with RESULT_OK.
            data.putExtra(RESULT_STORES, TextUtils.join(",", strings));
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class StoreAdapter extends ArrayAdapter<SStoreModel> {

        public StoreAdapter(Context context, List<SStoreModel> list) {
            super(context, R.layout.list_item_select, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_select, parent, false);
            }

            ImageView checkmark = (ImageView) convertView.findViewById(R.id.image1);
            TextView textView = (TextView) convertView.findViewById(R.id.text1);

            final SStoreModel item = getItem(position);
            textView.setText(item.name);

            // The checkmark is driven by mSelectedStores rather than by position, so it stays
            // correct when rows are recycled or the list is filtered.
            checkmark.setVisibility(mSelectedStores.contains(item) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
