/*
 * Serves read-only rows from the regioni table, either all regions or one by numeric id. The
 * static UriMatcher gives one of two codes. query() uses the code to decide whether to add an id
 * filter, maps columns through the projection map and sorts by name unless told otherwise.
 * getType() reports a directory or an item type from the same codes. The write methods only log
 * and report that nothing changed.
 */
package it.evnetor.android.aicexpo.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import it.evnetor.android.aicexpo.AicMobileApp;

import java.util.HashMap;

public class RegioniProvider extends ContentProvider {

    private static final String TAG = "RegioniProvider";

    private static final UriMatcher sUriMatcher;
    /**
     * Callers name columns by these keys. id_regione is returned aliased as _id for cursor
     * adapters, and a null projection returns all four columns.
     */
    private static HashMap<String, String> sProjectionMap;

    private static final int REGIONI = 1;
    private static final int REGIONE_ID = 2;

    static
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("it.evnetor.provider.Regioni", "regioni", REGIONI);
        // "#" matches only a digit segment, so regioni/5 selects one region and any non-numeric
        // second segment matches nothing.
        sUriMatcher.addURI("it.evnetor.provider.Regioni", "regioni/#", REGIONE_ID);

        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("id_regione", "regioni.id_regione as _id");
        sProjectionMap.put("id_stato", "regioni.id_stato as id_stato");
        sProjectionMap.put("nome", "regioni.nome as nome");
        sProjectionMap.put("id_regione_mobile", "regioni.id_regione_mobile as id_regione_mobile");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Writes are refused by logging and returning 0, so callers see no rows affected rather
        // than an error.
        Log.w(TAG, "Delete on table regioni is not allowed");
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        String returnValue;

        // The same codes that query() handles decide the MIME type. Any other URI throws.
        switch (sUriMatcher.match(uri)) {
            case REGIONI:
                returnValue = "vnd.android.cursor.dir/vnd.aicmobile.regione";
                break;
            case REGIONE_ID:
                returnValue = "vnd.android.cursor.item/vnd.aicmobile.regione";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnValue;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Log.w(TAG, "Insert on table regioni is not allowed");

        return null;
    }

    @Override
    public boolean onCreate() {
        // No database is opened here, because query() gets it from the application singleton each
        // time.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String groupBy = null;
        String limit = null;

        switch (sUriMatcher.match(uri))
        {
            case REGIONI:
                qb.setTables("regioni");
                qb.setProjectionMap(sProjectionMap);

                break;
            case REGIONE_ID:
                qb.setTables("regioni");
                qb.setProjectionMap(sProjectionMap);
                // For regioni/5 the segments are [regioni, 5], so get(1) is "5". The builder ANDs
                // this with any caller selection.
                qb.appendWhere("id_regione" + "=" + uri.getPathSegments().get(1));

                break;
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // With no sort order from the caller, regions come back alphabetically by name.
            orderBy = "nome" + " ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = AicMobileApp.getInstance().getReadableAfcDatabase();


        Cursor c = qb.query(
                db,            // The database to query
                projection,      // The columns to return from the query
                selection,       // The columns for the where clause
                selectionArgs,   // The values for the where clause
                groupBy,         // don't group the rows
                null,            // don't filter by row groups
                orderBy,         // The sort order
                limit
        );

        // getCount forces the query to run here, so the logged count is the real row count.
        Log.d(TAG, "Number of rows for " + uri + ": " + c.getCount());
        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Update is refused like insert and delete: logged and reported as 0 rows changed.
        Log.w(TAG, "Update on table regioni is not allowed");
        return 0;
    }
}
