/*
 * Serves the extra-information entries attached to a struttura, either all of them or a single
 * entry picked by its numeric id. Each row joins strutture_informazioni, which holds the
 * per-struttura texts, with informazioni_aggiuntive, which holds names and weight. A static
 * UriMatcher gives one of two codes. query() and getType() both switch on that code. Writes are
 * refused: the write methods only log and report that nothing changed.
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

public class InfoAggiuntiveProvider extends ContentProvider {

    private static final String TAG = InfoAggiuntiveProvider.class.getSimpleName();

    private static final UriMatcher sUriMatcher;
    /**
     * The _id alias comes from strutture_informazioni.id_informazione_aggiuntiva. The nome_* and
     * weight columns come from informazioni_aggiuntive, and the testo_* columns from
     * strutture_informazioni. A null projection returns all six.
     */
    private static HashMap<String, String> sProjectionMap;

    private static final int STRUTTURA_ID = 2;
    private static final int INFOAGGIUNTIVA_ID = 1;

    static
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // In the item pattern the entry id comes before the struttura id. "#" matches only digits,
        // so info_aggiuntive/struttura/12 does not fit this pattern and reaches the next one.
        sUriMatcher.addURI("it.evnetor.provider.InfoAggiuntive", "info_aggiuntive/#/struttura/#", INFOAGGIUNTIVA_ID);
        sUriMatcher.addURI("it.evnetor.provider.InfoAggiuntive", "info_aggiuntive/struttura/#"  , STRUTTURA_ID);


        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("id_informazione_aggiuntiva", "strutture_informazioni.id_informazione_aggiuntiva as _id");
        sProjectionMap.put("weight", "informazioni_aggiuntive.weight as weight");
        sProjectionMap.put("nome_it", "informazioni_aggiuntive.nome_it as nome_it");
        sProjectionMap.put("nome_en", "informazioni_aggiuntive.nome_en as nome_en");
        sProjectionMap.put("testo_it", "strutture_informazioni.testo_it as testo_it");
        sProjectionMap.put("testo_en", "strutture_informazioni.testo_en as testo_en");
    }

    /*
    * fatta la dichiarazimne di tutti i campi vado ad implementare il provider
     */
    @Override
    public boolean onCreate() {
        // Nothing is opened here, because query() fetches the database from the application
        // singleton on each call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String groupBy = null;
        String limit = null;

        switch (sUriMatcher.match(uri))
        {

            case INFOAGGIUNTIVA_ID:
                qb.setTables("strutture_informazioni" + ", " +
                        "informazioni_aggiuntive");

                qb.setProjectionMap(sProjectionMap);

                // For info_aggiuntive/3/struttura/12 the segments are [info_aggiuntive, 3,
                // struttura, 12]. get(1) is the entry id 3 and get(3) is the struttura id 12. The
                // first condition joins the two tables.
                qb.appendWhere("informazioni_aggiuntive.id_informazione_aggiuntiva = strutture_informazioni.id_informazione_aggiuntiva " +
                        "AND informazioni_aggiuntive.id_informazione_aggiuntiva = " + uri.getPathSegments().get(1)  +
                        " AND strutture_informazioni.id_struttura = " + uri.getPathSegments().get(3));
                break;

            case STRUTTURA_ID:

                qb.setTables("strutture_informazioni" + ", " +
                        "informazioni_aggiuntive");

                qb.setProjectionMap(sProjectionMap);

                // For info_aggiuntive/struttura/12 the segments are [info_aggiuntive, struttura,
                // 12], so get(2) is 12. The builder ANDs this with any caller selection.
                qb.appendWhere("informazioni_aggiuntive.id_informazione_aggiuntiva = strutture_informazioni.id_informazione_aggiuntiva " +
                        "AND strutture_informazioni.id_struttura = " + uri.getPathSegments().get(2));

                break;
        }

        String orderBy;
        // The default order is the weight of the shared info definition, ascending.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "weight" + " ASC";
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

        // getCount runs the query now, so the log shows how many rows the join produced.
        Log.d(TAG, "Number of rows for " + uri + ": " + c.getCount());
        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {

        String returnValue;

        switch (sUriMatcher.match(uri)) {
            // The entry-plus-struttura pattern is reported as a single item. The per-struttura
            // pattern is reported as a directory.
            case INFOAGGIUNTIVA_ID:
                returnValue = "vnd.android.cursor.item/vnd.aicmobile.afc.info_aggiuntiva";
                break;
            case STRUTTURA_ID:
                returnValue = "vnd.android.cursor.dir/vnd.aicmobile.afc.info_aggiuntiva";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnValue;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Insert returns null instead of throwing, so callers must check for null to see that
        // nothing was stored.
        Log.w(TAG, "Insert on table strutture_informazioni is not allowed");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.w(TAG, "Delete on table strutture_informazioni is not allowed");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.w(TAG, "Update on table strutture_informazioni is not allowed");
        return 0;
    }
}
