/*
 * Turns rows read through DBTools into game, store and city models, and turns comma-separated id
 * strings into comma-separated names. Games and stores are cached in static maps keyed by id.
 * Single lookups fill the cache on a miss, and the query-all methods write every row into it. One
 * lock, on GAME_CACHE, guards both caches, while cities are read from the database on each call.
 */
package com.zallalor.android.laizhan.util;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.model.SCityModel;
import com.zallalor.android.laizhan.model.SGames;
import com.zallalor.android.laizhan.model.SStoreModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper {

    public static final String GAME_SEPARATOR = ",";

    /**
     * Entries are never removed, so a game row changed in the database keeps its cached values
     * until queryAllGames overwrites it.
     */
    static Map<String, SGames> GAME_CACHE = new HashMap<String, SGames>();

    public static SGames queryGame(String gameId) {

        synchronized (GAME_CACHE) {
            SGames game = GAME_CACHE.get(gameId);
            // An id with no row is not cached, so each later lookup of it queries the database
            // again.
            if (game == null) {
                List<ContentValues> list = DBTools.queryOneGames(gameId);

                // Only the first matching row is used.
                if (!list.isEmpty()) {
                    ContentValues values = list.get(0);
                    game = newGame(values);
                    GAME_CACHE.put(gameId, game);
                }
            }

            return game;
        }
    }

    public static List<SGames> queryAllGames() {
        List<SGames> games = new ArrayList<SGames>();
        List<ContentValues> list = DBTools.queryGames();
        // The database read happens outside the lock; only the cache writes are synchronized.
        synchronized (GAME_CACHE) {
            for (ContentValues values : list) {
                SGames g = newGame(values);
                games.add(g);
                GAME_CACHE.put(g.gameId, g);
            }
        }
        return games;
    }

    static SGames newGame(ContentValues values) {
        SGames game = new SGames();
        game.gameId = values.getAsString("gameId");
        game.name = values.getAsString("name");

        return game;
    }

    static SCityModel newCity(ContentValues values) {
        SCityModel city = new SCityModel();
        city.code = values.getAsString("code");
        city.name = values.getAsString("name");

        return city;
    }

    /**
     * Empty ids are skipped and unknown ids dropped: for "3,,5" with no game 5, the result is the
     * name of game 3 alone. Null or empty input gives null, but ids that all fail to resolve give
     * an empty string.
     */
    public static String formatGameIds(String gameIds) {
        String text = null;
        if (!TextUtils.isEmpty(gameIds)) {
            String[] ids = TextUtils.split(gameIds, GAME_SEPARATOR);
            List<String> names = new ArrayList<String>();
            for (String id : ids) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                SGames game = queryGame(id);
                if (game != null) {
                    names.add(game.name);
                }
            }

            text = TextUtils.join(GAME_SEPARATOR, names);
        }

        return text;
    }

    static Map<String, SStoreModel> STORE_CACHE = new HashMap<String, SStoreModel>();

    static SStoreModel newStore(ContentValues values) {
        SStoreModel store = new SStoreModel();
        store.id = values.getAsString("id");
        store.parentId = values.getAsString("parentId");
        store.name = values.getAsString("name");
        store.address = values.getAsString("address");
        store.wallet = values.getAsString("wallet");
        store.account = values.getAsString("account");
        return store;
    }

    public static SStoreModel queryStore(String storeId) {
        // Store lookups lock GAME_CACHE, the same lock queryAllStores and the game methods use, so
        // store and game lookups wait on each other.
        synchronized (GAME_CACHE) {
            SStoreModel store = STORE_CACHE.get(storeId);
            if (store == null) {
                List<ContentValues> list = DBTools.queryOneStores(storeId);

                if (!list.isEmpty()) {
                    ContentValues values = list.get(0);
                    store = newStore(values);
                    STORE_CACHE.put(storeId, store);
                }
            }

            return store;
        }
    }

    public static List<SStoreModel> queryAllStores() {
        List<SStoreModel> stores = new ArrayList<SStoreModel>();
        List<ContentValues> list = DBTools.queryStores();
        synchronized (GAME_CACHE) {
            for (ContentValues values : list) {
                SStoreModel g = newStore(values);
                stores.add(g);
                STORE_CACHE.put(g.id, g);
            }
        }
        return stores;
    }

    /**
     * Same rules as formatGameIds, with store names and the same comma separator.
     */
    public static String formatStoreIds(String storeIds) {
        String text = null;
        if (!TextUtils.isEmpty(storeIds)) {
            String[] ids = TextUtils.split(storeIds, GAME_SEPARATOR);
            List<String> names = new ArrayList<String>();
            for (String id : ids) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                SStoreModel game = queryStore(id);
                if (game != null) {
                    names.add(game.name);
                }
            }

            text = TextUtils.join(GAME_SEPARATOR, names);
        }

        return text;
    }

    public static List<SCityModel> queryAllCities() {
        List<SCityModel> cities = new ArrayList<SCityModel>();
        List<ContentValues> list = DBTools.queryCitys();
        for (ContentValues values : list) {
            SCityModel g = newCity(values);
            cities.add(g);

        }
        return cities;
    }

    /**
     * There is no cache here: each call with a non-empty code queries the database, and an empty
     * code or a code with no row gives null.
     */
    public static String queryCityName(String code) {

        if (!TextUtils.isEmpty(code)) {
            List<ContentValues> list = DBTools.queryOneCity(code);

            if (!list.isEmpty()) {
                SCityModel city = newCity(list.get(0));

                return city.name;
            }
        }

        return null;
    }
}
