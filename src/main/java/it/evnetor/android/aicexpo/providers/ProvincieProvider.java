/*
 * Serves read-only rows from the provincie table: all of them, one by numeric id, or those
 * belonging to a given regione. A static UriMatcher gives one of three codes. query() uses the
 * code to choose the WHERE filter, maps the requested columns through the projection map and sorts
 * by name unless told otherwise. getType() maps the same codes to MIME types. The write methods
 * only log and report that nothing changed.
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

public class ProvincieProvider extends ContentProvider {

    private static final String TAG = "ProvincieProvider";

    private static final UriMatcher sUriMatcher;
    /**
     * Callers ask for id_provincia, id_regione, nome and sigla. id_provincia comes back aliased as
     * _id for cursor adapters.
     */
    private static HashMap<String, String> sProjectionMap;

    private static final int PROVINCIE = 1;
    private static final int PROVINCIA_ID = 2;
    private static final int REGIONE_ID = 3;

    static
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("it.evnetor.provider.Provincie", "provincie", PROVINCIE);
        // "#" accepts only digits, so provincie/regione/4 skips this pattern and matches the
        // regione pattern below.
        sUriMatcher.addURI("it.evnetor.provider.Provincie", "provincie/#", PROVINCIA_ID);
        /*
        * this is for getting the provincie of a single regione
         */
        sUriMatcher.addURI("it.evnetor.provider.Provincie", "provincie/regione/#", REGIONE_ID);

        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("id_provincia", "provincie.id_provincia as _id");
        sProjectionMap.put("id_regione", "provincie.id_regione as id_regione");
        sProjectionMap.put("nome", "provincie.nome as nome");
        sProjectionMap.put("sigla", "provincie.sigla as sigla");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Deletion is refused by logging and returning 0 rows, never by throwing.
        Log.w(TAG, "Delete on table provincie is not allowed");
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        String returnValue;

        switch (sUriMatcher.match(uri)) {
            // A regione's provinces are a list, so REGIONE_ID shares the dir type with the full
            // list.
            case REGIONE_ID:
            case PROVINCIE:
                returnValue = "vnd.android.cursor.dir/vnd.aicmobile.provincia";
                break;
            case PROVINCIA_ID:
                returnValue = "vnd.android.cursor.item/vnd.aicmobile.provincia";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnValue;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Log.w(TAG, "Insert on table provincie is not allowed");

        return null;
    }

    @Override
    public boolean onCreate() {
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
            case PROVINCIE:
                qb.setTables("provincie");
                qb.setProjectionMap(sProjectionMap);

                break;
            case PROVINCIA_ID:
                qb.setTables("provincie");
                qb.setProjectionMap(sProjectionMap);
                // For provincie/21 the segments are [provincie, 21], so get(1) is "21".
                qb.appendWhere("id_provincia" + "=" + uri.getPathSegments().get(1));

                break;

            case REGIONE_ID:

                qb.setTables("provincie");
                qb.setProjectionMap(sProjectionMap);
                // For provincie/regione/4 the segments are [provincie, regione, 4], so get(2) is
                // "4". The builder ANDs this with any caller selection.
                qb.appendWhere("id_regione" + "=" + uri.getPathSegments().get(2));
                break;
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // With no sort order from the caller, provinces come back alphabetically by name.
            orderBy = "nome" + " ASC";
        } else {
            orderBy = sortOrder;
        }

        // The database comes from the application singleton on every query.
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

        // getCount makes the cursor execute the query before it is returned.
        Log.d(TAG, "Number of rows for " + uri + ": " + c.getCount());
        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.w(TAG, "Update on table provincie is not allowed");
        return 0;
    }
}
