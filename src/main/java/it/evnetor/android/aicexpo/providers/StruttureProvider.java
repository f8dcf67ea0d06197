/*
 * Answers read-only queries over the strutture table joined with provincie, choosing the query
 * from the shape of the content URI. The static block registers six path patterns with sUriMatcher
 * and fills sProjectionMap. query matches the URI and sets tables, a projection map and WHERE
 * fragments on an SQLiteQueryBuilder. It then runs the query on the application's readable
 * database and returns a cursor that watches the requested URI. The location variants add a
 * computed distanza column, sort by it and cap rows at DEFAULT_LIMIT. getType reports list or item
 * MIME types for the same match codes, and insert, delete and update only log a warning.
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

public class StruttureProvider extends ContentProvider {

	// used for the UriMatcher
    private static final int STRUTTURE = 1;
    /**
     * Match codes that sUriMatcher returns for the patterns registered in the static block; each
     * one selects a branch in query and in getType.
     */
    private static final int STRUTTURE_ID = 2;
    private static final int STRUTTURE_BYLOCATION = 3;
    private static final int STRUTTURE_BYLOCATION_ANDCATEGORY = 4;
    private static final int STRUTTURE_BYLOCATION_ANDCATEGORIES = 5;
    private static final int STRUTTURE_BYPROVINCIA = 6;
    
    private static final String TAG = "StruttureProvider";

    /**
     * Maps the column names a caller may request to qualified, aliased SQL expressions; only the
     * plain list and single-id URIs use it, and id_struttura is exposed as _id, the column name
     * Android cursor adapters require.
     */
    private static HashMap<String, String> sProjectionMap;

    private static final UriMatcher sUriMatcher;

    /**
     * Kept as text because SQLiteQueryBuilder.query takes the LIMIT clause as a string; only the
     * three location branches apply it.
     */
    private static final String DEFAULT_LIMIT = "50";
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        // No branch sets this, so results are never grouped.
        String groupBy = null;
        
        String limit = null;
        
        // The match code decides tables, projection, filters and, for location queries, ordering
        // and row cap; an unmatched URI reaches default with nothing configured.
        switch (sUriMatcher.match(uri)) {
        case STRUTTURE:
            qb.setTables("strutture, provincie");
            qb.setProjectionMap(sProjectionMap);
            // Both tables are listed in FROM, so without this equality every struttura would pair
            // with every provincia.
            qb.appendWhere("strutture.id_provincia = provincie.id_provincia"); //join condition, for provincia
            break;

        case STRUTTURE_ID:
            qb.setTables("strutture, provincie");
            qb.setProjectionMap(sProjectionMap);
            qb.appendWhere("strutture.id_provincia = provincie.id_provincia"); //join condition
            // appendWhere concatenates fragments as they are, hence the leading " AND "; segment 1
            // is the # of strutture/#, which UriMatcher only matches with digits.
            qb.appendWhere(" AND id_struttura=" + uri.getPathSegments().get(1));
            break;
        case STRUTTURE_BYLOCATION: {
        	qb.setTables("strutture, provincie");
        	// For strutture/latitude/X/longitude/Y the values are segments 2 and 4; toNumber
        	// throws NumberFormatException on non-numeric text, so the query stops before any SQL
        	// is built.
        	String latitude = toNumber(uri.getPathSegments().get(2));
        	String longitude = toNumber(uri.getPathSegments().get(4));
        	HashMap<String, String> projectionMap;
        	projectionMap = new HashMap<String, String>();
        	projectionMap.put("id_struttura", "strutture.id_struttura as _id");
        	projectionMap.put("denominazione", "strutture.denominazione as denominazione");
        	// Sum of squared coordinate differences in degrees, used only for ranking: for a
        	// search at 45.0, 7.0 and a row at 45.1, 7.2 it gives about 0.01 + 0.04 = 0.05.
        	projectionMap.put("distanza", "(latitudine - " + latitude + ") * (latitudine - " + latitude + ") + " +
        						"(longitudine - " + longitude + ") * (longitudine - " + longitude + ")" + " as distanza");
        	// Builds one display column shaped as indirizzo, newline, then cap, localita and the
        	// province code in parentheses, for example "indirizzo\ncap, localita (sigla)".
        	projectionMap.put("indirizzocompleto", "strutture.indirizzo" + " || " + "'\n'" + " || " + "strutture.cap" + " || " + "', '" + " || " + "strutture.localita" + " || " + "' ('" + " || " + "provincie.sigla" + " || " + "')' as indirizzocompleto");
        	qb.setProjectionMap(projectionMap);
        	qb.appendWhere("strutture.id_provincia = provincie.id_provincia"); //join condition
        	qb.setDistinct(true);
            // Replaces any sort order the caller passed, so together with the limit the result is
            // the 50 rows closest to the given point.
            sortOrder = "distanza";
            limit = DEFAULT_LIMIT;
        	break;
        }
        case STRUTTURE_BYLOCATION_ANDCATEGORY: {
        	String latitude = toNumber(uri.getPathSegments().get(2));
        	String longitude = toNumber(uri.getPathSegments().get(4));
        	qb.setTables("strutture, provincie, appartiene_categoria_expo");
        	HashMap<String, String> projectionMap;
        	projectionMap = new HashMap<String, String>();
        	projectionMap.put("id_struttura", "strutture.id_struttura as _id");
        	projectionMap.put("denominazione", "strutture.denominazione as denominazione");
        	projectionMap.put("distanza", "(latitudine - " + latitude + ") * (latitudine - " + latitude + ") + " +
        						"(longitudine - " + longitude + ") * (longitudine - " + longitude + ")" + " as distanza");
        	projectionMap.put("indirizzocompleto", "strutture.indirizzo" + " || " + "'\n'" + " || " + "strutture.cap" + " || " + "', '" + " || " + "strutture.localita" + " || " + "' ('" + " || " + "provincie.sigla" + " || " + "')' as indirizzocompleto");
        	qb.setProjectionMap(projectionMap);
        	qb.appendWhere("strutture.id_provincia = provincie.id_provincia"); //join condition
        	qb.appendWhere(" AND strutture.id_struttura = appartiene_categoria_expo.id_struttura"); //join condition
        	// Segment 6 is the # after category, so only a numeric id reaches the SQL text.
        	qb.appendWhere(" AND appartiene_categoria_expo.id_categoria_expo = " + uri.getPathSegments().get(6)); //categoria
        	qb.setDistinct(true);
        	sortOrder = "distanza";
        	limit = DEFAULT_LIMIT;
        	break;
        }
        case STRUTTURE_BYLOCATION_ANDCATEGORIES: {
        	String latitude = toNumber(uri.getPathSegments().get(2));
        	String longitude = toNumber(uri.getPathSegments().get(4));
        	qb.setTables("strutture, provincie, appartiene_categoria_expo");
        	HashMap<String, String> projectionMap;
        	projectionMap = new HashMap<String, String>();
        	projectionMap.put("id_struttura", "strutture.id_struttura as _id");
        	projectionMap.put("denominazione", "strutture.denominazione as denominazione");
        	projectionMap.put("distanza", "(latitudine - " + latitude + ") * (latitudine - " + latitude + ") + " +
        						"(longitudine - " + longitude + ") * (longitudine - " + longitude + ")" + " as distanza");
        	projectionMap.put("indirizzocompleto", "strutture.indirizzo" + " || " + "'\n'" + " || " + "strutture.cap" + " || " + "', '" + " || " + "strutture.localita" + " || " + "' ('" + " || " + "provincie.sigla" + " || " + "')' as indirizzocompleto");
        	qb.setProjectionMap(projectionMap);
        	// the categories are a comma separated list of numeric ids
        	String categories = uri.getPathSegments().get(6);
        	// Accepts digits separated by commas with optional spaces, such as "3, 12,7"; an empty
        	// value, a trailing comma or any other text throws before the list is pasted into the
        	// IN clause.
        	if (!categories.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*")) {
        		throw new IllegalArgumentException("Invalid categories " + categories);
        	}
        	qb.appendWhere("strutture.id_provincia = provincie.id_provincia"); //join condition
        	qb.appendWhere(" AND strutture.id_struttura = appartiene_categoria_expo.id_struttura"); //join condition
        	qb.appendWhere(" AND appartiene_categoria_expo.id_categoria_expo IN (" + categories + ")"); //categoria
        	// A struttura in two of the listed categories yields two joined rows; DISTINCT merges
        	// them because no category column is selected.
        	qb.setDistinct(true);
        	sortOrder = "distanza";
        	limit = DEFAULT_LIMIT;
        	break;
        }
        // There are no coordinates here, so there is no distanza column and no limit, and the
        // ordering falls back to denominazione below.
        case STRUTTURE_BYPROVINCIA: {
        	qb.setTables("strutture, provincie");
        	HashMap<String, String> projectionMap;
        	projectionMap = new HashMap<String, String>();
        	projectionMap.put("id_struttura", "strutture.id_struttura as _id");
        	projectionMap.put("denominazione", "strutture.denominazione as denominazione");
        	projectionMap.put("indirizzocompleto", "strutture.indirizzo" + " || " + "'\n'" + " || " + "strutture.cap" + " || " + "', '" + " || " + "strutture.localita" + " || " + "' ('" + " || " + "provincie.sigla" + " || " + "')' as indirizzocompleto");
        	qb.setProjectionMap(projectionMap);
        	qb.appendWhere("strutture.id_provincia = provincie.id_provincia"); //join condition
        	// Segment 2 is the # of strutture/provincia/#.
        	qb.appendWhere(" AND strutture.id_provincia = " + uri.getPathSegments().get(2)); //provincia
        	qb.setDistinct(true);
        	break;
        }
        default:
            break;
        }

        // If no sort order is specified, use the default
        String orderBy;
        // The location branches have already set sortOrder, so this alphabetical default applies
        // only to the other URIs when the caller gives no order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "denominazione ASC";
        } else {
            orderBy = sortOrder;
        }

        // The database is fetched from the application singleton on each query rather than held by
        // the provider.
        SQLiteDatabase db = AicMobileApp.getInstance().getReadableAfcDatabase();

        // Get the database and run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null/*having*/, orderBy, limit);

        // Logs each query's URI and row count at debug level.
        Log.d(TAG,  "Number of rows for " + uri + ": " + c.getCount());
        
        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    // Parses a coordinate so that only a plain number ends up in the SQL text
    private static String toNumber(String value) {
        // Round-trips through double so only Java's number formatting reaches SQL: " 45.07 "
        // becomes "45.07" and "1e2" becomes "100.0".
        return String.valueOf(Double.parseDouble(value));
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case STRUTTURE:
        case STRUTTURE_BYLOCATION:
        case STRUTTURE_BYLOCATION_ANDCATEGORY:
        case STRUTTURE_BYLOCATION_ANDCATEGORIES:
        case STRUTTURE_BYPROVINCIA:
            // Every multi-row pattern, including the location and province searches, is reported
            // as a directory type.
            return "vnd.android.cursor.dir/vnd.aicmobile.struttura";

        case STRUTTURE_ID:
            return "vnd.android.cursor.item/vnd.aicmobile.struttura";

        default:
            // Unlike query, which falls through its default case, getType throws for an unmatched
            // URI.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	// None of the write methods touches the database; null here and 0 in delete and update
    	// tell callers that nothing was inserted or affected.
    	Log.w(TAG, "Insert on table strutture is not allowed");
    	return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	Log.w(TAG, "Delete on table strutture is not allowed");
    	return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	Log.w(TAG, "Update on table strutture is not allowed");
    	return 0;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to prepare, since query obtains the database from the application on
        // each call.
        return true;
    }

    static {
        // With NO_MATCH, match returns -1 for unregistered URIs, which lands in the default case
        // of query and of getType.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("it.evnetor.provider.Strutture", "strutture", STRUTTURE);
        sUriMatcher.addURI("it.evnetor.provider.Strutture", "strutture/#", STRUTTURE_ID);
        // * matches any single segment, so the coordinate values are checked later in query by
        // toNumber.
        sUriMatcher.addURI("it.evnetor.provider.Strutture", "strutture/latitude/*/longitude/*", STRUTTURE_BYLOCATION);
        sUriMatcher.addURI("it.evnetor.provider.Strutture", "strutture/latitude/*/longitude/*/category/#", STRUTTURE_BYLOCATION_ANDCATEGORY);
        // The * covers one segment only, so the whole comma list must sit in that segment; query
        // validates its format.
        sUriMatcher.addURI("it.evnetor.provider.Strutture", "strutture/latitude/*/longitude/*/categories/*", STRUTTURE_BYLOCATION_ANDCATEGORIES);
        sUriMatcher.addURI("it.evnetor.provider.Strutture", "strutture/provincia/#", STRUTTURE_BYPROVINCIA);

        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("id_struttura", "strutture.id_struttura as _id");
        sProjectionMap.put("denominazione", "strutture.denominazione as denominazione");
        sProjectionMap.put("indirizzo", "strutture.indirizzo as indirizzo");
        sProjectionMap.put("cap", "strutture.cap as cap");
        sProjectionMap.put("localita", "strutture.localita as localita");
        sProjectionMap.put("provincia", "provincie.sigla as provincia");
        sProjectionMap.put("telefono", "strutture.telefono as telefono");
        sProjectionMap.put("cellulare", "strutture.cellulare as cellulare");
        sProjectionMap.put("indirizzo_web", "strutture.indirizzo_web as indirizzo_web");
        sProjectionMap.put("email", "strutture.email as email");
        sProjectionMap.put("telefono", "strutture.telefono as telefono");
        sProjectionMap.put("latitudine", "strutture.latitudine as latitudine");
        sProjectionMap.put("longitudine", "strutture.longitudine as longitudine");
        sProjectionMap.put("altezza", "strutture.altezza as altezza");
        sProjectionMap.put("giorno_riposo", "strutture.giorno_riposo as giorno_riposo");
        sProjectionMap.put("costo_medio_pasto", "strutture.costo_medio_pasto as costo_medio_pasto");
        sProjectionMap.put("note", "strutture.note as note");
        sProjectionMap.put("descrizione", "strutture.descrizione as descrizione");
    }
}
