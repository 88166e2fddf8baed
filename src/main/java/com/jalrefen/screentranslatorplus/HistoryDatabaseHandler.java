/*
 * Keeps history entries in a single SQLite table keyed by a text uuid, with one column for the
 * original text and one for the translated text. Each method obtains the database from the helper
 * and runs one statement. Query results are turned into HistoryItem objects by reading columns by
 * position in table order. addItem and both deleteItem methods, plus deleteAll, close the database
 * afterwards. getItem, getAllItems, updateItem and getItemsCount leave it open.
 */
package com.jalrefen.screentranslatorplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabaseHandler extends SQLiteOpenHelper implements IHistoryDatabaseHandler {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "data.db";
    private static final String TABLE_HISTORY = "history";

    private static final String KEY_ID = "uuid";
    private static final String KEY_ORIGINAL_TEXT = "original_text";
    private static final String KEY_TRANSLATED_TEXT = "translated_text";

    public HistoryDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order uuid, original_text, translated_text matters. getAllItems uses SELECT *
        // and reads columns 0, 1 and 2 in that order.
        db.execSQL("CREATE TABLE `history` (\n" +
                "\t`uuid`\tTEXT,\n" +
                "\t`original_text`\tTEXT,\n" +
                "\t`translated_text`\tTEXT,\n" +
                "\tPRIMARY KEY(uuid)\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and all stored history, then recreates it empty; nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        this.onCreate(db);
    }

    /**
     * The synchronized lock only covers getting the handle here. Most other methods call
     * getWritableDatabase or getReadableDatabase directly.
     */
    synchronized public SQLiteDatabase getDB() {
        return this.getWritableDatabase();
    }

    @Override
    public void addItem(HistoryItem item) {
        SQLiteDatabase db = this.getDB();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, item.get_id());
        values.put(KEY_ORIGINAL_TEXT, item.get_original_text());
        values.put(KEY_TRANSLATED_TEXT, item.get_translated_text());
        // On a uuid that already exists, SQLiteDatabase.insert logs the error and returns -1
        // instead of throwing. The result is discarded, so the existing row stays as it was.
        db.insert(TABLE_HISTORY, null, values);
        db.close();
    }

    @Override
    public HistoryItem getItem(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf on a null id yields the text "null", so a null id is matched against that
        // literal rather than against NULL.
        Cursor cursor = db.query(TABLE_HISTORY, new String[]{KEY_ID, KEY_ORIGINAL_TEXT,
                        KEY_TRANSLATED_TEXT}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // Stays null when no row has the uuid, which callers receive as "not found".
        HistoryItem item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new HistoryItem(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2));
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public List<HistoryItem> getAllItems() {
        List<HistoryItem> itemList = new ArrayList<HistoryItem>();
        String selectQuery = "SELECT  * FROM " + TABLE_HISTORY;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table makes moveToFirst return false, so the method returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                HistoryItem item = new HistoryItem(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    @Override
    public int updateItem(HistoryItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ORIGINAL_TEXT, item.get_original_text());
        values.put(KEY_TRANSLATED_TEXT, item.get_translated_text());
        // Only the two text columns are written and the uuid is used as the key. The return value
        // is the number of rows changed: 0 when the uuid is absent, 1 otherwise.
        return db.update(TABLE_HISTORY, values, KEY_ID + " = ?",
                new String[]{String.valueOf(item.get_id())});
    }

    @Override
    public void deleteItem(HistoryItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORY, KEY_ID + " = ?",
                new String[]{String.valueOf(item.get_id())});
        db.close();
    }

    /**
     * This overload takes the key directly and is not part of IHistoryDatabaseHandler.
     */
    public void deleteItem(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORY, KEY_ID + " = ?", new String[]{id});
        db.close();
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete(TABLE_HISTORY, null, null);
        db.close();
    }

    @Override
    public int getItemsCount() {
        // Gets the count by querying every row and taking the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_HISTORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
