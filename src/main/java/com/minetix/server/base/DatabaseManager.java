/*
 * Holds one static LiteOrm handle for the database file server.db and a singleton whose methods
 * forward inserts, updates and column-equality queries to it. init must run before any other call,
 * because every method reads sLiteOrm, which stays null until then.
 */
package com.minetix.server.base;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.minetix.server.model.User;

import java.util.List;

/**
 * The app's local database (server.db), opened by NDApplication at start.
 */
public class DatabaseManager {

    private static final DatabaseManager INSTANCE = new DatabaseManager();
    private static LiteOrm sLiteOrm;

    public static void init(Context context) {
        // The application context is passed, so the handle does not keep an activity alive.
        sLiteOrm = LiteOrm.newSingleInstance(context.getApplicationContext(), "server.db");
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public static LiteOrm getLiteOrm() {
        return sLiteOrm;
    }

    public List<User> getUser(String name) {
        return sLiteOrm.query(new QueryBuilder<User>(User.class).whereEquals("name", name));
    }

    public long insert(Object entity) {
        return sLiteOrm.insert(entity);
    }

    public int update(Object entity) {
        return sLiteOrm.update(entity);
    }

    /**
     * Matches rows whose column equals value exactly; SendActivity calls it with up_id "0" to get
     * the top-level BackUps rows.
     */
    public <T> List<T> getList(Class<T> cls, String column, String value) {
        return sLiteOrm.query(new QueryBuilder<T>(cls).whereEquals(column, value));
    }
}
