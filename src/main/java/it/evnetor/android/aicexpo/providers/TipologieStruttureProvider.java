/*
 * Answers read-only queries over the tipologie table: all rows, one row by id, or the rows linked
 * to a struttura through ha_tipologia. The static block registers three path patterns and the
 * projection map. query configures an SQLiteQueryBuilder for the matched code, orders by nome when
 * no order is given, runs it on the application's readable database and returns a cursor watching
 * the request URI. getType maps the same codes to MIME types, and the write methods only log.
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

public class TipologieStruttureProvider extends ContentProvider {

	// used for the UriMatcher
    private static final int TIPOLOGIE = 1;
    private static final int TIPOLOGIE_ID = 2;
    /**
     * Code for tipologie/struttura/#, which selects the tipologie attached to one struttura.
     */
    private static final int STRUTTURA_ID = 3;

    private static final String TAG = "TipologieStruttureProvider";

    /**
     * Shared by all three branches; id_tipologia is exposed as _id for cursor adapters.
     */
    private static HashMap<String, String> sProjectionMap;

    private static final UriMatcher sUriMatcher;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        String groupBy = null;
        
        String limit = null;
        
        switch (sUriMatcher.match(uri)) {
        case TIPOLOGIE:
            qb.setTables("tipologie");
            qb.setProjectionMap(sProjectionMap);
            break;

        case TIPOLOGIE_ID:
        	qb.setTables("tipologie");
            qb.setProjectionMap(sProjectionMap);
            // Segment 1 is the # of tipologie/#, so only digits reach the SQL text.
            qb.appendWhere("id_tipologia=" + uri.getPathSegments().get(1));
            break;
        case STRUTTURA_ID: {
            qb.setTables("tipologie, ha_tipologia");
            qb.setProjectionMap(sProjectionMap);
            // ha_tipologia links strutture to tipologie; the first equality joins the two tables
            // and the second keeps rows for the struttura id in segment 2 of
            // tipologie/struttura/#.
            qb.appendWhere("ha_tipologia.id_tipologia = tipologie.id_tipologia AND ha_tipologia.id_struttura = " + uri.getPathSegments().get(2));
            break;
        }
        default:
            break;
        }

        // If no sort order is specified, use the default
        String orderBy;
        // Alphabetical by nome unless the caller supplies an order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "nome ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = AicMobileApp.getInstance().getReadableAfcDatabase();

        // Get the database and run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null/*having*/, orderBy, limit);

        Log.d(TAG,  "Number of rows for " + uri + ": " + c.getCount());
        
        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case TIPOLOGIE:
        case STRUTTURA_ID:
            // The per-struttura lookup can return several rows, so it shares the directory type
            // with the full list.
            return "vnd.android.cursor.dir/vnd.aicmobile.afc.tipologia";

        case TIPOLOGIE_ID:
            return "vnd.android.cursor.item/vnd.aicmobile.afc.tipologia";

        default:
            // Unregistered URIs throw here, while query falls through its default case.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	// Writes change nothing; null and 0 report that no row was inserted or affected.
    	Log.w(TAG, "Insert on table tipologie is not allowed");
    	return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	Log.w(TAG, "Delete on table tipologie is not allowed");
    	return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	Log.w(TAG, "Update on table tipologie is not allowed");
    	return 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    static {
        // Unregistered URIs make match return -1 and reach the default cases.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("it.evnetor.provider.TipologieStrutture", "tipologie", TIPOLOGIE);
        sUriMatcher.addURI("it.evnetor.provider.TipologieStrutture", "tipologie/#", TIPOLOGIE_ID);
        // "struttura" is not digits, so this path cannot be taken by the tipologie/# pattern.
        sUriMatcher.addURI("it.evnetor.provider.TipologieStrutture", "tipologie/struttura/#", STRUTTURA_ID);
        
        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("id_tipologia", "tipologie.id_tipologia as _id");
        sProjectionMap.put("sigla", "tipologie.sigla as sigla");
        sProjectionMap.put("nome", "tipologie.nome as nome");
        sProjectionMap.put("descrizione", "tipologie.descrizione as descrizione");
    }
}
