/*
 * Three-level browser for facilities: a list of regions, then the provinces of the chosen region,
 * then the facilities in the chosen province, and a tap on a facility opens its AfcCard. Params
 * describes the level on screen, and a stack of earlier Params lets finish() step back one level,
 * restoring the earlier selection, before it really closes the activity. loadListContent rebuilds
 * the list from the current Params each time the level changes.
 */
package it.evnetor.android.aicexpo.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.adapter.IconicAdapter;
import it.evnetor.android.aicexpo.model.AfcCategoria;
import it.evnetor.android.aicexpo.model.IconicListItem;
import it.evnetor.android.aicexpo.model.Provincia;
import it.evnetor.android.aicexpo.model.Struttura;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class LocatorByRegion extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = LocatorByRegion.class.getSimpleName();
    private ListView list;
    private TextView calltoaction;
    private Stack<Params> history;
    private Params params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locator_byregion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = (ListView) findViewById(R.id.locator_byregion_list);
        list.setOnItemClickListener(this);
        calltoaction = (TextView) findViewById(R.id.locator_byregion_calltoaction);
        history = new Stack<Params>();
        params = new Params(Params.REGIONS, 0, 0, 0, 0);
        loadListContent();
    }

    /**
     * The default back handling calls finish(), so back returns to the previous level and only
     * closes the activity from the region list.
     */
    @Override
    public void finish() {
        if (history.empty())
            super.finish();
        else {
            params = history.pop();
            loadListContent();
        }
    }

    private void loadListContent() {
        Cursor c;
        ListAdapter adapter = null;
        switch (params.listType) {
        case Params.REGIONS:
            calltoaction.setText(R.string.locator_byregion_calltoaction);
            c = getContentResolver().query(AiCMobileData.Regioni.CONTENT_URI, new String[] { "id_regione", "nome" }, null, null,
                    null);
            String[] fromColumns = { "nome" };
            adapter = new SimpleCursorAdapter(this, R.layout.search_list_item_1, c, fromColumns, new int[] { android.R.id.text1 });
            break;
        case Params.PROVINCES:
            calltoaction.setText(R.string.locator_byprovince_calltoaction);
            c = getContentResolver().query(Uri.withAppendedPath(AiCMobileData.Provincie.CONTENT_URI, "regione/" + params.regionId),
                    new String[] { "id_provincia", "nome" }, null, null, null);
            fromColumns = new String[] { "nome" };
            adapter = new SimpleCursorAdapter(this, R.layout.search_list_item_1, c, fromColumns, new int[] { android.R.id.text1 });
            break;
        case Params.PLACES:
            calltoaction.setText(getText(R.string.locator_byprovince_title).toString() + " "
                    + new Provincia(params.provinceId).getNome());
            // Facility rows are copied into IconicListItems and the cursor is closed at once,
            // because this adapter doesn't hold a cursor.
            c = getContentResolver().query(Uri.withAppendedPath(AiCMobileData.Strutture.CONTENT_URI, "provincia/" + params.provinceId),
                    new String[] { "id_struttura", "denominazione", "indirizzocompleto" }, null,
                    null, null);
            c.moveToFirst();
            List<IconicListItem> items = new LinkedList<IconicListItem>();
            while (!c.isAfterLast()) {
                Long id = c.getLong(c.getColumnIndex("_id"));
                Struttura struttura = new Struttura(id);
                AfcCategoria[] categorie = struttura.getCategorie();
                // Facilities with no category get the icon of category 1.
                int pin_id = AfcCategoria.getIconResId(1);
                if (categorie.length > 0)
                    pin_id = AfcCategoria.getIconResId((int) categorie[0].getId());
                items.add(new IconicListItem(id, struttura.getDenominazione(), struttura.getIndirizzoCompleto(), pin_id));
                c.moveToNext();
            }
            c.close();
            adapter = new IconicAdapter<IconicListItem>(this, R.layout.locator_search_row,
                    items.toArray(new IconicListItem[items.size()]));
            break;
        }
        // The list that is replaced gives up its cursor.
        ListAdapter previous = list.getAdapter();
        list.setTextFilterEnabled(true);
        list.setAdapter(adapter);
        if (previous instanceof CursorAdapter) {
            ((CursorAdapter) previous).getCursor().close();
        }
        // A new level starts at row 0, while a level popped by finish() returns to the row the
        // user tapped.
        list.setSelection(params.selPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //remember the selection, restored when going back in finish()
        params.selPosition = position;
        switch (params.listType) {
        case Params.REGIONS:
            history.push(params);
            // For a region row the adapter's row id is the region id, which becomes the filter for
            // the province query.
            params = new Params(Params.PROVINCES, 0, id, 0, 0);
                        break;
        case Params.PROVINCES:
            history.push(params);
            // The region id is carried down so that the places level keeps the region it came
            // from.
            params = new Params(Params.PLACES, 0, params.regionId, id, 0);
                        break;
        case Params.PLACES:
            Intent intent = new Intent(this, AfcCard.class);
            intent.putExtra("idStruttura", id);
            startActivity(intent);
            // Opening a card keeps the current level, so the list is not reloaded.
            return;
        }
        loadListContent();
    }

    /**
     * One level of the drill-down: which list to show, the row to reselect, and the region and
     * province ids that level's query needs.
     */
    private class Params {
        static final int REGIONS = 0;
        static final int PROVINCES = 1;
        static final int PLACES = 2;

        static final int NOFILTER = 0;

        public Params(int listType, int selPosition, long regionId, long provinceId, long placeId) {
            super();
            this.listType = listType;
            this.selPosition = selPosition;
            this.regionId = regionId;
            this.provinceId = provinceId;
            this.placeId = placeId;
        }

        int listType;
        int selPosition, firstPosition;
        long regionId, provinceId, placeId;

    }
}
