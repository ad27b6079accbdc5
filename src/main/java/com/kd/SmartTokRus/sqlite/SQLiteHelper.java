package com.kd.SmartTokRus.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The region table (state, city, region code) read by the outside-temperature screen. The
 * database is built from assets/local.csv, whose rows keep their order in the lists.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private Context context;

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Builds the database file when it is absent; force rebuilds an existing one.
     */
    public static void initDB(Context context, String dbName, boolean force) {
        if (force) {
            context.deleteDatabase(dbName);
        }
        new SQLiteHelper(context, dbName, null, 1).getReadableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE local (state TEXT, city TEXT, region TEXT)");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("local.csv"), "UTF-8"));
            // The first line names the columns.
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] values = line.split(",");
                if (values.length == 3) {
                    db.execSQL("INSERT INTO local (state, city, region) VALUES (?, ?, ?)", values);
                }
            }
            reader.close();
        } catch (IOException e) {
            // The transaction around onCreate is rolled back, so the next open builds it again.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * One entry per state; only state is set.
     */
    public ArrayList<Local> getStateList() {
        return query("SELECT state, NULL, NULL FROM local GROUP BY state ORDER BY MIN(rowid)", null);
    }

    public ArrayList<Local> getCityListFromState(String state) {
        return query("SELECT state, city, region FROM local WHERE state = ? ORDER BY rowid", new String[]{state});
    }

    /**
     * The city with this region code, or null when no city has it.
     */
    public Local getCityFromRegion(String region) {
        ArrayList<Local> list = query("SELECT state, city, region FROM local WHERE region = ?", new String[]{region});
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<Local> query(String sql, String[] args) {
        ArrayList<Local> list = new ArrayList<Local>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Local local = new Local();
            local.state = cursor.getString(0);
            local.city = cursor.getString(1);
            local.region = cursor.getString(2);
            list.add(local);
        }
        cursor.close();
        return list;
    }
}
