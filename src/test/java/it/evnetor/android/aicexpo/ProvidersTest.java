/*
 * Checks the eight content providers under the it.evnetor.provider. authorities against the sample
 * AFC database. check() runs each query and compares the row count and the column names, ignoring
 * column order. The first test covers each provider's URI forms and some values. The second shows
 * that insert, update and delete change nothing and that unknown paths fail in getType.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The eight read-only providers over the AFC database. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		AicMobileApp app = (AicMobileApp) RuntimeEnvironment.getApplication();
		TestSupport.installDatabases(app);
		resolver = app.getContentResolver();
	}

	/** Queries uri with the projection and checks the row count and the returned column names. */
	private Cursor check(String uri, String projection, int rows, String columns) {
		// The uri argument holds the authority suffix and the path, for example
		// "Regioni/regioni/1". A null projection is passed as null, which asks for all columns.
		Cursor c = resolver.query(Uri.parse("content://it.evnetor.provider." + uri),
				projection == null ? null : projection.split(","), null, null, null);
		assertEquals(uri, rows, c.getCount());
		// The name array is cloned before the in-place sort so the cursor's own array is left as
		// it is. Both arrays are sorted, so only the set of names is compared.
		String[] names = c.getColumnNames().clone();
		Arrays.sort(names);
		String[] expected = columns.split(",");
		Arrays.sort(expected);
		assertArrayEquals(uri, expected, names);
		// Callers read the first row right away. With zero rows moveToFirst returns false, and
		// callers then read nothing.
		c.moveToFirst();
		return c;
	}

	@Test
	public void everyUriAnswersWithItsProjectionMapsColumns() {
		String place = "id_struttura,denominazione,indirizzocompleto,distanza";
		// In the results id_struttura comes back as _id, while the other projected columns keep
		// their names.
		String placeCols = "_id,denominazione,indirizzocompleto,distanza";
		check("Strutture/strutture", "id_struttura,denominazione", 16, "_id,denominazione");
		assertEquals("MI", check("Strutture/strutture", "provincia", 16, "provincia").getString(0));
		Cursor one = check("Strutture/strutture/1", "provincia,telefono,latitudine", 1, "provincia,telefono,latitudine");
		assertEquals("MI", one.getString(0));
		// A latitude/longitude path returns every place with a distanza column. At these
		// coordinates the first row is Pizzeria Mole.
		Cursor near = check("Strutture/strutture/latitude/45.0700/longitude/7.6900", place, 16, placeCols);
		assertEquals("Pizzeria Mole", near.getString(near.getColumnIndex("denominazione")));
		// indirizzocompleto joins street, then postcode, city and province on a second line.
		assertEquals("Via Montebello 4\n10124, Torino (TO)", near.getString(near.getColumnIndex("indirizzocompleto")));
		check("Strutture/strutture/latitude/45.4642/longitude/9.19/category/2", place, 3, placeCols);
		// The plural path takes a comma-separated list: categories 2 and 3 together give 8 places,
		// against 3 for category 2 alone.
		check("Strutture/strutture/latitude/45.4642/longitude/9.19/categories/2,3", place, 8, placeCols);
		check("Strutture/strutture/provincia/2", "id_struttura,denominazione,indirizzocompleto", 1, "_id,denominazione,indirizzocompleto");
		for (String list : new String[] { "provincia/2", "latitude/45.4642/longitude/9.19/categories/2,3" }) {
			// Both the province path and the filtered path answer with the directory MIME type.
			assertEquals(list, "vnd.android.cursor.dir/vnd.aicmobile.struttura",
					resolver.getType(Uri.parse("content://it.evnetor.provider.Strutture/strutture/" + list)));
		}

		check("Regioni/regioni", null, 3, "_id,id_stato,nome,id_regione_mobile");
		assertEquals("Lombardia", check("Regioni/regioni/1", "nome", 1, "nome").getString(0));
		check("Provincie/provincie", null, 4, "_id,id_regione,nome,sigla");
		check("Provincie/provincie/3", "sigla", 1, "sigla");
		// By-region queries also rename the key, id_provincia to _id.
		check("Provincie/provincie/regione/1", "id_provincia,nome", 2, "_id,nome");
		check("TipologieStrutture/tipologie", null, 3, "_id,sigla,nome,descrizione");
		check("TipologieStrutture/tipologie/1", "nome", 1, "nome");
		check("TipologieStrutture/tipologie/struttura/4", "id_tipologia", 2, "_id");
		check("CategorieStrutture/categorie", null, 11, "_id,weight,nome_it,nome_en");
		assertEquals("Pizzeria", check("CategorieStrutture/categorie/2", "nome_it", 1, "nome_it").getString(0));
		check("CategorieStrutture/categorie/struttura/4", "id_categoria_expo", 2, "_id");
		check("InfoAggiuntive/info_aggiuntive/struttura/1", null, 2, "_id,weight,nome_it,nome_en,testo_it,testo_en");
		assertEquals("Forno dedicato", check("InfoAggiuntive/info_aggiuntive/2/struttura/1", "testo_it", 1, "testo_it").getString(0));
		// Ratings rows have no _id column; they are keyed by id_struttura and keyrate.
		check("Ratings/ratings/struttura/1", null, 4, "id_struttura,keyrate,count,value");
		assertEquals(4.5, check("Ratings/ratings/AFCEXPO_1/struttura/1", "value", 1, "value").getDouble(0), 1e-9);
		// Place 3 has no AFCEXPO_1 rating, so the query gives an empty cursor, not an error.
		check("Ratings/ratings/AFCEXPO_1/struttura/3", "value", 0, "value");
		Cursor media = check("Media/media/struttura/1", null, 3, "_id,tipo,uri");
		assertEquals("http://updates.example/afcexpo/images/1-1.png", media.getString(media.getColumnIndex("uri")));
	}

	@Test
	public void writesAreRefusedAndUnknownUrisRejected() {
		ContentValues values = new ContentValues();
		values.put("nome", "Sicilia");
		for (String uri : new String[] { "Strutture/strutture", "Regioni/regioni", "Provincie/provincie", "TipologieStrutture/tipologie",
				"CategorieStrutture/categorie", "InfoAggiuntive/info_aggiuntive/struttura/1", "Ratings/ratings/struttura/1",
				"Media/media/struttura/1" }) {
			Uri u = Uri.parse("content://it.evnetor.provider." + uri);
			// Every provider refuses writes quietly: insert returns null and update and delete
			// return 0.
			assertNull(uri, resolver.insert(u, values));
			assertEquals(uri, 0, resolver.update(u, values, null, null));
			assertEquals(uri, 0, resolver.delete(u, null, null));
			try {
				resolver.getType(Uri.withAppendedPath(u, "unknown/path"));
				fail(uri);
			} catch (IllegalArgumentException expected) {
			}
		}
		// The refused inserts must not have added a region: the count is still 3.
		check("Regioni/regioni", "id_regione", 3, "_id");
	}
}
