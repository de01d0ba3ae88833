/*
 * Stores Document records in TBL_DOCS through the shared database helper, so create works only
 * after DocumentDatabaseHelper.init. Text columns are written wrapped in square brackets and read
 * back through the helper, which strips them, so a lookup by uuid must bracket its argument too.
 * Saving a document that already has a uuid first deletes rows with that uuid. A document without
 * one gets a uuid hashed from its data. Query results come back ordered by DOC_NAME.
 */
package org.zalrotec.spongyjones.driver.documents.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.zalrotec.spongyjones.util.ContentHashes;

public class DocumentStore {

    /**
     * Static and assigned in create, so every instance uses the most recently fetched helper.
     */
    private static DocumentDatabaseHelper dbHelper;


    private static Document fromCursor(Cursor cursor) {

        Document doc = new Document();

        doc.uuid = DocumentDatabaseHelper.getStringColumn(cursor, "DOC_UUID");
        doc.name = DocumentDatabaseHelper.getStringColumn(cursor, "DOC_NAME");
        doc.key = DocumentDatabaseHelper.getStringColumn(cursor, "DOC_KEY");
        doc.number = DocumentDatabaseHelper.getStringColumn(cursor, "DOC_NUM");
        // The version field is stored in the DOC_DATE column.
        doc.version = DocumentDatabaseHelper.getStringColumn(cursor, "DOC_DATE");
        doc.data = DocumentDatabaseHelper.getBlobColumn(cursor, "DOC_DATA");
        doc.preview = DocumentDatabaseHelper.getBlobColumn(cursor, "PREVIEW");
        doc.principal = DocumentDatabaseHelper.getIntColumn(cursor, "PRINCIPAL");

        return doc;
    }


    public static DocumentStore create() {

        try {
            dbHelper = DocumentDatabaseHelper.getInstance();
            if (dbHelper == null) throw new Exception("Document Store was not properly initialised");

            return new DocumentStore();

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    private ArrayList query(String where, String[] whereArgs) {

        ArrayList records = new ArrayList();
        Cursor cursor;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query("TBL_DOCS", null, where, whereArgs, null, null, "DOC_NAME");

            // A query with no rows skips the loop and returns an empty list.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {
                    records.add(fromCursor(cursor));
                }

                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            // Database failures reach the caller as unchecked exceptions.
            throw sneakyThrow(e);
        }

        return records;
    }


    public static String getCreateTableSql() {

        return "CREATE TABLE TBL_DOCS (" + "DOC_UUID STRING, " + "DOC_KEY STRING, " + "DOC_NAME STRING, " + "DOC_NUM STRING, " + "PRINCIPAL INT, " + "DOC_DATE STRING, " + "DOC_DATA BLOB, " + "PREVIEW BLOB " + ");";
    }


    public static String getDropTableSql() {

        return "DROP TABLE IF EXISTS TBL_DOCS";
    }


    public Document findByUuid(String uuid) {

        // Stored uuids carry brackets, so uuid abc has to be matched as [abc].
        ArrayList documents = query("DOC_UUID=?", new String[]{"[" + uuid + "]"});

        if (documents != null && documents.size() > 0) return (Document) documents.get(0);

        return null;
    }


    public void save(Document doc) {

        if (doc.uuid != null) {
            // An existing uuid means replacement: old rows with that uuid are removed before the
            // insert below.
            this.delete(doc);

        } else {
            // No uuid yet, so nothing is deleted and the new uuid is derived from the data bytes.
            doc.uuid = ContentHashes.hash(doc.data);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("DOC_UUID", "[" + doc.uuid + "]");

        // Null fields are left out, so those columns stay NULL and read back as null.
        if (doc.name != null) values.put("DOC_NAME", "[" + doc.name + "]");
        if (doc.key != null) values.put("DOC_KEY", "[" + doc.key + "]");
        if (doc.number != null) values.put("DOC_NUM", "[" + doc.number + "]");
        if (doc.version != null) values.put("DOC_DATE", "[" + doc.version + "]");
        if (doc.data != null) values.put("DOC_DATA", doc.data);
        if (doc.preview != null) values.put("PREVIEW", doc.preview);

        values.put("PRINCIPAL", doc.principal);

        db.insert("TBL_DOCS", null, values);
    }


    public ArrayList listAll() {

        return query(null, null);
    }


    public void delete(Document doc) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (doc.uuid != null)
            db.delete("TBL_DOCS", "DOC_UUID=?", new String[]{"[" + doc.uuid + "]"});
    }


    public Document findPrincipal() {

        // Returns the first matching row by name; 0 is also the value fromJson uses when principal
        // is missing.
        ArrayList documents = query("PRINCIPAL=0", null);

        if (documents != null && documents.size() > 0) return (Document) documents.get(0);

        return null;
    }


    public void deleteAll() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete("TBL_DOCS", null, null);
    }


    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

        throw (T) thrown;
    }
}
