/*
 * Serves read-only lists of expo categories: all of them, one by numeric id, or only those linked
 * to a given struttura. The static UriMatcher turns each incoming URI into one of three codes.
 * query() uses that code to pick the tables and the WHERE fragment, then sends the result through
 * the shared projection map and sorts it. getType() uses the same codes to report the MIME type.
 * insert, update and delete only log a warning and report that nothing changed.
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

public class CategorieStruttureProvider extends ContentProvider {

    private static final String TAG = "CategorieStruttureProvider";

    /**
     * Built once in the static block and shared by query() and getType(), so a pattern added here
     * must also be handled in both switches.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Keys are the column names callers put in projection, and values are the SQL that replaces
     * them. id_categoria_expo comes back aliased as _id, the column name Android's cursor adapters
     * look for. A null projection selects every value in the map.
     */
    private static HashMap<String, String> sProjectionMap;

    private static final int CATEGORIE = 1;
    private static final int CATEGORIE_ID = 2;
    private static final int STRUTTURA_ID = 3;

    static
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("it.evnetor.provider.CategorieStrutture", "categorie", CATEGORIE);
        // "#" matches only digit segments, so categorie/struttura/7 cannot be taken by this
        // pattern and falls through to the struttura pattern below.
        sUriMatcher.addURI("it.evnetor.provider.CategorieStrutture", "categorie/#", CATEGORIE_ID);
        /*
        * this is for getting the categories of a single struttura
         */
        sUriMatcher.addURI("it.evnetor.provider.CategorieStrutture", "categorie/struttura/#", STRUTTURA_ID);

        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("id_categoria_expo", "categorie_expo.id_categoria_expo as _id");
        sProjectionMap.put("weight", "categorie_expo.weight as weight");
        sProjectionMap.put("nome_it", "categorie_expo.nome_it as nome_it");
        sProjectionMap.put("nome_en", "categorie_expo.nome_en as nome_en");

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Writes are refused without an exception: the caller simply gets 0 rows affected, as in
        // insert and update.
        Log.w(TAG, "Delete on table categorie_expo is not allowed");
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        String returnValue;

        switch (sUriMatcher.match(uri)) {
            // A struttura's categories are a list, so STRUTTURA_ID shares the dir type with the
            // full list.
            case STRUTTURA_ID:
            case CATEGORIE:
                returnValue = "vnd.android.cursor.dir/vnd.aicmobile.afc.categoria";
                break;
            case CATEGORIE_ID:
                returnValue = "vnd.android.cursor.item/vnd.aicmobile.afc.categoria";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnValue;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Log.w(TAG, "Insert on table categorie_expo is not allowed");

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
            case CATEGORIE:
                qb.setTables("categorie_expo");
                qb.setProjectionMap(sProjectionMap);

                break;
            case CATEGORIE_ID:
                qb.setTables("categorie_expo");
                qb.setProjectionMap(sProjectionMap);
                // For categorie/5 the path segments are [categorie, 5], so get(1) is "5". The
                // builder ANDs this fragment with any caller selection.
                qb.appendWhere("id_categoria_expo" + "=" + uri.getPathSegments().get(1));

                break;

            case STRUTTURA_ID:

                // The comma list is an implicit join, and the WHERE below links the two tables on
                // the category id. For categorie/struttura/7 the segments are [categorie,
                // struttura, 7], so get(2) is "7".
                qb.setTables("categorie_expo" + ", " +
                        "appartiene_categoria_expo");

                qb.setProjectionMap(sProjectionMap);

                qb.appendWhere("appartiene_categoria_expo.id_categoria_expo = categorie_expo.id_categoria_expo AND appartiene_categoria_expo.id_struttura = " + uri.getPathSegments().get(2));
                break;
        }

        String orderBy;
        // With no sort order from the caller, rows come back by ascending weight.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "weight" + " ASC";
        } else {
            orderBy = sortOrder;
        }

        // The database is fetched from the application singleton on each query rather than held by
        // the provider, so onCreate has nothing to open.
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

        // getCount makes the cursor run the query here, before it is returned.
        Log.d(TAG, "Number of rows for " + uri + ": " + c.getCount());
        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.w(TAG, "Update on table categorie_expo is not allowed");
        return 0;
    }
}
