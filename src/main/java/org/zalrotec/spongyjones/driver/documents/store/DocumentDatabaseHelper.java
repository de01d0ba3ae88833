/*
 * Single SQLite helper for the documents database, plus cursor read helpers. init must run once
 * with a Context before getInstance, which otherwise throws. The schema is at version 2, and any
 * upgrade drops and recreates the table, losing stored rows. getStringColumn strips one character
 * from each end, matching the brackets DocumentStore writes around text values.
 */
package org.zalrotec.spongyjones.driver.documents.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DocumentDatabaseHelper extends SQLiteOpenHelper {

    private static DocumentDatabaseHelper instance = null;


    private DocumentDatabaseHelper(Context context) {

        super(context, "mrtd.db", null, 2);
    }


    public static int getIntColumn(Cursor cursor, String fieldName) {

        return cursor.getInt(cursor.getColumnIndex(fieldName));
    }


    public static DocumentDatabaseHelper getInstance() {

        try {
            if (instance == null) throw new Exception("Error retrieving a database helper instance");

            return instance;

        } catch (Throwable t) {
            // Rethrows unchecked, so callers get the failure without a throws clause.
            throw sneakyThrow(t);
        }
    }


    public static void init(Context context) {

        // Later calls keep the first instance and ignore their Context.
        if (instance == null) instance = new DocumentDatabaseHelper(context);
    }


    public static String getStringColumn(Cursor cursor, String fieldName) {

        String value = cursor.getString(cursor.getColumnIndex(fieldName));

        // Drops the first and last character: a stored "[abc]" becomes "abc]" and then "abc". A
        // value shorter than two characters throws.
        if (value != null) value = value.substring(1).substring(0, value.length() - 2);

        return value;
    }


    public static byte[] getBlobColumn(Cursor cursor, String fieldName) {

        byte[] value = cursor.getBlob(cursor.getColumnIndex(fieldName));

        // An empty blob is returned as null, so callers treat it like absent data.
        if (value != null && value.length == 0) value = null;

        return value;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(DocumentStore.getCreateTableSql());
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(DocumentStore.getDropTableSql());
        onCreate(db);
    }


    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

        throw (T) thrown;
    }
}
