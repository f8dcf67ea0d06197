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

/**
 * Read-only provider over strutture_ratings. Write calls only log and change nothing.
 */
public class RatingsProvider extends ContentProvider {

    private static final String TAG = RatingsProvider.class.getSimpleName();

    private static final UriMatcher sUriMatcher;
    private static HashMap<String, String> sProjectionMap;

    private static final int STRUTTURA_ID = 2;
    private static final int RATE_ID = 1;

    static
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // UriMatcher follows the first child that matches a segment, so the literal "struttura"
        // is added before the "*" below, which would otherwise take it and never match.
        sUriMatcher.addURI("it.evnetor.provider.Ratings", "ratings/struttura/#"  , STRUTTURA_ID);
        // "*" matches any single segment of text, so keyrate can be any word. "#" keeps the
        // structure id numeric.
        sUriMatcher.addURI("it.evnetor.provider.Ratings", "ratings/*/struttura/#", RATE_ID);


        // No column is aliased to _id, so returned cursors have no _id column. With the map set,
        // other names are rejected, and a null projection returns all four.
        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("id_struttura", "strutture_ratings.id_struttura as id_struttura");
        sProjectionMap.put("keyrate", "strutture_ratings.keyrate as keyrate");
        sProjectionMap.put("count", "strutture_ratings.count as count");
        sProjectionMap.put("value", "strutture_ratings.value as value");
    }

    /*
    * fatta la dichiarazimne di tutti i campi vado ad implementare il provider
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String groupBy = null;
        String limit = null;

        switch (sUriMatcher.match(uri))
        {

            case RATE_ID:
                qb.setTables("strutture_ratings");
                qb.setProjectionMap(sProjectionMap);

                // the keyrate segment is free text, so it is quoted and escaped
                qb.appendWhere("strutture_ratings.keyrate = ");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                qb.appendWhere(" AND strutture_ratings.id_struttura = " + uri.getPathSegments().get(3));
                break;

            case STRUTTURA_ID:
                qb.setTables("strutture_ratings");
                qb.setProjectionMap(sProjectionMap);

                // For "ratings/struttura/12", segment 2 is "12", giving every rating key of
                // structure 12.
                qb.appendWhere("strutture_ratings.id_struttura = " + uri.getPathSegments().get(2));

                break;
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Default order is by rating key. A caller's sortOrder replaces it verbatim.
            orderBy = "keyrate" + " ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = AicMobileApp.getInstance().getReadableAfcDatabase();

        // Does the query against a read-only version of the database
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

        // getCount() runs the query now, before the cursor is returned.
        Log.d(TAG, "Number of rows for " + uri + ": " + c.getCount());
        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {

        String returnValue;

        switch (sUriMatcher.match(uri)) {
            // One rating key of one structure.
            case RATE_ID:
                returnValue = "vnd.android.cursor.item/vnd.aicmobile.afc.rating";
                break;
            case STRUTTURA_ID:
                returnValue = "vnd.android.cursor.dir/vnd.aicmobile.afc.rating";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnValue;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Log.w(TAG, "Insert on table strutture_ratings is not allowed");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.w(TAG, "Delete on table strutture_ratings is not allowed");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.w(TAG, "Update on table strutture_ratings is not allowed");
        return 0;
    }
}
