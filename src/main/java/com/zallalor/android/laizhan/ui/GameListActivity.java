/*
 * Lets the user pick games from the local game table and returns the picks as comma-joined game
 * ids. Incoming ids are resolved through DBHelper into mSelectedGames. The list shows
 * mSearchResult, a filtered copy of all games rebuilt on every change of the search text. Taps
 * toggle a game's membership in mSelectedGames, which the adapter reads to show or hide the marker
 * image. The done menu item sends the selected ids back with RESULT_OK.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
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
import com.zallalor.android.laizhan.model.SGames;
import com.zallalor.android.laizhan.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class GameListActivity extends BaseListActivity {
    public static final String PARAM_GAMES = "GameListActivity:games";
    public static final String RESULT_GAMES = "games";
    GameAdapter mAdapter;
    /**
     * Kept in selection order: the preselected games first, then the order of taps, which is also
     * the order of the returned ids. contains and remove compare by SGames.equals.
     */
    List<SGames> mSelectedGames = new ArrayList<SGames>();
    List<SGames> mGames = new ArrayList<SGames>();
    /**
     * final because it is the adapter's backing list; filterResult refills it in place.
     */
    final List<SGames> mSearchResult = new ArrayList<SGames>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String games = getIntent().getStringExtra(PARAM_GAMES);
        if (!TextUtils.isEmpty(games)) {
            // Empty tokens are skipped, so "3,,5," yields ids 3 and 5. Ids with no database row
            // are dropped.
            String[] split = TextUtils.split(games, ",");
            for (String gameId : split) {
                if (TextUtils.isEmpty(gameId)) {
                    continue;
                }
                SGames g = DBHelper.queryGame(gameId);
                if (g != null) {
                    mSelectedGames.add(g);
                }
            }
        }

        mGames.addAll(DBHelper.queryAllGames());
        mSearchResult.addAll(mGames);

        getListView().setBackgroundColor(getResources().getColor(R.color.list_item_normal));
        mAdapter = new GameAdapter(this, mSearchResult);
        getListView().setAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SGames g = (SGames) l.getItemAtPosition(position);
        if (g != null) {
            if(mSelectedGames.contains(g)) {
                mSelectedGames.remove(g);
            } else {
                mSelectedGames.add(g);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    void filterResult(String keyWords) {
        mSearchResult.clear();
        if (!TextUtils.isEmpty(keyWords)) {
            for (SGames g : mGames) {
                // Case-sensitive substring match on the name; an empty query restores the full
                // list.
                if (g.name.contains(keyWords)) {
                    mSearchResult.add(g);
                }
            }
        } else {
            mSearchResult.addAll(mGames);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_done, menu);
        // Search view
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Both callbacks filter, so the list updates on every keystroke as well as on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterResult(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterResult(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            List<String> strs = new ArrayList<String>();
            for(SGames game : mSelectedGames) {
                strs.add(game.gameId);
            }
            Intent intent = new Intent();
            // With nothing selected, the joined result is an empty string.
            intent.putExtra(RESULT_GAMES, TextUtils.join(",", strs));
            setResult(RESULT_OK, intent);
            finish();
        }
        // Other items, such as home, fall through to the base handling. After done, the base
        // handler also runs, but finish has already been requested.
        return super.onOptionsItemSelected(item);
    }

    private class GameAdapter extends ArrayAdapter<SGames> {
        public GameAdapter(Context context, List<SGames> objects) {
            super(context, R.layout.list_item_select, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_select, parent, false);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.image1);
            TextView tv = (TextView) convertView.findViewById(R.id.text1);

            SGames g = getItem(position);
            tv.setText(g.name);
            // INVISIBLE rather than GONE keeps the marker's space, so names stay aligned whether
            // or not a row is selected.
            iv.setVisibility(mSelectedGames.contains(g) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

}
