/*
 * Answers queries for the media rows of one struttura from the readable database held by the
 * application object. The numeric segment of the URI becomes a bound argument added to any caller
 * selection. Columns pass through a projection map, and rows default to ascending uri order. The
 * cursor is registered for change notification on the query URI. Insert, update and delete only
 * log a warning and return null or zero.
 */
package it.evnetor.android.aicexpo.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import it.evnetor.android.aicexpo.AicMobileApp;

import java.util.HashMap;

/**
 * Read-only provider over media: the images and other media of one struttura. Write calls only log
 * and change nothing.
 */
public class MediaProvider extends ContentProvider {

    private static final String TAG = MediaProvider.class.getSimpleName();

    /**
     * Matches only the media/struttura/<number> path of this authority; # accepts digits only, so
     * an id that is not a number gives no match.
     */
    private static final UriMatcher sUriMatcher;
    private static HashMap<String, String> sProjectionMap;

    /**
     * Match code for a struttura URI; both query and getType switch on it.
     */
    private static final int STRUTTURA_ID = 1;

    static
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("it.evnetor.provider.Media", "media/struttura/#", STRUTTURA_ID);

        // The media id is exposed as _id, as in the other providers.
        sProjectionMap = new HashMap<String, String>();
        // Keys are the column names callers may pass in a projection, and values are the SQL the
        // builder writes: id_media becomes "media.id_media as _id", the id column that cursor
        // adapters need. A projection column missing from the map makes the builder throw.
        sProjectionMap.put("id_media", "media.id_media as _id");
        sProjectionMap.put("tipo", "media.tipo as tipo");
        sProjectionMap.put("uri", "media.uri as uri");
    }

    /**
     * Nothing to open here: each query gets the database from the application object.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri))
        {
            case STRUTTURA_ID:
                qb.setTables("media");
                qb.setProjectionMap(sProjectionMap);
                // For "media/struttura/12", segment 2 is "12", passed as an argument.
                selection = DatabaseUtils.concatenateWhere(selection, "media.id_struttura = ?");
                // appendSelectionArgs puts the id after the caller's own arguments, matching the
                // "?" that concatenateWhere places after the caller's selection, so placeholders
                // and values stay in the same order.
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(2) });
                break;
        }

        String orderBy;
        // A null sort order and an empty one both fall back to "uri ASC".
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "uri" + " ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = AicMobileApp.getInstance().getReadableAfcDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, null);

        // getCount runs the query at once, so the log shows the real row count.
        Log.d(TAG, "Number of rows for " + uri + ": " + c.getCount());
        // Ties the cursor to the query URI, so a notifyChange on that URI tells the cursor's
        // observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case STRUTTURA_ID:
                // A dir type, since one struttura can have many media rows.
                return "vnd.android.cursor.dir/vnd.aicmobile.media";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Returns null without touching the database.
        Log.w(TAG, "Insert on table media is not allowed");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.w(TAG, "Delete on table media is not allowed");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.w(TAG, "Update on table media is not allowed");
        return 0;
    }
}
